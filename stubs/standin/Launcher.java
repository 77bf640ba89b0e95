package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the device's launcher does, under Robolectric, prints what the screen shows
 * and saves a picture of it to target/screen.png. The README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        Host.idleUntil(() -> Host.dialog() != null, 5000);
        System.out.println("=== screen ===\n" + Host.texts(activity) + "==============");
        Host.savePng(activity, "target/screen.png");
        System.out.println("picture: target/screen.png");
    }
}
