// The start command's host (not a test of the app; README: mvn -q test -Dtest=Start): runs the backend
// stand-in and the app under Robolectric, AppContext, the launcher's three guide pages and on to the screen
// it leads to, printing what each screen shows (the texts of its visible views).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.activity.LuncherActivity;
import com.thevoicelover.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + app.getClass().getName() + ": " + app.getString(R.string.app_name) + " started");
        Activity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().get();
        ViewPager pager = launcher.findViewById(R.id.pager);
        for (int page = 0; page < LuncherActivity.CONTENT.length; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== LuncherActivity, guide page " + (page + 1) + " of " + LuncherActivity.CONTENT.length
                    + ": picture " + app.getResources().getResourceEntryName(LuncherActivity.CONTENT[page]));
            print(launcher.getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        Backend.stop();
    }

    /** The text of each shown TextView (a button, a field: its hint when empty), in layout order. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) System.out.println("   " + tv.getText());
            else if (view instanceof EditText && tv.getHint() != null) System.out.println("   [" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
