/*
 * Application subclass that sets up process-wide state when the app starts, then starts
 * DubstepService. It stores shared statics, sets up in-app billing for the ad-removal product, and
 * registers lock-screen or media-session controls. It also adds a Signals catcher that turns event
 * codes into playback-state, notification and metadata updates, and registers a broadcast
 * receiver. Billing is asynchronous: successful setup starts an inventory query, and both that
 * query's listener and the purchase listener set mAdsDisablerPurchased and detach mAdsView. From
 * Jelly Bean up to Lollipop, controls go through RemoteControlClient; from Lollipop on, they go
 * through NewMediaSession.
 */
package ru.ixtelor.dubsteponline;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import ru.ixtelor.dubsteponline.service.CallsCatcher;
import ru.ixtelor.dubsteponline.service.DubstepOnlineReceiver;
import ru.ixtelor.dubsteponline.service.DubstepService;
import ru.ixtelor.dubsteponline.service.ServiceInterface;
import ru.ixtelor.dubsteponline.tools.AlbumArt;
import ru.ixtelor.dubsteponline.tools.NewMediaSession;
import ru.ixtelor.dubsteponline.tools.RemoteControlEventReceiver;
import ru.ixtelor.dubsteponline.tools.Signals;
import ru.ixtelor.dubsteponline.tools.UpdateChecker;
import ru.ixtelor.dubsteponline.util.IabHelper;
import ru.ixtelor.dubsteponline.util.IabResult;
import ru.ixtelor.dubsteponline.util.Inventory;
import ru.ixtelor.dubsteponline.util.Purchase;

public class DubstepOnline extends Application {

    /**
     * Created only in onCreate, on API 16 to 20, and null on other versions. Every use is wrapped
     * in the same version check.
     */
    public static RemoteControlClient myRemoteControlClient;

    // SKUs for our products: remove_ads product
    public static final String SKU_REMOVE_ADS = "ads_disable";

    private static final String TAG = "DubstepOnline";

    /**
     * Application context, set in onCreate. shutDown depends on it being set.
     */
    public static Context context;

    /**
     * Decoded once at startup from a drawable resource.
     */
    public static Bitmap mDefaultBackImage;

    /**
     * mBillingAvailable becomes false only when setup fails with response code 3.
     * mAdsDisablerPurchased is set by the inventory and purchase listeners.
     */
    public static boolean mBillingAvailable = true, mAdsDisablerPurchased = false;

    // The helper object
    public static IabHelper mHelper;

    /**
     * Ad view that gets detached from its parent once the ad-removal product is found to be owned.
     */
    public static View mAdsView;

    private CallsCatcher mCallsCatcher;

    // One listener for every focus request, so a repeated request replaces its own entry in the
    // focus stack instead of adding another.
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /* BroadcastReceiver */
    protected DubstepOnlineReceiver mNoisyAudioStreamReceiver;

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the inventory query started by a successful setup. A failed query returns
        // early and leaves mAdsDisablerPurchased unchanged.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            else
                Log.e(TAG, "Query inventory was successful.");

            // Has the ads disabler been bought?
            Purchase remove_ads_purchase = inventory.getPurchase(SKU_REMOVE_ADS);
            // Any purchase found for the ad-removal SKU counts as bought. Ads are removed only if
            // the view is already set at that moment.
            mAdsDisablerPurchased = remove_ads_purchase != null;
            if (mAdsDisablerPurchased && mAdsView != null) {
                ViewGroup parent = (ViewGroup)mAdsView.getParent();
                if(parent!=null)
                    parent.removeView(mAdsView);
                mAdsView.destroyDrawingCache();
            }
            Log.e(TAG, "Initial inventory query finished; Ads disabler purchased: " + mAdsDisablerPurchased);
        }
    };

    // Callback for when a purchase is finished
    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase changes nothing. A purchase of any other SKU is logged as successful
        // but has no further effect.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                return;
            }

            Log.e(TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
                // bought the ads disabler
                Log.e(TAG, "Ads disabler activated!");
                mAdsDisablerPurchased = true;
                if (mAdsView != null) {
                    ViewGroup parent = (ViewGroup)mAdsView.getParent();
                    parent.removeView(mAdsView);
                    mAdsView.destroyDrawingCache();
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        Resources.INIT(this);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    // response code 3: billing unavailable
                    if (result.getResponse() == 3) {
                        mBillingAvailable = false;
                        Log.e(TAG, "Billing unavailable");
                    }

                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                else {
                    if (mHelper != null) {
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            }
        });

        mCallsCatcher = new CallsCatcher(this);

        UpdateChecker.checkForUpdates();

        mDefaultBackImage = BitmapFactory.decodeResource(getResources(), R.drawable.back_img);

        // The legacy remote control client is used only from API 16 up to, but not including, API
        // 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Media button presses are routed to RemoteControlEventReceiver. The same component is
            // the target of the pending intent the client fires.
            ComponentName myEventReceiver = new ComponentName(getPackageName(), RemoteControlEventReceiver.class.getName());
            AudioManager myAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            myAudioManager.registerMediaButtonEventReceiver(myEventReceiver);
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);

            myRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
            myAudioManager.registerRemoteControlClient(myRemoteControlClient);

            // The client starts with a fixed title, a playing state and play/stop buttons, until
            // the signal catcher below updates them.
            myRemoteControlClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Noise.FM").apply();
            myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            myRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        }

        // Code 1 is a playback state change, with a DubstepService.PlaybackState in args[0]. Code
        // 2 refreshes the notification and the lock-screen metadata. Code 3 refreshes only the
        // metadata, and code 4 only the notification. Other codes are ignored.
        Signals.addCatcher(this, new Signals.Catcher() {
            @Override
            public void onEvent(int code, Object... args) {
                switch (code) {
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            DubstepService.PlaybackState new_state = (DubstepService.PlaybackState)args[0];
                            // PLAYING maps to playing, BUFFERING and CONNECTING map to buffering,
                            // and any other state maps to stopped.
                            if (new_state.equals(DubstepService.PlaybackState.PLAYING)) {
                                myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                            else if (new_state.equals(DubstepService.PlaybackState.BUFFERING) || new_state.equals(DubstepService.PlaybackState.CONNECTING)) {
                                myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
                            }
                            else {
                                myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                            }
                            // Audio focus is requested again on every change into PLAYING, using
                            // the listener that ignores focus changes.
                            if (new_state.equals(DubstepService.PlaybackState.PLAYING)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    AudioManager audio_manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                                    audio_manager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                }
                            }
                        }
                        // On Lollipop and later the raw args are passed to NewMediaSession
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            NewMediaSession.SignalPlaybackStateChanged(args);
                        }
                        break;
                    // There is no break here: after updating the notification, control falls
                    // through into case 3 and also refreshes the lock-screen metadata.
                    case 2:
                        ServiceInterface.updateNotification();
                    case 3:
                        // show album art on lockscreen
                        boolean showArt = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("lockScreenAlbumArt", true);
                        if (showArt) {
                            // Art is looked up by the current artist, and the current artist and
                            // title are passed along with it.
                            updateRemoteControllerInfo(AlbumArt.retrieveArt(new AlbumArt.ArtSource(DubstepService.mCurrentArtist), false, false),
                                    DubstepService.mCurrentArtist, DubstepService.mCurrentTitle);
                        }
                        else {
                            updateRemoteControllerInfo(null, DubstepService.mCurrentArtist, DubstepService.mCurrentTitle);
                        }
                        break;
                    // Falls through into default, which only breaks.
                    case 4:
                        ServiceInterface.updateNotification();
                    default:
                        break;
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NewMediaSession.CreateNewMediaSession();
        }

        mNoisyAudioStreamReceiver = new DubstepOnlineReceiver();

        // create filter for system audio actions and the app's own actions
        IntentFilter intentFilter = new IntentFilter();
        // The receiver gets the system's becoming-noisy event as well as the app's own play, stop,
        // like, dislike and close actions.
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction("modi.dubsteponline.PLAY");
        intentFilter.addAction("modi.dubsteponline.STOP");
        intentFilter.addAction("modi.dubsteponline.LIKE");
        intentFilter.addAction("modi.dubsteponline.DISLIKE");
        intentFilter.addAction("modi.dubsteponline.CLOSE");
        // register receiver for "becoming noisy" playback event and the actions above
        registerReceiver(mNoisyAudioStreamReceiver, intentFilter);

        // The service is started last, after billing setup, controls, the signal catcher and the
        // receiver are in place.
        startService(new Intent(this, DubstepService.class));
    }

    @SuppressLint("NewApi")
    private static void updateRemoteControllerInfo(Bitmap image, String current_artist, String current_title) {
        Bitmap destination;
        if (image == null) {
            destination = null;
        }
        else {
            try {
                destination = image.copy(Bitmap.Config.ARGB_8888, false);
            }
            catch (Throwable t) {
                destination = image;
                Log.e(TAG, "Unable to update lockscreen art", t);
            }
        }

        // Uses the same version split as onCreate: RemoteControlClient on API 16 to 20,
        // NewMediaSession on 21 and later. Below API 16 nothing is updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            myRemoteControlClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_TITLE, current_artist)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, current_title)
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, destination).apply();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NewMediaSession.MediaMetadataBuilder(destination, current_artist, current_title);
        }
    }

    /**
     * Relies on context from onCreate. The process kill is scheduled 500 ms later instead of
     * running at once.
     */
    public static void shutDown() {
        context.stopService(new Intent(context, DubstepService.class));
        // kills process after service will be stopped
        Resources.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }, 500);
    }

}
