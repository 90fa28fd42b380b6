/*
 * Static helpers that a test calls between its own steps to move the emulated phone forward. until
 * and pass both run the main looper and then drain the started-service queue through
 * runStartedServices, so work a service posts back to the looper is picked up on a later round.
 * step runs single main-looper tasks and never runs services. swipe and tap dispatch a down, ten
 * moves and an up at the root view. showSurfaces walks a view tree and hands out sizes as they are
 * at call time, so it belongs after layout, and withoutPlayServices must run before the code that
 * binds.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the phone does between a test's steps: it runs the main looper, the services that were
 * started (as the system would) and lets the clock pass.
 */
public final class Device {

    private Device() {
    }

    /**
     * This phone has no Play services: binding to their advertising-id service fails, as it does
     * on such a device (Robolectric would otherwise bind it with no service behind it).
     */
    public static void withoutPlayServices() {
        // Once this action is declared unbindable, bindService for it returns false from the
        // application shadow instead of connecting.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * What the display does once a screen is drawn: each TextureView in it that has no surface yet
     * gets one, and its listener is told.
     */
    public static void showSurfaces(View view) {
        // Only a TextureView without a surface gets one, so a second call after a redraw keeps
        // existing textures and does not repeat the listener callback; a TextureView is not a
        // ViewGroup, so the recursion stops there.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture texture = new SurfaceTexture(0);
            textureView.setSurfaceTexture(texture);
            if (textureView.getSurfaceTextureListener() != null) {
                // The listener gets the view's current width and height, which are 0 by 0 if
                // layout has not run yet.
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * A finger on the screen: put down on the middle of the view, moved by (dx, dy) in ten steps and
     * lifted after a rest. The screen's window hands the touches to whatever lies on top there.
     */
    public static void swipe(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches start at the view's centre in window coordinates, e.g. a 100 by 40 view at (10,
        // 200) is touched at (60, 220).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // getLocationInWindow gives coordinates relative to the window, which match the root
        // view's own, so the root can route the touch by hit-testing.
        View screen = view.getRootView();
        // All events share this down time, which marks them as one gesture; the event times are
        // set apart from it, but the clock itself does not move.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i covers i tenths of the way, 20 ms apart: with dx = 100 the moves land at x +
            // 10, x + 20 … x + 100, from 20 to 200 ms after the down.
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        // The up comes at the end point 1000 ms after the down, so the last 800 ms are a rest;
        // these are only time stamps and nothing waits.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A tap on the screen where the view shows. */
    public static void tap(View view) {
        swipe(view, 0, 0);
    }

    /** Runs the phone until the condition holds, for at most twenty seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall time, not the emulated clock, so it bounds how long the test
        // itself runs.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the tasks due on the main looper now; the intents those tasks started
            // are then handled, and the condition is checked only after both.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("the phone never got there");
            }
            // The pause lets other threads make progress before the next round.
            Thread.sleep(10);
        }
    }

    /**
     * Runs the phone one task at a time until the condition holds, for at most twenty seconds, so
     * that a test can act between two steps.
     */
    public static void step(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before anything runs, so if it already holds no task is run at
        // all.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("the phone never got there");
            }
            // Exactly one task runs per round, so the condition is checked between any two tasks;
            // while the looper is idle the loop only sleeps and rechecks, and services are never
            // run here.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Lets time pass on the phone's clock, running what falls due. */
    public static void pass(Duration time) throws Exception {
        // Services started by tasks that fall due are run only afterwards, once, so tasks those
        // services post to the looper wait for a later call.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        runStartedServices();
    }

    /** Runs each started IntentService on this thread, in the order they were started. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // The queue is drained completely, including services started by the ones being run, since
        // each handleIntent finishes before the next intent is fetched.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // An intent started without an explicit component has no component here and ends in a
            // NullPointerException.
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(component.getClassName());
            // Each service is created fresh and handles just its one intent; onDestroy is not
            // called.
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
    }
}
