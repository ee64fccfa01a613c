/*
 * Robolectric tests drive MainActivity by clicking its views, picked by index, and check the
 * stored preferences, the JPushInterface connection and keep-alive state, the notification
 * channels and the status text. Before each test, reset sets the static flags PushPrefs.started
 * and mainForeground back to false, so one test's start or foreground state cannot change the
 * next. Tests that need push running write consent straight into preferences before launch, so
 * onCreate's start proceeds. The other tests launch without consent and use the switch.
 */
package top.pellavex.haokayouxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void reset() {
        // With started cleared, a launch in this test has to initialise the client again.
        PushPrefs.started = false;
        PushPrefs.mainForeground = false;
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    private void consent() {
        PushPrefs.p(app).edit().putBoolean("consent", true).apply();
    }

    /** The screen's views in order: consent, chat, vibrate, tone label, tones, status. */
    static View view(MainActivity a, int i) {
        // The content frame's only child is the root LinearLayout built in onCreate, and i indexes
        // that root's children.
        return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void launchWithConsentStartsClientOnce() {
        consent();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second launch must not initialise again: the count at the end of this test expects
        // exactly one "initialized" log entry under tag HaokaPush.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(JPushInterface.getConnectionState(app));
        assertTrue(JPushInterface.getKeepLongConnInBackground(app));
        // With default settings (tone 0, both switches on), the channel ids end in _t0_s1_v1.
        assertNotNull(nm.getNotificationChannel("hk_v2_chat_t0_s1_v1"));
        assertNotNull(nm.getNotificationChannel("hk_v2_test_t0_s1_v1"));
        assertEquals(1, ShadowLog.getLogsForTag("HaokaPush").stream()
                .filter(l -> l.msg.startsWith("initialized")).count());
    }

    @Test
    public void launchWithoutConsentStartsNothing() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(PushPrefs.started);
        assertFalse(JPushInterface.getConnectionState(app));
        assertNull(nm.getNotificationChannel("hk_v2_test_t0_s1_v1"));
        // View 5 is the status line; without consent it shows the not-connected text.
        assertTrue(((TextView) view(a, 5)).getText().toString().startsWith("尚未连接"));
    }

    @Test
    public void leavingForegroundClearsFlagAndKeepsConnection() {
        consent();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PushPrefs.mainForeground);
        // Keep-alive is turned off first, so the check after pause proves that pause (through
        // noteBackground) turns it back on.
        JPushInterface.setKeepLongConnInBackground(app, false);
        c.pause();
        assertFalse(PushPrefs.mainForeground);
        assertTrue(JPushInterface.getKeepLongConnInBackground(app));
    }

    @Test
    public void consentSwitchStartsAndStopsPush() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The switch starts off because there is no consent, so this click turns it on and the
        // permission request shows up in the activity's shadow.
        view(a, 0).performClick();
        assertTrue(PushPrefs.allowed(app));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(JPushInterface.getConnectionState(app));
        assertTrue(((TextView) view(a, 5)).getText().toString().startsWith("极光当前在线"));

        // The grant lets show post a notification, so the next click can be seen to remove it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(PushPrefs.show(app, "test", "t", "x", "k"));
        // The second click turns consent off again, which goes through PushPrefs.disable.
        view(a, 0).performClick();
        assertFalse(PushPrefs.allowed(app));
        assertFalse(JPushInterface.getConnectionState(app));
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void toneAndVibrationGiveNewChatChannel() {
        consent();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) view(a, 4)).getChildAt(2).performClick();
        // View 2 is the vibration switch, on by default, so this click turns it off. The tone and
        // vibration changes together give the chat channel id hk_v2_chat_t2_s1_v0.
        view(a, 2).performClick();
        assertEquals(2, PushPrefs.tone(app));
        assertEquals("hk_v2_chat_t2_s1_v0", PushPrefs.channelId(app, "chat"));
        assertNotNull(nm.getNotificationChannel("hk_v2_chat_t2_s1_v0"));
        assertTrue(((TextView) view(a, 5)).getText().toString().endsWith("声音开启 · 震动关闭"));
    }
}
