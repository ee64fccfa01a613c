/*
 * The app's start and its push settings screen, built in code: push consent, the chat and
 * vibration switches, the tone choice and the push status. Every setting is written through
 * PushPrefs.p, and the status is refreshed on resume and after every change. While the screen is
 * in front PushPrefs.mainForeground is true; leaving the foreground calls PushPrefs.noteBackground.
 */
package top.pellavex.haokayouxuan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The screen is built in code, and the tests find each view by its child index (consent 0, chat 1,
 * vibrate 2, tone label 3, tones 4, status 5), so inserting a view shifts indices that
 * MainActivityTest and PushReceiverTest rely on.
 */
public class MainActivity extends Activity {
    private TextView status;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Runs on every create; MainActivityTest expects a second launch not to initialise the
        // client again and a launch without consent to start nothing.
        PushPrefs.start(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // toggle sets the checked state before the listener below is attached, so the initial
        // value neither fires the listener nor writes a preference.
        Switch consent = toggle(root, "允许推送通知", PushPrefs.allowed(this));
        consent.setOnCheckedChangeListener((v, on) -> {
            if (on) {
                // Consent is written before PushPrefs.start below, so start already sees it set.
                PushPrefs.p(this).edit().putBoolean("consent", true).apply();
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). The
                // request is asynchronous, so start and refresh run without waiting for the user's
                // answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
                PushPrefs.start(this);
            } else {
                // MainActivityTest shows that turning this off clears PushPrefs.allowed, drops the
                // connection and removes notifications already shown.
                PushPrefs.disable(this);
            }
            refresh();
        });
        toggle(root, "客服消息", PushPrefs.category(this, "chat"))
                .setOnCheckedChangeListener((v, on) -> save("chat", on));
        toggle(root, "震动", PushPrefs.vibration(this))
                .setOnCheckedChangeListener((v, on) -> save("vibrate", on));
        TextView toneLabel = new TextView(this);
        toneLabel.setText("提示音");
        root.addView(toneLabel);
        RadioGroup tones = new RadioGroup(this);
        for (int i = 0; i < PushPrefs.NAMES.length; i++) {
            RadioButton b = new RadioButton(this);
            // Ids are the tone index plus one, so the listener maps them back with id - 1; for
            // example, the third button has id 3 and stores tone 2.
            b.setId(i + 1);
            b.setText(PushPrefs.NAMES[i]);
            tones.addView(b);
        }
        // check runs before the listener is attached, so the initial selection does not write
        // "tone" or call refresh while status is still unset.
        tones.check(PushPrefs.tone(this) + 1);
        tones.setOnCheckedChangeListener((g, id) -> {
            PushPrefs.p(this).edit().putInt("tone", id - 1).apply();
            refresh();
        });
        root.addView(tones);
        status = new TextView(this);
        root.addView(status);
        setContentView(root);
    }

    private Switch toggle(LinearLayout root, String label, boolean on) {
        Switch s = new Switch(this);
        s.setText(label);
        s.setChecked(on);
        root.addView(s);
        return s;
    }

    private void save(String key, boolean on) {
        // apply updates the in-memory preferences at once, so the refresh that follows already
        // shows the new value.
        PushPrefs.p(this).edit().putBoolean(key, on).apply();
        refresh();
    }

    private void refresh() {
        // MainActivityTest reads this text from view 5: it starts with "尚未连接" when the client is
        // not connected, and after vibration is turned off it ends with "声音开启 · 震动关闭".
        status.setText(PushPrefs.connectionStatus(this) + "\n客服消息通道：" + PushPrefs.channelStatus(this, "chat"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PushReceiver reads this flag: a chat that is not posted while it is true triggers a
        // vibration instead.
        PushPrefs.mainForeground = true;
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushPrefs.mainForeground = false;
        // MainActivityTest shows that after pause the background keep-alive is true again, even if
        // it had been set false before.
        PushPrefs.noteBackground(this);
    }
}
