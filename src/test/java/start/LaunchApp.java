/*
 * Boots the app once under Robolectric with native graphics and lets it run for a stretch of
 * device time. If the first screen started another, it follows that one change. It then renders
 * the final window into a PNG. The server port comes from the aolon.port system property, and the
 * server is stopped whatever happens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.StandInServer;
import testsupport.Device;

/**
 * The start command (see the README): the stand-in server comes up, then the app is started the
 * way Android starts it from its icon, through the manifest's launcher activity, inside
 * Robolectric. What the screen shows after a few seconds is saved to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger reads the aolon.port system property and falls back to 0 when it is
        // unset or not a number.
        StandInServer server = StandInServer.start(Integer.getInteger("aolon.port", 0));
        Device.withoutPlayServices();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

            // Let the app work for a while: its services, loaders and timers run as on a phone.
            for (int i = 0; i < 50; i++) {
                Device.pass(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Only the first activity started is followed, so the run moves at most one screen on.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                for (int i = 0; i < 50; i++) {
                    Device.pass(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
            }
            // Idling the main looper runs any posted layout or drawing work before the window is
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws if the decor view has a width or height of 0, that is, if it was
            // never laid out.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/launch.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // The quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + activity.getClass().getName() + "; screen saved to " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
