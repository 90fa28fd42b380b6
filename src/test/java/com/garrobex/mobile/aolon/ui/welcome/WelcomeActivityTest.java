/*
 * Drives the welcome screen under Robolectric the way a user and the system would. Each test
 * starts the app from its launcher entry, taps login buttons, and plays the part of the WebView,
 * the identity SDKs or the covering screen by feeding results back. It then checks which screen
 * opens next, which token is stored and which toast appears. A StandInServer started before each
 * test answers the network calls. Every screen opened through open is kept in mScreens so tearDown
 * can close what is still alive before the server stops. Started services are run by hand in
 * untilServed, and Device.until waits for what the background work makes true.
 */
package com.garrobex.mobile.aolon.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.view.TextureView;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.AolOnApi;
import com.garrobex.mobile.aolon.ui.MainActivity;
import com.garrobex.mobile.aolon.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * aFailedLoginShowsItsToast stops this server itself, so in that test tearDown calls stop a
     * second time.
     */
    private StandInServer mServer;
    private Application mApp;
    /**
     * Holds every controller handed to open, so tearDown can destroy the screens a test left
     * running.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mApp = RuntimeEnvironment.getApplication();
        // Set before any screen is launched, so the welcome screen sees this device state from its
        // first onCreate.
        Device.withoutPlayServices();
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops. DataSource.reset then drops the
        // file-descriptor transform set in the video test, so it does not carry into the next
        // test.
        for (ActivityController<?> screen : mScreens) {
            close(screen);
        }
        mServer.stop();
        DataSource.reset();
    }

    /** The system closes a screen: it is paused, stopped and destroyed. */
    private static void close(ActivityController<?> screen) {
        // The isDestroyed check lets a screen be closed twice: once inside a test and again from
        // tearDown.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Registers the controller for tearDown first, then runs Robolectric's setup, which takes the
     * activity through create, start, post-create, resume and visible.
     */
    private <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        mScreens.add(screen);
        return screen.setup();
    }

    /** The app started from its icon; showChoices is the caller's wish to see the sign-in choices. */
    private ActivityController<? extends Activity> launch(boolean showChoices) throws Exception {
        // The launcher activity is resolved from the manifest rather than named, so the test
        // starts whatever the icon starts; the first match is taken.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        ActivityInfo info = mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        launcher.setClassName(info.packageName, info.name)
                .putExtra(WelcomeActivity.EXTRA_SHOW_AUTH_OPTION_EVEN_TOKEN_AVAILABLE, showChoices);
        return open(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher));
    }

    /**
     * Runs the started services on their worker threads, as the system does (the token exchange
     * waits there for Volley, which answers on the main thread), until the condition holds.
     */
    private void untilServed(Callable<Boolean> condition) throws Exception {
        Intent intent;
        // Each queued service is built and its onStartCommand is called with flags 0 and start id
        // 1. That hands the intent to the IntentService's own worker thread instead of running it
        // here. The loop drains the queue until getNextStartedService returns null.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent)
                    .create().get().onStartCommand(intent, 0, 1);
        }
        Device.until(condition);
    }

    /** After a login the screen opens the main screen and closes. */
    private void assertOpensMainScreen(ActivityController<?> screen) throws Exception {
        final Activity activity = screen.get();
        // peekNextStartedActivity only looks at the queue, so the getNextStartedActivity below
        // still returns the same intent for the class check.
        untilServed(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        close(screen);
    }

    /** Plays the WebView: fetches the page it was told to load and hands the redirect to its client. */
    private static void followSignInPage(Activity login) throws Exception {
        WebView web = (WebView) login.findViewById(R.id.web_view);
        // Redirects are turned off so the 302 and its Location header reach the test instead of
        // being followed to a scheme HttpURLConnection cannot open.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The Location value is handed to the client as a WebView would hand it a redirect; this
        // is where the login screen receives the sign-in result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    private static void installApp(String packageName) {
        // A bare PackageInfo makes the package known to the package manager. It has no activities
        // unless a test adds them, as the Facebook case does.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void choicesOverAMutedLoopingVideoUnlessATokenIsStored() throws Exception {
        // the player is told the raw resource by its place in the package, wherever it is opened
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // This resource gets the same offset-based name the transform gives the screen's own open,
        // so the media info registered next matches the source its player is given.
        AssetFileDescriptor raw = mApp.getResources().openRawResourceFd(R.raw.welcome);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(raw.getFileDescriptor(), raw.getStartOffset(), raw.getLength()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<?> screen = launch(false);
        Activity welcome = screen.get();
        // With no token stored, all five sign-in choices must be visible.
        for (int id : new int[]{R.id.aol_login_button, R.id.facebook_login_button, R.id.google_login_button,
                R.id.twitter_login_button, R.id.skip_login_button}) {
            assertTrue(welcome.findViewById(id).isShown());
        }
        // the display gives the video view its surface
        TextureView video = (TextureView) welcome.findViewById(R.id.welcome_video_view);
        // The texture name 0 only serves the test. Calling the listener by hand stands in for the
        // display; the test then waits for playback.
        SurfaceTexture surface = new SurfaceTexture(0);
        video.setSurfaceTexture(surface);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        // Read by reflection from the private field mMediaPlayer, so renaming that field breaks
        // this test.
        final MediaPlayer player = ReflectionHelpers.getField(welcome, "mMediaPlayer");
        Device.until(() -> player.isPlaying());
        assertTrue(player.isLooping());
        // Both channels must be exactly 0; the delta of 0 allows no rounding.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
        close(screen);

        // Stores a device token without the UI. With it stored, a plain launch goes straight to
        // the main screen, while launch(true) stays on the choices and starts nothing.
        Utils.doDeviceLogin(mApp);
        Device.until(() -> AolOnApi.getAccessToken(mApp) != null);
        assertOpensMainScreen(launch(false));
        Activity asked = launch(true).get();
        assertTrue(asked.findViewById(R.id.skip_login_button).isShown());
        assertNull(shadowOf(asked).getNextStartedActivity());
    }

    @Test
    public void skipOrBackLogsTheDeviceIn() throws Exception {
        ActivityController<?> welcome = launch(false);
        welcome.get().findViewById(R.id.skip_login_button).performClick();
        assertOpensMainScreen(welcome);
        // The "device-" prefix tells this token apart from the "account-" one an account sign-in
        // stores.
        assertTrue(AolOnApi.getAccessToken(mApp).startsWith("device-"));

        // the user clears the app's data; back closes the welcome screen, the device login goes on
        mApp.getSharedPreferences("aolon_api", 0).edit().clear().commit();
        welcome = launch(false);
        // Back must finish the screen. The token still appearing after the screen is destroyed
        // shows the device login outlives it.
        welcome.get().onBackPressed();
        assertTrue(welcome.get().isFinishing());
        close(welcome);
        Device.until(() -> AolOnApi.getAccessToken(mApp) != null);
        assertOpensMainScreen(launch(false));
    }

    /** The screen that a screen started answers it; it covered that screen until then. */
    private static void answer(ActivityController<?> screen, Intent request, int resultCode, Intent data) {
        // Pause, then result, then resume follows the order a covered screen sees:
        // onActivityResult arrives before onResume.
        screen.pause();
        shadowOf(screen.get()).receiveResult(request, resultCode, data);
        screen.resume();
    }

    /** The account sign-in page that the button opens, as a WebView shows it. */
    private ActivityController<AolLoginActivity> openSignIn(Activity welcome, int button) {
        welcome.findViewById(button).performClick();
        // Built from the intent the welcome screen really started, so the extras it put there
        // reach the login screen.
        return open(Robolectric.buildActivity(AolLoginActivity.class, shadowOf(welcome).getNextStartedActivity()));
    }

    @Test
    public void theSignInPageLogsTheAccountIn() throws Exception {
        ActivityController<?> welcome = launch(false);
        ActivityController<AolLoginActivity> login = openSignIn(welcome.get(), R.id.aol_login_button);
        followSignInPage(login.get());
        assertOpensMainScreen(login);
        assertTrue(AolOnApi.getAccessToken(mApp).startsWith("account-"));
        // The login screen sets RESULT_OK. Passing its own intent as the request lets the welcome
        // screen match the answer, after which it must finish too.
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        answer(welcome, login.get().getIntent(), Activity.RESULT_OK, null);
        assertTrue(welcome.get().isFinishing());

        // the page also stands in for Facebook and Twitter without their apps, and Google on Amazon devices
        ShadowBuild.setManufacturer("Amazon");
        List<String> providers = new ArrayList<>();
        for (int button : new int[]{R.id.facebook_login_button, R.id.twitter_login_button, R.id.google_login_button}) {
            // launch(true) is needed because the first part stored a token; without it the screen
            // would skip to the main screen. Each button's provider is read from the idp query
            // parameter of the URL the login page loads.
            WebView web = (WebView) openSignIn(launch(true).get(), button).get().findViewById(R.id.web_view);
            providers.add(Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("idp"));
        }
        assertEquals(Arrays.asList("facebook", "twitter", "google"), providers);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Activity login = openSignIn(launch(false).get(), R.id.aol_login_button).get();
        WebView web = (WebView) login.findViewById(R.id.web_view);
        // true means the app takes this custom-scheme URL itself rather than letting the WebView
        // load it. The code sent is one the server must refuse.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aolid://aol.auth?code=code-forged"));
        untilServed(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Account login fail.", ShadowToast.getTextOfLatestToast());
        // Exactly one exchange request reached the server, so a refusal is not retried.
        assertEquals(1, mServer.requests("/api.screenname.garrobex.com/auth/access_token").size());
        assertNull(AolOnApi.getAccessToken(mApp));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookGoogleAndTwitterLogTheAccountIn() throws Exception {
        // Facebook's app: the SDK trusts an unsigned one on an emulator running a debuggable build
        installApp("com.facebook.katana");
        // Without an activity registered in that package, the SDK would find nothing in the
        // Facebook app to start.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        ShadowBuild.setBrand("generic");
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ActivityController<?> welcome = launch(false);
        welcome.get().findViewById(R.id.facebook_login_button).performClick();
        Intent facebookLogin = shadowOf(welcome.get()).getNextStartedActivity();
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, facebookLogin);
        // The calling activity is set before open runs setup, so the Facebook screen knows from
        // its creation that welcome started it.
        shadowOf(facebook.get()).setCallingActivity(welcome.get().getComponentName());
        open(facebook);
        // the SDK asks the Facebook app, which answers with the user's token
        String user = Base64.encodeToString("{\"user_id\":\"1001\"}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        answer(facebook, shadowOf(facebook.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("expires_in", "3600").putExtra("signed_request", "sig." + user));
        // The Facebook screen's own result code and intent are forwarded, so welcome gets what the
        // SDK made of the answer.
        answer(welcome, facebookLogin, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        assertOpensMainScreen(welcome);

        // A token is now stored, so launch(true) keeps the choices on screen.
        welcome = launch(true);
        welcome.get().findViewById(R.id.google_login_button).performClick();
        answer(welcome, shadowOf(welcome.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "google-id-token"));
        assertOpensMainScreen(welcome);

        // With the Twitter app installed, the button starts an activity whose answer is fed back
        // here, instead of the sign-in page used earlier.
        installApp("com.twitter.android");
        welcome = launch(true);
        welcome.get().findViewById(R.id.twitter_login_button).performClick();
        answer(welcome, shadowOf(welcome.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token").putExtra(TwitterAuthClient.EXTRA_SECRET, "tw-secret"));
        assertOpensMainScreen(welcome);
    }

    @Test
    public void aFailedLoginShowsItsToast() throws Exception {
        // the server is down: its address stays set, nothing answers there
        String address = mServer.getBaseUrl();
        mServer.stop();
        System.setProperty(StandInServer.SERVER_PROPERTY, address);
        ActivityController<?> welcome = launch(false);
        welcome.get().findViewById(R.id.skip_login_button).performClick();
        // Waiting on the exact count keeps the second check on the Google toast rather than this
        // one.
        Device.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Device login fail.", ShadowToast.getTextOfLatestToast());

        welcome.get().findViewById(R.id.google_login_button).performClick();
        answer(welcome, shadowOf(welcome.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "google-id-token"));
        Device.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Account login fail.", ShadowToast.getTextOfLatestToast());
        // After a failed account login, welcome starts nothing and stays open for another try.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        assertFalse(welcome.get().isFinishing());
    }
}
