/*
 * Stores push settings in a private SharedPreferences file and uses them to start or stop the
 * JPush client and to post Android notifications. Every entry point checks the stored consent flag
 * first, and start must finish (setting started) before noteBackground and connectionStatus do any
 * work. channelId folds the current tone, sound and vibration choices into the channel id, so
 * ensureChannel makes a new channel whenever a setting changes instead of editing one, since
 * Android ignores later sound or vibration edits to an existing channel. show then posts on that
 * channel with a tap action that opens MainActivity.
 */
package top.pellavex.haokayouxuan;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushCollectControl;

import org.json.JSONObject;

/** Central push preference and channel management. */
final class PushPrefs {
    static final String PREF = "haoka_push_settings";
    /**
     * NAMES and SOUNDS are parallel arrays: index i labels tone i, and index 0 has no raw resource
     * because it means the system default notification sound.
     */
    static final String[] NAMES = {"原提示音（后台使用系统默认）", "清脆", "轻柔", "双音", "水滴", "简短"};
    static final int[] SOUNDS = {0, R.raw.hk_tone_clear, R.raw.hk_tone_soft, R.raw.hk_tone_double, R.raw.hk_tone_drop, R.raw.hk_tone_short};
    /**
     * Set only after the JPush init sequence in start completes without throwing, and cleared by
     * disable; volatile because readers may run on other threads.
     */
    static volatile boolean started;
    /**
     * Read by show and noteReceived; while true, chat notifications are not posted.
     */
    static volatile boolean mainForeground;

    static SharedPreferences p(Context c) {
        return c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    static boolean allowed(Context c) {
        return p(c).getBoolean("consent", false);
    }

    /**
     * Only chat is user-switchable and defaults to on; plan and notice are always refused, test
     * always passes, and any other value, including "unknown" from type, is refused.
     */
    static boolean category(Context c, String type) {
        if ("chat".equals(type)) {
            return p(c).getBoolean("chat", true);
        } else if ("plan".equals(type) || "notice".equals(type)) {
            return false;
        } else if ("test".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * Reuses the chat switch rather than a separate key, so turning chat off also silences the
     * high-importance channels.
     */
    static boolean sound(Context c) {
        return category(c, "chat");
    }

    static boolean vibration(Context c) {
        return p(c).getBoolean("vibrate", true);
    }

    static int tone(Context c) {
        // Clamps the stored index to 0..SOUNDS.length-1, so a stored 9 gives 5 and -2 gives 0, and
        // SOUNDS[t] never goes out of bounds.
        return Math.max(0, Math.min(SOUNDS.length - 1, p(c).getInt("tone", 0)));
    }

    static Uri toneUri(Context c) {
        int t = tone(c);
        if (t == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse("android.resource://" + c.getPackageName() + "/" + SOUNDS[t]);
    }

    /**
     * synchronized together with the started check keeps two concurrent callers from both running
     * the init sequence.
     */
    static synchronized void start(Context c) {
        if (!allowed(c)) return;
        if (started) return;
        Context app = c.getApplicationContext();
        try {
            JPushInterface.setDebugMode(false);
            // Collection authorization and the control that turns off device identifiers are
            // applied before init, so they are in effect from the first connection.
            JCollectionAuth.setAuth(app, true);
            JPushCollectControl control = new JPushCollectControl.Builder()
                    .imei(false)
                    .imsi(false)
                    .mac(false)
                    .ssid(false)
                    .bssid(false)
                    .cell(false)
                    .wifi(false)
                    .build();
            JPushInterface.setCollectControl(app, control);
            JPushInterface.setKeepLongConnInBackground(app, true);
            JPushInterface.init(app);
            JPushInterface.setKeepLongConnInBackground(app, true);
            JPushInterface.setNotificationCallBackEnable(app, true);
            JPushInterface.resumePush(app);
            // Channels are prepared only once the SDK calls above have succeeded.
            started = true;
            prepareChannels(app);
            Log.i("HaokaPush", "initialized; keepBackground="
                    + JPushInterface.getKeepLongConnInBackground(app));
        } catch (Exception | LinkageError e) {
            Log.w("HaokaPush", "init failed", e);
        }
    }

    static void noteBackground(Context c) {
        // Does nothing until start has succeeded; it only re-enables the background connection and
        // logs the state.
        if (!allowed(c) || !started) return;
        try {
            Context app = c.getApplicationContext();
            // Re-enable the background connection if it has been switched off.
            if (!JPushInterface.getKeepLongConnInBackground(app)) {
                JPushInterface.setKeepLongConnInBackground(app, true);
            }
            Log.i("HaokaPush", "left foreground; connected="
                    + JPushInterface.getConnectionState(app)
                    + ", keep=" + JPushInterface.getKeepLongConnInBackground(app));
        } catch (Exception | LinkageError e) {
            Log.w("HaokaPush", "background status unavailable", e);
        }
    }

    static String connectionStatus(Context c) {
        // Returns a user-facing status string; any SDK failure yields the "unknown" text instead
        // of throwing.
        if (!allowed(c) || !started) return "尚未连接";
        try {
            return JPushInterface.getConnectionState(c)
                    ? "极光当前在线" : "极光当前未连接";
        } catch (Exception | LinkageError e) {
            return "连接状态未知";
        }
    }

    static void noteReceived(Context c, String type) {
        // Records the time and kind of the last remote callback, only while consent is on.
        if (!allowed(c)) return;
        p(c).edit()
                .putLong("last_remote_received", System.currentTimeMillis())
                .putString("last_remote_kind", type)
                .apply();
        Log.i("HaokaPush", "remote callback " + type + " foreground=" + mainForeground);
    }

    static void disable(Context c) {
        // Holds the consent state before it is cleared, so the SDK is stopped if either this
        // process started it or consent had been granted.
        boolean hadConsent = allowed(c);
        // Clears consent together with the stored connected flag and registration id in one
        // commit.
        p(c).edit().putBoolean("consent", false).putBoolean("connected", false).remove("registration_id").apply();
        if (started || hadConsent) {
            try {
                JPushInterface.stopPush(c.getApplicationContext());
                JCollectionAuth.setAuth(c.getApplicationContext(), false);
            } catch (Exception | LinkageError ignored) {}
        }
        started = false;
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        // Removes every notification this app has posted.
        if (nm != null) nm.cancelAll();
    }

    static String type(String extras) {
        try {
            // Null extras parse as an empty object, so a missing type defaults to "test";
            // malformed JSON or an unlisted value gives "unknown".
            String t = new JSONObject(extras == null ? "{}" : extras).optString("type", "test");
            if (t.equals("chat") || t.equals("plan") || t.equals("notice") || t.equals("test")) return t;
            return "unknown";
        } catch (Exception e) { return "unknown"; }
    }

    static boolean notificationAllowed(Context c) {
        // On API 33 and above the runtime permission is required as well as the app-level switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return false;
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        return nm != null && nm.areNotificationsEnabled();
    }

    static void vibrateForeground(Context c) {
        if (!vibration(c) || !category(c, "chat")) return;
        AudioManager am = c.getSystemService(AudioManager.class);
        // Skipped in silent ringer mode or when Do Not Disturb allows only alarms or nothing;
        // vibrate-only ringer mode still vibrates.
        if (am == null || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) return;
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        if (nm != null) {
            int filter = nm.getCurrentInterruptionFilter();
            if (filter == NotificationManager.INTERRUPTION_FILTER_ALARMS
                    || filter == NotificationManager.INTERRUPTION_FILTER_NONE) return;
        }
        try {
            Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            if (v == null || !v.hasVibrator()) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A single 180 ms pulse, matching one pulse of the channel pattern.
                v.vibrate(VibrationEffect.createOneShot(180, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(180);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Chat and test are high-importance types with the user's tone and vibration; other types get
     * the default sound and no vibration.
     */
    private static boolean high(String type) { return "chat".equals(type) || "test".equals(type); }
    /**
     * Non-high types always ring; high types ring only if sound is on.
     */
    private static boolean ring(Context c, String type) { return !high(type) || sound(c); }
    private static boolean buzz(Context c, String type) { return high(type) && vibration(c); }

    static String channelId(Context c, String type) {
        // Example: chat with tone 2, chat on and vibrate off gives "hk_v2_chat_t2_s1_v0"; non-high
        // types always use t0.
        return "hk_v2_" + type + "_t" + (high(type) ? tone(c) : 0)
                + "_s" + (ring(c, type) ? 1 : 0) + "_v" + (buzz(c, type) ? 1 : 0);
    }

    private static Uri selectedSound(Context c, String type) {
        return high(type) ? toneUri(c)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    static void prepareChannels(Context c) {
        // Only chat and test are created up front; other types get a channel only when
        // ensureChannel is called for them.
        if (!allowed(c) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        for (String type : new String[]{"chat", "test"}) {
            ensureChannel(c, type);
        }
    }

    private static void ensureChannel(Context c, String type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        if (nm == null) return;
        String id = channelId(c, type);
        // An existing id already carries the same settings, so nothing is rebuilt; channels with
        // outdated ids are left in place.
        if (nm.getNotificationChannel(id) != null) return;
        String name = "chat".equals(type) ? "客服消息" : "plan".equals(type) ? "新套餐"
                : "notice".equals(type) ? "公告" : "推送测试";
        NotificationChannel channel = new NotificationChannel(id, name,
                high(type) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
        // A null sound makes the channel silent; the audio attributes are passed either way.
        channel.setSound(ring(c, type) ? selectedSound(c, type) : null,
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
        channel.enableVibration(buzz(c, type));
        // Pattern in ms: wait 0, vibrate 180, pause 100, vibrate 180.
        if (buzz(c, type)) channel.setVibrationPattern(new long[]{0, 180, 100, 180});
        nm.createNotificationChannel(channel);
    }

    static String channelStatus(Context c, String type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return "使用系统通知设置";
        // Creates the channel as a side effect before reporting on it, without checking consent.
        ensureChannel(c, type);
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        if (nm == null) return "未知";
        NotificationChannel ch = nm.getNotificationChannel(channelId(c, type));
        if (ch == null) return "尚未创建";
        return "重要程度 " + ch.getImportance()
                + " · 声音" + (ch.getSound() != null ? "开启" : "关闭")
                + " · 震动" + (ch.shouldVibrate() ? "开启" : "关闭");
    }

    static boolean show(Context c, String type, String title, String text, String key) {
        if (!allowed(c) || !category(c, type) || !notificationAllowed(c)) return false;
        // Chat is not posted while the main screen is in the foreground, and the caller gets
        // false.
        if ("chat".equals(type) && mainForeground) {
            return false;
        }
        NotificationManager nm = c.getSystemService(NotificationManager.class);
        if (nm == null) return false;
        boolean high = high(type);
        boolean sound = ring(c, type);
        boolean vibe = buzz(c, type);
        String cid = channelId(c, type);
        Uri uri = selectedSound(c, type);
        // Uses the same settings as cid above, so the channel it ensures is the one the builder
        // targets.
        ensureChannel(c, type);
        // Masking clears the sign bit: a key hashing to -5 gives 2147483643. The same key always
        // maps to the same id, so a repeat replaces the earlier notification; without a key, the
        // low 31 bits of the time are used.
        int nid = (key != null && !key.isEmpty()) ? (key.hashCode() & 0x7fffffff)
                : (int) (System.currentTimeMillis() & 0x7fffffff);
        Intent open = new Intent(c, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("hk_push_route", type);
        // Using nid as request code keeps each notification's PendingIntent distinct;
        // FLAG_IMMUTABLE is required on API 31 and above.
        PendingIntent pi = PendingIntent.getActivity(c, nid, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(c, cid) : new Notification.Builder(c);
        b.setSmallIcon(R.drawable.hk_notification_icon)
                .setContentTitle(title == null || title.isEmpty() ? "号卡优选" : title)
                .setContentText(text == null ? "您有一条新通知" : text)
                .setStyle(new Notification.BigTextStyle().bigText(text == null ? "您有一条新通知" : text))
                .setContentIntent(pi).setAutoCancel(true).setOnlyAlertOnce(true)
                .setVisibility(Notification.VISIBILITY_PRIVATE);
        b.setCategory("chat".equals(type)
                ? Notification.CATEGORY_MESSAGE : Notification.CATEGORY_STATUS);
        // Before API 26 there are no channels, so priority, sound and vibration are set on each
        // notification; from 26 on the channel governs them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            b.setPriority(high ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT);
            if (sound) b.setSound(uri);
            if (vibe) b.setVibrate(new long[]{0, 180, 100, 180});
        }
        try {
            nm.notify(nid, b.build());
            Log.i("HaokaPush", "posted " + type + " channel=" + cid);
            if ("chat".equals(type)) {
                p(c).edit().putLong("last_chat_push", System.currentTimeMillis()).apply();
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
