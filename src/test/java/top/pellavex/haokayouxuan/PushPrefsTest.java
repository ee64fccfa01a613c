/*
 * Robolectric tests of PushPrefs's helpers on their own, without launching an activity: kind
 * naming, tone clamping, channel ids, when show refuses, and when the foreground vibration is
 * skipped. Before each test the foreground flag is cleared and consent is written, so a refusal
 * comes from the permission, a switch or the kind, not from missing consent.
 */
package top.pellavex.haokayouxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushPrefsTest {
    private Application app;

    @Before
    public void consent() {
        PushPrefs.mainForeground = false;
        app = RuntimeEnvironment.getApplication();
        PushPrefs.p(app).edit().putBoolean("consent", true).apply();
    }

    @Test
    public void typeNamesOnlyKnownKinds() {
        // Missing extras give "test", a listed kind passes through, and an unlisted kind or text
        // that is not JSON gives "unknown".
        assertEquals("test", PushPrefs.type(null));
        assertEquals("notice", PushPrefs.type("{\"type\":\"notice\"}"));
        assertEquals("unknown", PushPrefs.type("{\"type\":\"promo\"}"));
        assertEquals("unknown", PushPrefs.type("not json"));
    }

    @Test
    public void channelIdFoldsSettings() {
        // Tone 9 is read back as 5, and turning chat off shows in the chat channel id as s0. The
        // plan id keeps its own s1_v0, so the chat switch does not change it.
        PushPrefs.p(app).edit().putInt("tone", 9).putBoolean("chat", false).apply();
        assertEquals(5, PushPrefs.tone(app));
        assertEquals("hk_v2_chat_t5_s0_v1", PushPrefs.channelId(app, "chat"));
        assertEquals("hk_v2_plan_t0_s1_v0", PushPrefs.channelId(app, "plan"));
        // A negative tone is read back as 0, the other end of the clamp.
        PushPrefs.p(app).edit().putInt("tone", -2).apply();
        assertEquals(0, PushPrefs.tone(app));
    }

    @Test
    public void showRefusesWithoutPermissionOrSwitch() {
        // Before POST_NOTIFICATIONS is granted, even a "test" message is refused.
        assertFalse(PushPrefs.show(app, "test", null, null, null));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushPrefs.p(app).edit().putBoolean("chat", false).apply();
        // Once the permission is granted, a chat is still refused while its switch is off, and
        // "unknown" is refused too. A "test" message with every field null is accepted.
        assertFalse(PushPrefs.show(app, "chat", null, null, "k"));
        assertFalse(PushPrefs.show(app, "unknown", null, null, "k"));
        assertTrue(PushPrefs.show(app, "test", null, null, null));
    }

    @Test
    public void foregroundPulseSkippedWhenSilentOrVibrationOff() {
        Vibrator v = app.getSystemService(Vibrator.class);
        // A silent ringer suppresses the pulse. The second half restores the normal ringer and
        // shows that turning vibration off suppresses it as well.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        PushPrefs.vibrateForeground(app);
        assertFalse(shadowOf(v).isVibrating());
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        PushPrefs.p(app).edit().putBoolean("vibrate", false).apply();
        PushPrefs.vibrateForeground(app);
        assertFalse(shadowOf(v).isVibrating());
    }
}
