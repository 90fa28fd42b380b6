/*
 * Shows a welcome screen over a muted, looping background video, or skips straight to MainActivity
 * when an access token is already stored and the caller did not ask to see the sign-in options.
 * The buttons start sign-in through AolLoginActivity, Facebook, Google or Twitter, or a device
 * login through Skip. Each provider path either passes that provider's token to
 * Utils.doAccountLogin or opens AolLoginActivity flagged with the provider's extra. Completion
 * arrives as the local broadcasts "account_login_done" and "device_login_done", whose receivers
 * are registered only between onResume and onPause. The video player is built when the TextureView
 * surface appears, scaled to cover the view once prepared, paused and resumed with the activity,
 * and released with the surface.
 */
package com.garrobex.mobile.aolon.ui.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garrobex.mobile.aolon.R;
import com.garrobex.mobile.aolon.api.AolOnApi;
import com.garrobex.mobile.aolon.ui.BaseActivity;
import com.garrobex.mobile.aolon.ui.MainActivity;
import com.garrobex.mobile.aolon.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.IOException;
import java.util.ArrayList;

public final class WelcomeActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Request codes tell results apart in onActivityResult. The login and signup codes share one
     * branch, and that branch is checked before the Twitter one, so these values must differ from
     * the code TwitterAuthClient reports through getRequestCode.
     */
    private static final int AOL_LOGIN_REQUEST_CODE = 1;
    private static final int AOL_SIGNUP_REQUEST_CODE = 2;
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 3;
    /**
     * The provider extras go on the AolLoginActivity intent to record which button led there;
     * EXTRA_SHOW_AUTH_OPTION_EVEN_TOKEN_AVAILABLE is read in onCreate to force the sign-in UI even
     * when a token is stored.
     */
    public static final String EXTRA_AOL_LOGIN = "aol_login";
    public static final String EXTRA_GOOGLE_LOGIN = "google_login";
    public static final String EXTRA_FACEBOOK_LOGIN = "facebook_login";
    public static final String EXTRA_TWITTER_LOGIN = "twitter_login";
    public static final String EXTRA_SHOW_AUTH_OPTION_EVEN_TOKEN_AVAILABLE = "show_auth_option_even_if_token_available";
    /**
     * mMediaPlayerPrepared is set false whenever a new player is created and true only in
     * onPrepared, so onResume never calls start() on a player that is still preparing.
     */
    private MediaPlayer mMediaPlayer;
    private boolean mMediaPlayerPrepared;
    /**
     * The Surface wraps the TextureView's SurfaceTexture and is kept so it can be released
     * together with the player when the texture is destroyed.
     */
    private Surface mSurface;
    private ImageButton mAolButton;
    private ImageButton mGoogleButton;
    private ImageButton mFacebookButton;
    private ImageButton mTwitterButton;
    private Button mSkipButton;
    private TextureView mTextureView;
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager mFacebookCallbackManager;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Handles "account_login_done": a true "succeeded" extra opens MainActivity and finishes this
     * screen, anything else shows a toast.
     */
    private BroadcastReceiver mAccountLoginDoneReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (null != intent)
            {
                // getBooleanExtra defaults to false, so a broadcast without the extra counts as a
                // failure.
                boolean succeeded = intent.getBooleanExtra("succeeded", false);

                if (succeeded)
                {
                    launchMainActivity();
                }
                else {
                    Toast.makeText(context, "Account login fail.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * Same handling for "device_login_done", the result of Utils.doDeviceLogin started by Skip or
     * Back.
     */
    private BroadcastReceiver mDeviceLoginDoneReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (null != intent)
            {
                boolean succeeded = intent.getBooleanExtra("succeeded", false);

                if (succeeded)
                {
                    launchMainActivity();
                }
                else {
                    Toast.makeText(context, "Device login fail.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getExtras() returns null when the launching intent carried no extras, hence the null
        // check in the condition below.
        Bundle bundle = getIntent().getExtras();

        // Redirect only when a token is stored and the force extra is not true. For example, with
        // a token and no extras MainActivity opens at once; with a token and the extra set to true
        // the welcome UI is shown anyway.
        if (!TextUtils.isEmpty(AolOnApi.getAccessToken(this))
                && (null == bundle || !bundle.getBoolean(EXTRA_SHOW_AUTH_OPTION_EVEN_TOKEN_AVAILABLE, false)))
        {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            // On this path none of the views, sign-in clients or the video player below are
            // created.
            finish();
        }
        else {
            setContentView(R.layout.activity_welcome);

            mAolButton = (ImageButton)findViewById(R.id.aol_login_button);
            mAolButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // AolLoginActivity is opened for a result; RESULT_OK under
                    // AOL_LOGIN_REQUEST_CODE makes onActivityResult finish this screen.
                    Intent intent = new Intent(WelcomeActivity.this, AolLoginActivity.class);
                    intent.putExtra(EXTRA_AOL_LOGIN, true);
                    startActivityForResult(intent, AOL_LOGIN_REQUEST_CODE);
                }

            });

            // The SDK is initialized before its CallbackManager and LoginManager are used, and
            // mFacebookCallbackManager must exist before onActivityResult forwards results to it.
            FacebookSdk.sdkInitialize(getApplicationContext());
            mFacebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                    new FacebookCallback<LoginResult>()
                    {

                        @Override
                        public void onSuccess(LoginResult loginResult)
                        {
                            // On success the Facebook token string goes to doAccountLogin as
                            // "FACEBOOK" with no secret, together with the currently stored access
                            // token, which may be empty.
                            if (loginResult != null)
                            {
                                AccessToken accessToken = loginResult.getAccessToken();

                                if (accessToken != null)
                                {
                                    Utils.doAccountLogin(WelcomeActivity.this, "FACEBOOK", accessToken.getToken(), null, AolOnApi.getAccessToken(WelcomeActivity.this));
                                }
                            }
                        }

                        // Cancel and error leave the screen unchanged and show nothing.
                        @Override
                        public void onCancel()
                        {
                        }

                        @Override
                        public void onError(FacebookException exception)
                        {
                        }

                    });

            mFacebookButton = (ImageButton)findViewById(R.id.facebook_login_button);
            mFacebookButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // getPackageInfo succeeding means the native Facebook app is installed, and
                    // login then goes through the SDK asking only for public_profile.
                    // NameNotFoundException instead routes to AolLoginActivity flagged with
                    // EXTRA_FACEBOOK_LOGIN.
                    String packageName = "com.facebook.katana";
                    boolean packageExists = false;

                    try
                    {
                        getPackageManager().getPackageInfo(packageName, 0);
                        packageExists = true;
                    }
                    catch(PackageManager.NameNotFoundException nnfe)
                    {
                        packageExists = false;
                    }

                    if(packageExists)
                    {
                        ArrayList<String> permissions = new ArrayList<>();
                        permissions.add("public_profile");

                        LoginManager.getInstance().logInWithReadPermissions(WelcomeActivity.this, permissions);
                    }
                    else {
                        Intent intent = new Intent(WelcomeActivity.this, AolLoginActivity.class);
                        intent.putExtra(EXTRA_FACEBOOK_LOGIN, true);
                        startActivityForResult(intent, AOL_LOGIN_REQUEST_CODE);
                    }
                }

            });

            // Configure sign-in to request the user's ID token. ID and basic
            // profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            mGoogleButton = (ImageButton)findViewById(R.id.google_login_button);
            mGoogleButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // When Build.MANUFACTURER lowercases to the literal checked here, Google
                    // sign-in goes through AolLoginActivity flagged with EXTRA_GOOGLE_LOGIN. On
                    // any other device the Google Sign-In intent is launched, and its result
                    // returns under GOOGLE_SIGN_IN_REQUEST_CODE.
                    String manufacturer = Build.MANUFACTURER;

                    if (manufacturer.toLowerCase().equals("amazon"))
                    {
                        Intent intent = new Intent(WelcomeActivity.this, AolLoginActivity.class);
                        intent.putExtra(EXTRA_GOOGLE_LOGIN, true);
                        startActivityForResult(intent, AOL_LOGIN_REQUEST_CODE);
                    }
                    else {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
                    }
                }

            });

            // Kept in a field because onActivityResult must hand Twitter's result back to this
            // same client, matched by its own request code.
            mTwitterAuthClient = new TwitterAuthClient();

            mTwitterButton = (ImageButton)findViewById(R.id.twitter_login_button);
            mTwitterButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Same installed-app test as Facebook: with the Twitter app present
                    // TwitterAuthClient.authorize runs, otherwise AolLoginActivity opens flagged
                    // with EXTRA_TWITTER_LOGIN.
                    String packageName = "com.twitter.android";
                    boolean packageExists = false;

                    try
                    {
                        getPackageManager().getPackageInfo(packageName, 0);
                        packageExists = true;
                    }
                    catch(PackageManager.NameNotFoundException ex)
                    {
                        packageExists = false;
                    }

                    if(packageExists)
                    {
                        mTwitterAuthClient.authorize(WelcomeActivity.this, new Callback<TwitterSession>()
                        {

                            @Override
                            public void success(Result<TwitterSession> result)
                            {
                                // Token and secret are unwrapped step by step from result, session
                                // and auth token, so any null along the chain leaves jwToken null.
                                if (result != null)
                                {
                                    TwitterSession session = result.data;
                                    String jwToken = null;
                                    String jwTokenSecret = null;
                                    TwitterAuthToken twitterAuthToken = null;

                                    if (session != null)
                                    {
                                        twitterAuthToken = session.getAuthToken();
                                    }

                                    if (twitterAuthToken != null)
                                    {
                                        jwToken = twitterAuthToken.token;
                                        jwTokenSecret = twitterAuthToken.secret;
                                    }

                                    // doAccountLogin runs only when a non-empty token was
                                    // obtained; the secret from the same auth token is passed with
                                    // it.
                                    if (!TextUtils.isEmpty(jwToken))
                                    {
                                        Utils.doAccountLogin(WelcomeActivity.this, "TWITTER", jwToken, jwTokenSecret, AolOnApi.getAccessToken(WelcomeActivity.this));
                                    }
                                }
                            }

                            // A Twitter failure is ignored and the screen stays as it is.
                            @Override
                            public void failure(TwitterException exception)
                            {
                            }
                        });
                    }
                    else
                    {
                        Intent intent = new Intent(WelcomeActivity.this, AolLoginActivity.class);
                        intent.putExtra(EXTRA_TWITTER_LOGIN, true);
                        startActivityForResult(intent, AOL_LOGIN_REQUEST_CODE);
                    }
                }

            });

            mSkipButton = (Button)findViewById(R.id.skip_login_button);
            mSkipButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a stored token, Skip starts a device login, and MainActivity opens
                    // only when "device_login_done" reports success. With a token it opens at
                    // once.
                    if (TextUtils.isEmpty(AolOnApi.getAccessToken(WelcomeActivity.this)))
                    {
                        Utils.doDeviceLogin(WelcomeActivity.this);
                    }
                    else {
                        launchMainActivity();
                    }
                }

            });

            // Set up TextureView for playing video
            mTextureView = (TextureView)findViewById(R.id.welcome_video_view);
            // The player's lifetime follows the surface: it is created when the texture becomes
            // available and released when the texture is destroyed.
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
            {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
                {
                    try
                    {
                        // Any earlier player is released first, since this callback runs again
                        // whenever the surface is recreated.
                        if (mMediaPlayer != null)
                        {
                            mMediaPlayer.release();
                        }

                        // Reset so that onResume cannot start the new player before onPrepared has
                        // run.
                        mMediaPlayerPrepared = false;
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setLooping(true);
                        // Volume 0 on both channels plus looping makes the video a silent, endless
                        // background.
                        mMediaPlayer.setVolume(0, 0);
                        AssetFileDescriptor fd = getResources().openRawResourceFd(R.raw.welcome);

                        if (fd != null)
                        {
                            // A raw resource sits inside the APK, so the start offset and length
                            // select its bytes within the shared file descriptor. The descriptor
                            // is closed once setDataSource has been called.
                            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            fd.close();
                            mSurface = new Surface(surface);
                            mMediaPlayer.setSurface(mSurface);
                            // This mode crops to fill the surface, while scaleTextureViewHelper
                            // also sizes the view transform so the frame covers the view without
                            // distortion.
                            mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                            mMediaPlayer.prepareAsync();
                            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                            {

                                @Override
                                public void onPrepared(MediaPlayer mp)
                                {
                                    if (mp != null)
                                    {
                                        // The video's real dimensions are known only once it is
                                        // prepared, so the transform is set before playback
                                        // starts. The flag is then raised so onResume may restart
                                        // playback after a pause.
                                        int vWidth = mp.getVideoWidth();
                                        int vHeight = mp.getVideoHeight();
                                        scaleTextureViewHelper(vWidth, vHeight);
                                        mMediaPlayerPrepared = true;
                                        mp.start();
                                    }
                                }

                            });
                        }
                    }
                    catch (IOException e)
                    {
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
                {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
                {
                    // Both objects are released and nulled so that onResume and onPause skip them
                    // and the next onSurfaceTextureAvailable builds fresh ones.
                    if (mMediaPlayer != null)
                    {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    if (mSurface != null)
                    {
                        mSurface.release();
                        mSurface = null;
                    }
                    // True lets the TextureView release the texture, which nothing else holds.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface)
                {
                }

            });

            // The page view is reported only when the welcome UI is actually shown, not on the
            // redirect path.
            getMetricsHelper().reportPageView("SCREEN:Welcome", true);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Playback resumes only for a prepared player that is paused; a player still preparing is
        // started by its own onPrepared.
        if (mMediaPlayer != null && mMediaPlayerPrepared && !mMediaPlayer.isPlaying())
        {
            mMediaPlayer.start();
        }

        // Registered here and unregistered in onPause, so login results are acted on only while
        // this screen is in the foreground; a broadcast sent while it is paused is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAccountLoginDoneReceiver,
                new IntentFilter("account_login_done"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mDeviceLoginDoneReceiver,
                new IntentFilter("device_login_done"));

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAccountLoginDoneReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceLoginDoneReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result goes to the Facebook callback manager first, whatever its request code,
        // because Facebook SDK logins return under the SDK's own code rather than one of the
        // constants here.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, intent);

        // RESULT_OK from AolLoginActivity just finishes this screen; any other result code keeps
        // it open for another attempt.
        if (AOL_LOGIN_REQUEST_CODE == requestCode || AOL_SIGNUP_REQUEST_CODE == requestCode)
        {
            if (RESULT_OK == resultCode)
            {
                finish();
            }
        }
        else if (mTwitterAuthClient != null && mTwitterAuthClient.getRequestCode() == requestCode)
        {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
        }
        else if (GOOGLE_SIGN_IN_REQUEST_CODE == requestCode)
        {
            // On success the account's ID token, available because requestIdToken was set in the
            // sign-in options, goes to doAccountLogin as "GOOGLE" with no secret.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result != null && result.isSuccess())
            {
                GoogleSignInAccount acct = result.getSignInAccount();
                String jwToken = acct.getIdToken();
                Utils.doAccountLogin(this, "GOOGLE", jwToken, null, AolOnApi.getAccessToken(this));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Default back handling runs first; if no token is stored a device login is then started
        // as well.
        super.onBackPressed();

        if (TextUtils.isEmpty(AolOnApi.getAccessToken(WelcomeActivity.this)))
        {
            Utils.doDeviceLogin(WelcomeActivity.this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
    }

    /**
     * finish() removes the welcome screen so Back from MainActivity does not return to it.
     */
    private void launchMainActivity()
    {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a center-crop transform: the video is scaled, keeping its aspect ratio, until it
     * covers the whole view, then centered so the overflow is trimmed equally on both sides.
     */
    private void scaleTextureViewHelper(int videoWidth, int videoHeight)
    {
        int newWidth;
        int newHeight;

        if (mTextureView != null)
        {
            int viewWidth = mTextureView.getWidth();
            int viewHeight = mTextureView.getHeight();
            // The ratio is height over width; for example a 1280x720 video gives 0.5625.
            double videoRatio = (double)videoHeight / videoWidth;

            // Compares the view height with the height the video would have at full view width.
            // For a 1080x1920 view and ratio 0.5625 that is 607, so the view is taller: newWidth =
            // (int)(1920 / 0.5625) = 3413 and newHeight = 1920. For a 1920x1080 view and a 640x480
            // video (ratio 0.75), 1080 is not above 1440, so the result is 1920x1440.
            if(viewHeight > (int)(viewWidth * videoRatio))
            {
                // view is taller than the video; fill height and crop width
                newWidth = (int) (viewHeight / videoRatio);
                newHeight = viewHeight;
            }
            else
            {
                // view is wider than the video; fill width and crop height
                newWidth = viewWidth;
                newHeight = (int) (viewWidth * videoRatio);
            }

            // Offsets are negative when the scaled video overflows. In the first example xoff =
            // (1080 - 3413) / 2 = -1166 and yoff = 0; in the second yoff = (1080 - 1440) / 2 =
            // -180.
            int xoff = (viewWidth - newWidth) / 2;
            int yoff = (viewHeight - newHeight) / 2;

            Matrix txform = new Matrix();
            mTextureView.getTransform(txform);
            // setScale overwrites what getTransform loaded. The factors are relative to the view
            // size because the TextureView stretches each frame to its bounds, for example
            // 3413/1080 ≈ 3.16 by 1 in the first case. postTranslate then shifts the scaled frame
            // by the offsets.
            txform.setScale((float)newWidth / viewWidth, (float)newHeight / viewHeight);
            txform.postTranslate(xoff, yoff);

            mTextureView.setTransform(txform);
        }

    }

}
