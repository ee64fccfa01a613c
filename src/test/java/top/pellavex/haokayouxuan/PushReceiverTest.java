/*
 * End-to-end Robolectric tests that deliver a custom message as a broadcast, which
 * JPushMessageReceiver turns into an onMessage call on PushReceiver. launch grants the
 * notification permission, writes consent and sets up MainActivity, so the client is connected and
 * the screen is in the foreground. Each test then pauses, stops or withdraws consent, sends one
 * message and checks the notifications posted, the vibration and the last_remote_kind preference.
 */
package top.pellavex.haokayouxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private Application app;
    private NotificationManager nm;
    private ActivityController<MainActivity> main;

    @Before
    public void launch() {
        // started is cleared so that setup's onCreate runs PushPrefs.start and connects the
        // client.
        PushPrefs.started = false;
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // The permission is granted before launch, so posting depends only on the settings and the
        // foreground state.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushPrefs.p(app).edit().putBoolean("consent", true).apply();
        // setup runs through onResume, so mainForeground is true until a test pauses the activity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Delivers a custom message as the push server would. */
    private void push(String type) {
        // The action and the extra names match what JPushMessageReceiver reads, and "extra"
        // carries the JSON that PushPrefs.type parses.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVER_MESSAGE")
                .putExtra("messageId", "m1").putExtra("title", "客服").putExtra("message", "您好")
                .putExtra("extra", "{\"type\":\"" + type + "\"}"));
        // The broadcast is queued on the main looper, so idle runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatInBackgroundIsPostedAndOpensMain() {
        // Pausing clears mainForeground, so the chat is posted instead of causing a vibration.
        main.pause().stop();
        push("chat");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("hk_v2_chat_t0_s1_v1", n.getChannelId());
        // The notification's tap intent targets MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // noteReceived records the kind as last_remote_kind, whether or not the message is posted.
        assertEquals("chat", PushPrefs.p(app).getString("last_remote_kind", null));
    }

    @Test
    public void chatInForegroundVibratesInsteadOfPosting() {
        // With the screen still resumed, show does not post the chat, so PushReceiver triggers a
        // vibration instead, which the shadow reports as 180 ms.
        push("chat");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(180, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void planIsRefused() {
        // The screen is only paused, yet the plan is still refused, although its kind is recorded
        // below.
        main.pause();
        push("plan");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals("plan", PushPrefs.p(app).getString("last_remote_kind", null));
    }

    @Test
    public void nothingArrivesAfterConsentWithdrawn() {
        // Clicking view 0 turns consent off, which drops the connection, so onReceive discards the
        // broadcast before onMessage. That is why no kind is recorded.
        MainActivityTest.view(main.get(), 0).performClick();
        main.pause();
        push("chat");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertNull(PushPrefs.p(app).getString("last_remote_kind", null));
        assertFalse(PushPrefs.allowed(app));
    }
}
