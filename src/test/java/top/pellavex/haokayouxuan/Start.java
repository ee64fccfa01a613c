/*
 * Starts the app under Robolectric, its host here (no device): launches MainActivity as the
 * launcher would and prints its screen. Run with `mvn -q test -Dtest=Start`; the test run leaves it
 * out by its name.
 */
package top.pellavex.haokayouxuan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + a.getPackageManager().getApplicationLabel(a.getApplicationInfo()));
        print(a.findViewById(android.R.id.content));
    }

    private static void print(View v) {
        if (v instanceof CompoundButton) {
            System.out.println((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText());
        } else if (v instanceof TextView) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
