/*
 * Runs a two-language voice interpreter screen: the user picks one language on a top flag strip
 * and one on a bottom strip, and the screen then listens, recognizes, translates and speaks in a
 * loop. A bound recording service captures audio until the speaker pauses. One SpeechRecognizer
 * task then runs per chosen language, and their results are gathered in onComplete.
 * getHighConfidencedResult keeps the more confident result and hands it to TextToSpeech, whose
 * callbacks show the translation, save it, pulse the target flag and restart listening.
 * flag_animationStarted and isActivityOnScreen gate every callback, so results are dropped while
 * the flag panel is sliding or the screen is hidden. The screen also hosts banner and native ads,
 * a navigation drawer, and store or share links.
 */
package com.zenvilio.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.navigation.NavigationView;
import com.zenvilio.feedback.Feedback;
import com.zenvilio.persistence.DBAccess;
import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.soundvisualizer.CDrawer;
import com.zenvilio.soundvisualizer.CDrawer.CDrawThread;
import com.zenvilio.utils.BounceHorizontalScrollView;
import com.zenvilio.utils.Details;
import com.calbeza.interpreter.billingutils.InterPreterInAppRepository;
import com.calbeza.speechrecognition.SpeechRecogniserOncompleteListener;
import com.calbeza.speechrecognition.SpeechRecognitionListener;
import com.calbeza.speechrecognition.SpeechRecognizer;
import com.calbeza.speechrecognition.businessobject.SpeechRecognizerResultItem;
import com.calbeza.texttospeech.TextToSpeech;
import com.calbeza.texttospeech.TextToSpeechListener;
import com.sparklingapps.utilities.UtilitiesBaseActivity;
import com.sparklingapps.utilities.notification.NotifUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for the recognition service listener, text-to-speech, per-language
 * recognizer completion and network changes, so each of those libraries calls back into this
 * single instance.
 */
public class InterPreterWithAnimation extends UtilitiesBaseActivity implements SpeechRecognitionListener, TextToSpeechListener, SpeechRecogniserOncompleteListener, OnNetworkChangeListener {

    private static final String LOG_TAG = InterPreterWithAnimation.class.getName();
    /**
     * Passed to onError(int) when onStopRecording finds an empty language list.
     */
    public static final int ERROR_LANGUAGE_CODE_LIST_EMPTY = 6;
    /**
     * Set in getHighConfidencedResult: the spoken language, its recognized text and the other
     * language as the translation target. onTranslated later saves them with the translation, and
     * the media callbacks use OutPutLanguage to pick which flag to pulse.
     */
    String InputLanguage, InputText, OutPutLanguage;
    String[] language_name, language_code;
    BounceHorizontalScrollView horizontalScrollView_bottom, horizontalScrollView_top;
    Animation animation_shrink_grow_infinite;
    Animation animation_shrink_grow_single;
    RelativeLayout advtlayout;
    private RelativeLayout rlCDrawerContainer;
    LayoutParams advt_params1;
    TextToSpeech textToSpeech;
    AlertDialog.Builder mAlertDialogBuilder;
    ProgressBar progressBar;
    View view;
    /**
     * Masked screen-layout size bucket, used once in initialize to pick the strip heights.
     */
    int screenSize;
    private AlertDialog malertDialog;
    /**
     * A quarter of the display width in pixels, set by setImageSize. Each flag cell in a strip is
     * this wide, the two spacer cells are 1.5 times as wide, and a strip scrolls to width times
     * the cell position.
     */
    int width;
    /**
     * Set when listening is requested before the service is connected; onServiceConnected consumes
     * it and starts recording.
     */
    private boolean mStartRecording = false;
    /**
     * Counts recognizer completions for the current utterance; onComplete compares it with the
     * number of languages.
     */
    int ONCOMPLETE_RESPONSE_COUNT = 0;
    /**
     * Poll period in ms for the pause check in mRunnableStop, after the first check at
     * TASK_STOP_DELAY.
     */
    private final static int TASK_STOP_INTERVAL = 500;
    private final static int TASK_STOP_DELAY = 1000;
    private Handler mHandlerStop = new Handler();
    private RecognizerIntentService mService;
    /**
     * Where the center panel currently sits: "CENTER", "TOP" (slid down to reveal the top strip)
     * or "BOTTOM". The animation listener reads it at start and end, so it must be set before
     * loadAnimation is called.
     */
    String flag_animation_position = "CENTER";
    MediaPlayer mp = new MediaPlayer();
    /**
     * Audio bytes of the last translation, stored with the history row in onTranslated.
     */
    byte[] voi = null;
    /**
     * True from the start of any slide animation until a slide back to center ends. While it is
     * true, speech end, results, translation and media-stop callbacks do nothing, so a strip left
     * open keeps listening paused.
     */
    boolean flag_animationStarted = false;
    boolean counterflag = false;
    String TAG = "InterPreter";
    /**
     * CDrawer values.
     */
    private CDrawThread mDrawThread = null;
    private CDrawer mdrawer;
    ArrayList<String> language_codes_list = new ArrayList<>();
    /**
     * Updated only by onNetworkChange and false until the receiver reports; startSpeechListening
     * and mRunnableStop read it.
     */
    Boolean haveNetworkConnection = false;
    /**
     * Result items of the current utterance, one per finished recognizer; cleared by
     * startRecording.
     */
    ArrayList<SpeechRecognizerResultItem> arrayList = new ArrayList<>();
    Handler mHandler = new Handler();
    /**
     * True only between onResume and onPause. Callbacks that arrive later check it before touching
     * the UI or restarting listening.
     */
    boolean isActivityOnScreen = false;
    private TemplateView template;
    boolean isInappSupported = false;
    /**
     * Set to this activity in onCreate; onStopRecording reports end of speech and errors through
     * it.
     */
    SpeechRecognitionListener speechRecognitionListener;
    SpeechRecognizer speechRecognizer;
    private ImageView upgradeToPro;
    /**
     * Set as soon as binding is requested, before the connection exists, and cleared only by
     * doUnbindService.
     */
    private boolean mIsBound = false;
    private AdLoader adLoader;
    private LinearLayout ll_tem_native_ads;
    /**
     * Receives the service once binding completes. If a start was requested and the service is
     * idle, recording starts right away. Otherwise the full listening path runs, which may start
     * recording itself, and the pause poll is scheduled.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            Log.i(LOG_TAG, "Service connected");
            mService = ((RecognizerIntentService.RecognizerBinder) binder)
                    .getService();

            if (mStartRecording && !mService.isWorking()) {
                startRecording();
                mStartRecording = false;
            } else {
                startSpeechListening();
                startAllTasks();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes every mService != null check skip service calls until
            // the service reconnects.
            mService = null;
            Log.i(LOG_TAG, "Service disconnected");
        }
    };

    private DBAccess dbAccess;
    private PreferenceManager preferenceManager;
    /**
     * True after initialize so the first onResume skips restarting the drawer thread, which is
     * already running at that point; later resumes restart it.
     */
    private Boolean m_bStart = false;
    InternetReceiver receiver;
    ActionBarDrawerToggle actionBarDrawerToggle;
    private NavigationView navigationView;
    private AdView adv;
    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Must run after the toolbar is set as the action bar, because the toggle draws its icon on
     * that toolbar. syncState matches the icon to the drawer's current state. Navigation items
     * open the remove-ads dialog, the share sheet, the feedback screen or the store page, and
     * returning true marks the item as selected.
     */
    private void initDrawer() {

        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);


        actionBarDrawerToggle = new ActionBarDrawerToggle
                (this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.d(TAG, "onDrawerClosed: ");
                super.onDrawerClosed(drawerView);
            }

            /** Called when a drawer has settled in a completely open state.
             * The drawer is interactive at this point.
             * @param drawerView The drawer view that is now open.
             **/
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.d(TAG, "onDrawerOpened: ");
            }



        };

        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.nav_removeads) {
                    upGradeToPro();
                } else if (item.getItemId() == R.id.nav_share_app) {
                    shareAppLink();
                } else if (item.getItemId() == R.id.nav_feedback) {
                    Feedback feedback = new Feedback.Builder(InterPreterWithAnimation.this)
                            .withEmail("support@app.example")
                            .withSystemInfo()
                            .build();
                    feedback.start();
                } else if (item.getItemId() == R.id.nav_rateapp) {
                    openStore();
                }
                return true;
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the home screen as shown on the shared application object, then hands this
        // activity to it as the voice answer target.
        InterpreterApplication application = (InterpreterApplication) getApplicationContext();
        application.is_homepage_displayed = true;
        dbAccess = DBAccess.getInstance(InterPreterWithAnimation.this);
        setContentView(R.layout.activity_inter_preter_with_animation);
        // Binding starts early so the service can connect while the UI is built.
        // onServiceConnected is delivered later on the main thread, after onCreate returns, so
        // preferenceManager and the views are ready by then.
        doBindService();
        application.setVoiceanswer(this);
        setSpeechRecognitionListener(this);

        // Keeps the display awake, since the user talks without touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Must exist before initialize, which reads both saved languages to set the flags and
        // strip tags.
        preferenceManager = new PreferenceManager(this);
        // check for network connection
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver feeds onNetworkChange, which only stores the flag; the receiver is
        // unregistered in onDestroy.
        receiver = new InternetReceiver();
        receiver.setOnNetworkChangeListener(this);
        registerReceiver(receiver, filter);
        initialize();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        initDrawer();
        // When the launch intent carries a "firebasemessage" extra, a notification is built from
        // the same extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("firebasemessage")) {
                NotifUtil.showNotification(this, bundle);
            }

        }

    }

    /**
     * Starts the mobile ads SDK and loads one native ad for the configured unit. The native
     * container stays hidden from initialize until an ad arrives, and then the template view shows
     * it.
     */
    public void loadTemplateNativeAds() {
        MobileAds.initialize(this);
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        ll_tem_native_ads.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onUnifiedNativeAdLoaded: " + adLoader);
                        template.setNativeAd(unifiedNativeAd);
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Re-issues the native ad load every 10 s, starting at once. The timer thread posts each load
     * to the UI thread; runCount is only logged.
     */
    private void refreshNativeAds() {
        Log.d(TAG, "refreshNativeAds: ");

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int runCount = 0;

            @Override
            public void run() {
                runCount++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: " + runCount);
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                });

            }

        }, 0, 10000);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The item with id action_cast opens the translation history screen; every item is also passed
     * on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cast) {
            startActivity(new Intent(InterPreterWithAnimation.this, HistoryActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Caches views, sizes the strips, loads the animations, reads the parallel language arrays and
     * builds both flag strips. It also wires the flag and progress-bar taps and starts native ads
     * unless they were removed. It must run after setContentView and after preferenceManager is
     * created.
     */
    public void initialize() {
        mAlertDialogBuilder = new AlertDialog.Builder(
                InterPreterWithAnimation.this);
        view = findViewById(R.id.lay0);
        horizontalScrollView_top = findViewById(R.id.horizontalscrollview_top);
        horizontalScrollView_bottom = findViewById(R.id.horizontalscrollview_bottom);
        // Picks the strip height by bucket. LARGE sets both strips to 150 dp, NORMAL sets only the
        // top strip to 130 dp, SMALL sets only the top strip to 110 dp, and other buckets keep the
        // layout heights. For example, 150 dp at density 2.0 gives 300 px.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        System.out.println(screenSize);
        LayoutParams params = horizontalScrollView_top.getLayoutParams();
        LayoutParams params_b = horizontalScrollView_bottom.getLayoutParams();
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                params.height = h;
                params_b.height = h;
                horizontalScrollView_top.setLayoutParams(params);
                horizontalScrollView_bottom.setLayoutParams(params_b);
                // on a large screen device ...
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
                params.height = h;
                horizontalScrollView_top.setLayoutParams(params);
                horizontalScrollView_bottom.setLayoutParams(params_b);
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                params.height = h;
                horizontalScrollView_top.setLayoutParams(params);
                horizontalScrollView_bottom.setLayoutParams(params_b);
                // on a small screen device ...
                break;
            default:
                break;
        }

        adv = findViewById(R.id.adView);
        advtlayout = findViewById(R.id.adv_rlv);
        advtlayout.setVisibility(View.GONE);


        animation_shrink_grow_infinite = AnimationUtils.loadAnimation(
                this, R.anim.shrink_grow);
        animation_shrink_grow_single = AnimationUtils.loadAnimation(this, R.anim.shrink_grow_single_time);
        rlCDrawerContainer = findViewById(R.id.rlCDrawerContainer);
        rlCDrawerContainer.setBackgroundColor(getResources().getColor(R.color.white));
        template = findViewById(R.id.template_native_adView);
        ll_tem_native_ads = findViewById(R.id.ll_tem_native_ads);
        ll_tem_native_ads.setVisibility(View.GONE);
        // The two arrays are read by the same index i in setCountryList, so entry i of
        // language_name names the code at entry i of language_code.
        language_name = getResources().getStringArray(R.array.language_name);
        language_code = getResources().getStringArray(R.array.language_code);
        // Must come before setCountryList, which sizes every cell from width.
        setImageSize();

        // The boolean marks the strip as top, tied to language one, or bottom, tied to language
        // two.
        setCountryList(R.id.linlay_top, true);
        setCountryList(R.id.linlay_bottom, false);
        ImageView main_img_top = findViewById(R.id.img_top);
        ImageView main_img_bottom = findViewById(R.id.img_bottom);

        // The main flags show the drawable named flag_ plus the saved code, or the fallback icon
        // when no such drawable exists.
        main_img_top
                .setImageResource(getResourcesFromName("flag_" +
                        preferenceManager.getLanguageOne()));
        main_img_bottom
                .setImageResource(getResourcesFromName("flag_" +
                        preferenceManager.getLanguageTwo()));

        main_img_top.setOnClickListener(mainLanguageSelectionListener);
        main_img_bottom.setOnClickListener(mainLanguageSelectionListener);
        progressBar = findViewById(R.id.progressBar); // initiate
        // Tapping the spinner aborts the current utterance. It locks both flags, cancels running
        // recognizer tasks (which can restart listening through onCanceled), then cancels
        // text-to-speech and the last recognizer created.
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.img_bottom).setClickable(false);
                findViewById(R.id.img_top).setClickable(false);
                Log.d(TAG, "progress:onClick");
                cancelSpeechRecognizer();
                if (textToSpeech != null) {
                    Log.d(TAG, "progressBar: onClick  clicked");
                    textToSpeech.cancel(true);
                }
                if (speechRecognizer != null) {
                    speechRecognizer.cancel(true);
                }
            }
        });

        findViewById(R.id.lay_center).setOnClickListener(
                mainLanguageSelectionListener);

        // Starts in the closed state: flags tappable, center panel not.
        ui_click_changer(false);
        if (preferenceManager.isAddRemoved()) {
            advtlayout.setVisibility(View.GONE);
        }
        // The visualizer is optional in the layout; when it is missing, mDrawThread stays null.
        mdrawer = findViewById(R.id.drawer);
        if (mdrawer != null) {
            mDrawThread = mdrawer.getThread();
        }

        m_bStart = true;

        if (!preferenceManager.isAddRemoved()) {
            advtlayout.setVisibility(View.VISIBLE);
            loadTemplateNativeAds();
        } else {
            advtlayout.setVisibility(View.GONE);
        }

    }

    /**
     * Handles a tap on a strip cell, whose Details tag holds the strip side, the language code and
     * the cell index. It saves the language, swaps the main flag and copies the tag onto it so
     * later scroll restores find the cell. Then it slides the panel back to center, which restarts
     * listening when the slide ends.
     */
    OnClickListener childLanguageSelectionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (((Details) v.getTag()).flag_top_or_bottom) {
                ((ImageView) findViewById(R.id.img_top))
                        .setImageResource(getResourcesFromName("flag_" +
                                ((Details) v.getTag()).language_code));
                preferenceManager.setLanguageOne(((Details) v.getTag()).language_code);
                (horizontalScrollView_top).smoothScrollTo(width
                        * ((Details) v.getTag()).position, 0);
                findViewById(R.id.img_top).setTag(v.getTag());

            } else {
                ((ImageView) findViewById(R.id.img_bottom))
                        .setImageResource(getResourcesFromName("flag_" +
                                ((Details) v.getTag()).language_code));
                preferenceManager.setLanguageTwo(((Details) v.getTag()).language_code);
                (horizontalScrollView_bottom).smoothScrollTo(width
                        * ((Details) v.getTag()).position, 0);
                findViewById(R.id.img_bottom).setTag(v.getTag());
            }

            center_animation();

        }
    };

    /**
     * A top flag tap slides the center panel 150 dp down to reveal the top strip; a bottom flag
     * tap slides it 150 dp up. Either way ui_click_changer(true) leaves only the center panel
     * tappable, and tapping it slides the panel back.
     */
    OnClickListener mainLanguageSelectionListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.img_top:
                            flag_animation_position = "TOP";
                            TranslateAnimation anim = new TranslateAnimation(0,
                                    0, 0, 1 * TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 150,
                                    getResources().getDisplayMetrics()));
                            loadAnimation(anim);
                            ui_click_changer(true);
                            break;

                        case R.id.img_bottom:
                            flag_animation_position = "BOTTOM";
                            anim = new TranslateAnimation(0, 0,
                                    0, -1 * TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 150,
                                    getResources().getDisplayMetrics()));
                            loadAnimation(anim);
                            ui_click_changer(true);
                            break;

                        case R.id.lay_center:
                            center_animation();
                            break;

                    }
                }
            };

    /**
     * Slides the panel from its current offset back to 0 and marks it CENTER first, so the
     * animation's end handler restarts listening. When the panel is already centered, nothing
     * animates and only the click state is reset.
     */
    private void center_animation() {
        TranslateAnimation anim;
        if (flag_animation_position.equals("TOP")) {
            flag_animation_position = "CENTER";
            anim = new TranslateAnimation(0, 0, 1 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                    getResources().getDisplayMetrics()), 0);
            loadAnimation(anim);
        } else if (flag_animation_position.equals("BOTTOM")) {
            flag_animation_position = "CENTER";
            anim = new TranslateAnimation(0, 0, (-1) * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                    getResources().getDisplayMetrics()), 0);
            loadAnimation(anim);
        } else {
            Log.e("INTERPRETER", "IN ELSE LOOP");
        }
        ui_click_changer(false);

    }

    /**
     * stripOpen true leaves only lay_center clickable, as the close target. false re-enables both
     * flags and the inner halves and makes lay_center pass taps through.
     */
    private void ui_click_changer(boolean stripOpen) {
        if (stripOpen) {
            findViewById(R.id.img_bottom).setClickable(false);
            findViewById(R.id.img_top).setClickable(false);
            findViewById(R.id.lay_center).setClickable(true);
            findViewById(R.id.lay_center_inner_top).setClickable(false);
            findViewById(R.id.lay_center_inner_bottom).setClickable(false);
        } else {
            findViewById(R.id.img_bottom).setClickable(true);
            findViewById(R.id.img_top).setClickable(true);
            findViewById(R.id.lay_center).setClickable(false);
            findViewById(R.id.lay_center_inner_top).setClickable(true);
            findViewById(R.id.lay_center_inner_bottom).setClickable(true);
        }
    }

    /**
     * Fills the strip with a leading spacer, one tagged flag cell per language, and a trailing
     * spacer. The spacers are 1.5 widths wide so even the first and last cells can be scrolled to
     * the screen center. The main flag gets the tag of the cell whose code matches the saved
     * language; if none matches, it keeps no tag.
     */
    private void setCountryList(int id, boolean isTop) {
        View view = getLayoutInflater().inflate(
                R.layout.item_horizontalscrollview, null);
        view.setLayoutParams(new LayoutParams(width + width / 2,
                LayoutParams.MATCH_PARENT));
        ((LinearLayout) findViewById(id)).addView(view);
        for (int i = 0; i < language_name.length; i++) {
            view = getLayoutInflater().inflate(
                    R.layout.item_horizontalscrollview, null);
            view.setLayoutParams(new LayoutParams(width,
                    LayoutParams.MATCH_PARENT));
            view.setClickable(true);
            view.setTag(new Details(isTop, language_code[i], i));
            if (isTop) {
                if (preferenceManager.getLanguageOne().equals((language_code[i])))
                    findViewById(R.id.img_top).setTag(view.getTag());
            } else {
                if (preferenceManager.getLanguageTwo().equals(language_code[i]))
                    findViewById(R.id.img_bottom).setTag(view.getTag());
            }
            view.setOnClickListener(childLanguageSelectionListener);
            ((ImageView) view.findViewById(R.id.img_item_flag))
                    .setImageResource(getResourcesFromName("flag_" +
                            language_code[i]));
            ((TextView) view.findViewById(R.id.txt_item_flag_name))
                    .setText(language_name[i]);
            ((LinearLayout) findViewById(id)).addView(view);
        }
        view = getLayoutInflater().inflate(R.layout.item_horizontalscrollview,
                null);
        view.setLayoutParams(new LayoutParams(width + width / 2,
                LayoutParams.MATCH_PARENT));
        ((LinearLayout) findViewById(id)).addView(view);
    }

    /**
     * Integer division, so a 1080 px wide display gives width 270 and a 1081 px one also gives
     * 270.
     */
    private void setImageSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels / 4;
    }

    /**
     * getIdentifier returns 0 when no resource has that name, so anything below 1 falls back to
     * the app icon. The resource type name comes from the drawable string resource.
     */
    private int getResourcesFromName(String string) {
        int resId = getResources().getIdentifier(string,
                getString(R.string.drawable), getPackageName());
        return resId < 1 ? R.drawable.icon : resId;
    }


    /**
     * Runs a 300 ms slide of the center panel. fillAfter keeps it drawn at the end offset. At the
     * start it stops all capture and recognition and resets the overlays. At the end it scrolls
     * and raises the opened strip, or, after a return to center, clears flag_animationStarted and
     * starts listening.
     */
    private void loadAnimation(TranslateAnimation anim) {
        anim.setDuration(300);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("Animation started");
                // Set before the cancels below: cancelSpeechRecognizer can call onCanceled and
                // restart listening, and this flag makes that restart a no-op during the slide.
                flag_animationStarted = true;
                if (flag_animation_position.equals("CENTER"))
                    findViewById(R.id.lay_center).bringToFront();
                // The root takes taps for the length of the slide so nothing underneath reacts
                // mid-animation.
                findViewById(R.id.lay_root).setClickable(true);
                cancelListening();
                cancelSpeechRecognizer();
                showGraphOverlay();
                hideOutputTextView();
                hideProgressBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("Animation end");
                findViewById(R.id.lay_root).setClickable(false);
                if (flag_animation_position.equals("TOP")) {
                    // The main flag can have no Details tag when no strip cell matched the saved
                    // language; the exception is swallowed and the strip simply isn't scrolled.
                    try {
                        (horizontalScrollView_top).smoothScrollTo(width
                                * ((Details) findViewById(R.id.img_top)
                                .getTag()).position, 0);
                    } catch (Exception e) {
                    }

                    findViewById(R.id.horizontalscrollview_top).bringToFront();

                } else if (flag_animation_position.equals("BOTTOM")) {
                    try {
                        (horizontalScrollView_bottom).smoothScrollTo(width
                                * ((Details) findViewById(R.id.img_bottom)
                                .getTag()).position, 0);
                    } catch (Exception e) {
                    }

                    findViewById(R.id.horizontalscrollview_bottom).bringToFront();
                }
                if (flag_animation_position.equals("CENTER")) {
                    flag_animationStarted = false;

                    System.out.println("started listening");
                    startSpeechListening();
                }
            }
        });
        findViewById(R.id.lay_center).startAnimation(anim);

    }


    protected void onActivityResult(int requestCode,
                                    final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds a non-cancelable dialog from the bundle keys TITLE, DESCRIPTION, FLAG and
     * PACKAGE_NAME. Only FLAG "1" adds an Ok button that opens the store page of PACKAGE_NAME;
     * Cancel is always present.
     */
    private void showDialog(Bundle bundle) {
        Log.v("InterPreter ", " show dialog  ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        final String flag = bundle.getString("FLAG");
        final String packageName = bundle.getString("PACKAGE_NAME");
        alertDialogBuilder.setTitle(bundle.getString("TITLE"));
        alertDialogBuilder.setMessage(bundle.getString("DESCRIPTION"))
                .setCancelable(false);
        if (flag != null && flag.equals("1")) {
            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id="
                                                + packageName)));
                            } catch (final Exception E) {
                                E.printStackTrace();
                            }
                        }
                    });
        }
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Receives ERROR_LANGUAGE_CODE_LIST_EMPTY from onStopRecording and only logs it; listening is
     * not restarted here.
     */
    @Override
    public void onError(int errorCode) {
        Log.e("Main_Run", "onError: " + errorCode);
    }


    /**
     * Shows the busy state while recognition runs. The UI work is posted to the main thread and
     * skipped during a slide or when the screen is hidden.
     */
    @Override
    public void onEndOfSpeech() {
        Log.d(TAG, "EndOfSpeech");
        if (!flag_animationStarted && isActivityOnScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGraphOverlay();
                    showProgressBar();
                    findViewById(R.id.img_bottom).setClickable(false);
                    findViewById(R.id.img_top).setClickable(false);
                }
            });
        }
    }


    /**
     * Reads the bundle built in onComplete: RESULTS_LIST holds one item per recognized language
     * and TOTAL_RESPONSE_COUNT is only logged. The overlay is shown when any output is non-empty,
     * and the result is used only outside slides and while on screen.
     */
    @Override
    public void onResults(Bundle data) {
        Log.d(TAG, "results : " + data);
        ArrayList<SpeechRecognizerResultItem> recognizerResultItems = data.getParcelableArrayList("RESULTS_LIST");
        int totalResponseCount = data.getInt("TOTAL_RESPONSE_COUNT");
        Log.d(TAG, "recognizerResultItems : " + recognizerResultItems);
        Log.d(TAG, "TOTAL_RESPONSE_COUNT : " + totalResponseCount);
        for (int i = 0; i < recognizerResultItems.size(); i++) {
            Log.d(TAG, "recognizerResultItems.get(" + i + ").output: " + recognizerResultItems.get(i).output);
            if (!recognizerResultItems.get(i).output.equals("")) {
                showGraphOverlay();
            }
        }
        if (!flag_animationStarted && isActivityOnScreen) {
            getHighConfidencedResult(recognizerResultItems);
        }
    }


    /**
     * Expects exactly two items, one per language; any other count is logged and nothing follows.
     * The more confident item becomes the source, and the other item's code becomes the target.
     * For example, en at 0.62 "hello" and es at 0.81 "hola" give source es, text "hola" and target
     * en; on a tie the first item wins.
     */
    private void getHighConfidencedResult(ArrayList<SpeechRecognizerResultItem> items) {
        SpeechRecognizerResultItem speechRecognizerResultItem;

        String actualOutput, actualLanguageCode;
        double actualConfidence;
        if (items.size() == 2) {

            speechRecognizerResultItem = items.get(0);
            actualConfidence = speechRecognizerResultItem.confidence;
            actualOutput = speechRecognizerResultItem.output;
            actualLanguageCode = speechRecognizerResultItem.language_code;

            speechRecognizerResultItem = items.get(1);
            double tempConfidence = speechRecognizerResultItem.confidence;
            String tempOutput = speechRecognizerResultItem.output;
            String tempLangugaCode = speechRecognizerResultItem.language_code;

            if (actualConfidence < tempConfidence) {
                actualOutput = tempOutput;
                String temp = actualLanguageCode;
                actualLanguageCode = tempLangugaCode;
                tempLangugaCode = temp;
            }
            // A new TextToSpeech is created per utterance and takes the text, source code and
            // target code. Its callbacks (onTranslated, media start and stop) continue the loop.
            textToSpeech = new TextToSpeech(InterPreterWithAnimation.this);
            textToSpeech.setInterpreterListener(InterPreterWithAnimation.this);
            InputLanguage = actualLanguageCode;
            InputText = actualOutput;
            if (actualOutput.length() > 0) {
                textToSpeech.execute(actualOutput, actualLanguageCode, tempLangugaCode);
                OutPutLanguage = tempLangugaCode;
                showOutputTextView(actualOutput);
                // Cleared so the previous translation is not kept while the new one is pending.
                translatedText = "";
                // Pulses once the flag of the language that was spoken; language one is checked
                // first.
                if (preferenceManager.getLanguageOne().equals(actualLanguageCode)) {
                    startAnimationSingle(findViewById(R.id.img_top));
                } else if (preferenceManager.getLanguageTwo().equals(actualLanguageCode)) {
                    startAnimationSingle(findViewById(R.id.img_bottom));
                }
            } else {
                // Both recognizers returned empty text, so the loop restarts without translating.
                startSpeechListening();
            }

        } else {
            Log.d(TAG, "recognizerResultItems.size()!=2");
        }
    }


    /**
     * Hides the spinner and shows the text with the scale_in animation, raised above other views.
     */
    private void showOutputTextView(String output) {
        hideProgressBar();
        TextView resultTextView = findViewById(R.id.txtview_response);
        resultTextView.setVisibility(View.VISIBLE);
        resultTextView.bringToFront();
        resultTextView.setText(output);
        Animation scaleInAnimation = AnimationUtils.loadAnimation(InterPreterWithAnimation.this, R.anim.scale_in);
        resultTextView.startAnimation(scaleInAnimation);
    }


    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
    }

    private void showGraphOverlay() {
        findViewById(R.id.lay_over_cdrawer).setVisibility(View.VISIBLE);
    }

    private void hideOutputTextView() {
        TextView resultTextView = findViewById(R.id.txtview_response);
        resultTextView.setVisibility(View.GONE);
    }

    /**
     * Looks the spinner up by id rather than using the progressBar field; both refer to the same
     * view.
     */
    private void hideProgressBar() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    private void hideGraphOverlay() {
        findViewById(R.id.lay_over_cdrawer).setVisibility(View.GONE);
    }

    /**
     * Feeds each audio buffer to the visualizer thread, fetched again from the drawer on every
     * call and stored back into mDrawThread.
     */
    @Override
    public void onAmplitudeChanges(short[] buffer) {
        if ((mDrawThread = mdrawer.getThread()) != null) {
            mDrawThread.setBuffer(buffer);
        }
    }

    /**
     * isActivityOnScreen is cleared before the cancels, so onCanceled, reached through
     * cancelSpeechRecognizer, does not restart listening. The no-network dialog is dismissed so it
     * is not left attached to a paused window. The service stops capture and releases its
     * resources, and the visualizer thread is paused.
     */
    @Override
    protected void onPause() {
        if (this.malertDialog != null && this.malertDialog.isShowing()) {
            this.malertDialog.dismiss();
        }
        view.setClickable(false);
        isActivityOnScreen = false;
        if (speechRecognizer != null) {
            speechRecognizer.cancel(true);
        }

        if (textToSpeech != null) {
            textToSpeech.cancel(true);
        }
        if (mService != null) {
            mService.stop();
            mService.releaseResources();
        }
        mDrawThread.setRun(false);
        mDrawThread.SetSleeping(true);

        cancelSpeechRecognizer();

        super.onPause();
    }

    /**
     * Listening is posted to run after onResume returns, and any Throwable from it is only
     * printed. The drawer is restarted on every resume except the first, as controlled by
     * m_bStart.
     */
    @Override
    protected void onResume() {
        isActivityOnScreen = true;
        super.onResume();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startSpeechListening();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        if (!m_bStart) {
            mdrawer.Restart(true);
            mDrawThread.setRun(true);
            mDrawThread.SetSleeping(false);
        } else {
            m_bStart = false;
        }
        checkProductPurchased();
        // When ads are removed, the ad area and the remove-ads drawer item are hidden on every
        // resume.
        if (preferenceManager.isAddRemoved()) {
            preferenceManager.setAddRemoved();
            advtlayout.setVisibility(View.GONE);

            if (preferenceManager.isAddRemoved()) {
                Menu menuNav = navigationView.getMenu();
                MenuItem free = menuNav.findItem(R.id.nav_removeads);
                free.setVisible(false);
            }

        }

    }

    /**
     * Observes the purchase state of the removeads product for as long as this activity is alive;
     * a true value stores the ads-removed preference, which the next resume or listening cycle
     * then applies.
     */
    private void checkProductPurchased() {

        InterPreterInAppRepository.isPurchased("removeads").observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isPurchased) {
                if (isPurchased) {
                    preferenceManager.setAddRemoved();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tears down in reverse of setup: stops recording, releases the service, removes the pause
     * poll, unbinds, unregisters the network receiver, destroys the banner and stops the
     * visualizer thread. System.exit(0) then ends the whole process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRecording();
        if (mService != null) {
            mService.releaseResources();
        }
        stopAllTasks();
        doUnbindService();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        adv.destroy();

        mdrawer.removeCallbacks(mDrawThread);
        mDrawThread.interrupt();

        System.exit(0);  //terminating the whole app
    }

    @Override
    protected void onStart() {
        System.out.println("onstart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Set true once a translation is shown and false when playback stops; only logged.
     */
    boolean Timerflag = false;
    /**
     * Pause poll: the first run comes TASK_STOP_DELAY after startAllTasks, then one run every
     * TASK_STOP_INTERVAL, at 1.0 s, 1.5 s, 2.0 s and so on. It stops recording once the service
     * reports a pause and then no longer reposts. With no network it also calls stopRecording on
     * that pass.
     */
    Runnable mRunnableStop = new Runnable() {

        @Override
        public void run() {
            Log.e(TAG, "Recording Thread");
            if (mService != null) {
                if (mService.isPausing()) { // Stop recording and finish speech
                    Log.i(LOG_TAG, "Speaker finished speaking");
                    stopRecording();
                } else { // Check again after time interval
                    mHandlerStop.postDelayed(this, TASK_STOP_INTERVAL);
                }
                if (!haveNetworkConnection) {
                    stopRecording();
                }
            }
        }
    };


    String translatedText = "";

    /**
     * Keeps the translated text and audio, then waits one second on the main thread before showing
     * the text. It then signals the speech object and saves a history row (source language, target
     * language, translation, source text, "0", audio). isActivityOnScreen is checked again at the
     * end because the user may leave during that second.
     */
    @Override
    public void onTranslated(String syntext, byte[] voice) {
        Log.e(TAG, "Translated text: " + syntext);
        Log.e(TAG, "Timerflag: " + Timerflag);
        this.translatedText = syntext;
        this.voi = voice;
        if (!flag_animationStarted && isActivityOnScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    CountDownTimer timer1 = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            showOutputTextView(syntext);
                            if (isActivityOnScreen) {
                                Log.e("Timer", "Timer finished");
                                textToSpeech.Indicator(true);
                                dbAccess = DBAccess.getInstance(InterPreterWithAnimation.this);
                                dbAccess.insertOrUpdateTrans(InputLanguage, OutPutLanguage, syntext, InputText, "0", voi);
                            }

                            Timerflag = true;
                        }
                    };
                    timer1.start();
                }
            });
        }
    }


    /**
     * Pulses the target-language flag continuously while the translation plays; language one is
     * compared first.
     */
    @Override
    public void onMediaPlayerStarted() {
        Log.d(TAG, "onMediaPlayerStarted");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "OutPutLanguage: " + OutPutLanguage);
                if (preferenceManager.getLanguageOne().equals(OutPutLanguage)) {
                    startAnimationInfinite(findViewById(R.id.img_top));
                } else if (preferenceManager.getLanguageTwo().equals(OutPutLanguage)) {
                    startAnimationInfinite(findViewById(R.id.img_bottom));
                }
            }
        });
    }

    /**
     * Ends one interpreter cycle. It drops the tap shield set by startAnimationSingle, restarts
     * listening when allowed and stops the pulse on the target flag.
     */
    @Override
    public void onMediaPlayerStoped() {
        Timerflag = false;
        Log.d(TAG, "onMediaPlayerStoped");
        view.setClickable(false);
        if (!flag_animationStarted && isActivityOnScreen) {
            startSpeechListening();
        }
        if (preferenceManager.getLanguageOne().equals(OutPutLanguage)) {
            stopAnimationInfinite(findViewById(R.id.img_top));
        } else if (preferenceManager.getLanguageTwo().equals(OutPutLanguage)) {
            stopAnimationInfinite(findViewById(R.id.img_bottom));
        }

    }

    /**
     * Single entry point for each listening cycle. It always schedules performUIUpdate 5 s later.
     * With both languages the same, for example "en" and "en", it only shows the overlay and
     * records nothing. Without a network it hides ads, shows a settings dialog and stops capture.
     * Otherwise it refreshes the language list and starts recording, through a new bind when
     * needed.
     */
    private void startSpeechListening() {
        mdrawer.postDelayed(new Runnable() {
            @Override
            public void run() {
                performUIUpdate();
            }
        }, 5000);
        if (!flag_animationStarted && isActivityOnScreen) {
            if (preferenceManager.getLanguageOne().equals(preferenceManager.getLanguageTwo())) {
                showGraphOverlay();
                hideOutputTextView();
                hideProgressBar();
            } else if (!haveNetworkConnection) {
                advtlayout.setVisibility(View.GONE);
                if (preferenceManager.isAddRemoved()) {
                    Menu menuNav = navigationView.getMenu();
                    MenuItem free = menuNav.findItem(R.id.nav_removeads);
                    free.setVisible(false);
                }

                System.out.println("no network");
                showGraphOverlay();
                hideOutputTextView();
                hideProgressBar();
                mAlertDialogBuilder.setTitle("No Network");
                mAlertDialogBuilder.setMessage("Turn on Wifi or Mobile data");
                mAlertDialogBuilder.setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        Settings.ACTION_SETTINGS));
                            }
                        });
                mAlertDialogBuilder.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                malertDialog = mAlertDialogBuilder.create();
                malertDialog.show();
                cancelListening();
            } else {
                language_codes_list.clear();
                language_codes_list.add(preferenceManager.getLanguageOne());
                language_codes_list.add(preferenceManager.getLanguageTwo());
                hideGraphOverlay();
                findViewById(R.id.img_bottom).setClickable(true);
                findViewById(R.id.img_top).setClickable(true);
                hideOutputTextView();
                hideProgressBar();
                // stoprecording still true means the last recording was never stopped through
                // stopRecording. In that case, or when not bound, the service is bound again and
                // mStartRecording lets onServiceConnected start recording if the service is idle.
                if (!(mIsBound) || stoprecording) {
                    doBindService();
                    mStartRecording = true;
                } else {
                    System.out.println("start again");
                    startRecording();
                }
            }
        }
    }


    @Override
    public void onInterpreterCanceled() {
        System.out.println("onInterpreterCanceled");
    }

    private void startAnimationInfinite(View v) {
        v.startAnimation(animation_shrink_grow_infinite);
    }

    private void stopAnimationInfinite(View v) {
        v.clearAnimation();
    }

    /**
     * Besides the one-time pulse, raises the lay0 view and makes it clickable so it soaks up taps
     * until playback stops.
     */
    private void startAnimationSingle(View v) {
        v.startAnimation(animation_shrink_grow_single);
        (view).bringToFront();
        view.setClickable(true);
    }


    /**
     * Reached from cancelSpeechRecognizer and from the speech library, and restarts listening only
     * while on screen. startSpeechListening applies its own gates as well.
     */
    @Override
    public void onCanceled() {
        Log.e(TAG, "ONCANCELED>>>>");
        if (isActivityOnScreen) {
            startSpeechListening();
        }
    }


    /**
     * Only stores the state; it takes effect at the next startSpeechListening or pause poll.
     */
    @Override
    public void onNetworkChange(Boolean haveNetworkConnection) {
        Log.d("onNetworkChange", "NetWork : " + haveNetworkConnection);
        this.haveNetworkConnection = haveNetworkConnection;
    }

    /**
     * Shows the visualizer when a network is present; this method never hides it.
     */
    public void performUIUpdate() {
        System.out.println("not updated till");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (haveNetworkConnection) {
                    mdrawer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Ads Part
     */

    /*Class for setting AdmobListener*/
    public class AdmobAdListener extends AdListener {
        private Context mContext;
        private static final String TAG = "AdmobAdListener";

        public AdmobAdListener(Context context) {
            this.mContext = context;
        }

        /**
         * Shows the banner area only when ads haven't been removed.
         */
        @Override
        public void onAdLoaded() {
            Log.i(TAG, "onAdLoaded()");
            if (!preferenceManager.isAddRemoved()) {
                advtlayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i(TAG, "onAdLoaded()");
            advtlayout.setVisibility(View.GONE);
            // Code to be executed when an ad request fails.
            if (preferenceManager.isAddRemoved()) {
                Menu menuNav = navigationView.getMenu();
                MenuItem free = menuNav.findItem(R.id.nav_removeads);
                free.setVisible(false);
            }
        }

        @Override
        public void onAdOpened() {
            Log.i(TAG, "onAdOpened()");
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "onAdClosed()");
        }

        @Override
        public void onAdLeftApplication() {
            Log.i(TAG, "onAdLeftApplication()");
        }
    }

    /**
     * Service Part
     */
    void doBindService() {
        // startService makes the service run on its own, not only while bound. mIsBound is set at
        // once, but mService stays null until mConnection receives the binder.
        startService(new Intent(this, RecognizerIntentService.class));
        bindService(new Intent(this, RecognizerIntentService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        Log.i(LOG_TAG, "Service is bound");
    }

    void doUnbindService() {

        // onServiceDisconnected is not called for a normal unbind, so mService is cleared here.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
            mService = null;
            Log.i(LOG_TAG, "Service is UNBOUND");
        }
    }

    void setWaitScreen(boolean set) {

    }

    /**
     * Starts the pause poll only when the service reports RECORDING; every other state leaves
     * things as they are.
     */
    private void setGui() {
        if (mService == null) {
            return;
        }
        switch (mService.getState()) {
            case RECORDING:
                setGuiRecording();
                Log.e(TAG, "Recording tasks started");

                break;
            default:
                break;
        }
    }

    /**
     * True from startRecording until stopRecording runs. It makes stopRecording a no-op when
     * nothing was started and sends startSpeechListening down the rebind path.
     */
    boolean stoprecording = false;

    private void stopRecording() {
        if (mService != null && stoprecording) {
            Log.e(TAG, "Recording Stopped");
            mService.stop();

            stoprecording = false;
        }
    }

    /**
     * Each call queues one more delayed run of mRunnableStop on mHandlerStop; stopAllTasks removes
     * all queued runs.
     */
    private void startAllTasks() {
        // Start a timer to check if the speaker stopped speaking
        mHandlerStop.postDelayed(mRunnableStop, TASK_STOP_DELAY);
    }

    private void stopAllTasks() {
        mHandlerStop.removeCallbacks(mRunnableStop);
    }

    private void setGuiRecording() {
        startAllTasks();
    }

    /**
     * Starts capture with 16000 and resets all per-utterance state: language list, completion
     * count and both result lists. It then installs the listener that runs recognition when the
     * service detects the end of speech. setGui runs last, after the listener is in place.
     */
    private void startRecording() {

        if (mService != null) {
            mService.start(16000);
            Log.e(TAG, "Recording Started");
            stoprecording = true;

            language_codes_list.clear();
            language_codes_list.add(preferenceManager.getLanguageOne());
            language_codes_list.add(preferenceManager.getLanguageTwo());
            ONCOMPLETE_RESPONSE_COUNT = 0;
            arrayList.clear();
            arrayListSpeechRecognizer.clear();
            // onStopRecording stops capture, reports end of speech, then, if still on screen,
            // launches one recognizer per saved language, each reporting to onComplete.
            // onAmplitudeChanges forwards buffers to the visualizer.
            mService.setSpeechRecognitionListener(new RecordingListener() {
                @Override
                public void onStopRecording() {
                    stopRecording();
                    if (speechRecognitionListener != null) {
                        speechRecognitionListener.onEndOfSpeech();
                    }
                    if (isActivityOnScreen) {
                        if (language_codes_list != null) {
                            if (language_codes_list.size() < 1) {
                                speechRecognitionListener.onError(ERROR_LANGUAGE_CODE_LIST_EMPTY);
                            } else {
                                // With languages "en" and "fr", two recognizers run on the same
                                // utterance; the second completion makes the count equal 2 and
                                // triggers onResults.
                                for (int i = 0; i < language_codes_list.size(); i++) {
                                    speechRecognizer = new SpeechRecognizer(InterPreterWithAnimation.this, language_codes_list.get(i));
                                    Log.e(TAG + " language_code_list.get(" + i + ") ", language_codes_list.get(i));
                                    speechRecognizer.setSpeechRecogniserOncompleteListener(InterPreterWithAnimation.this);
                                    arrayListSpeechRecognizer.add(speechRecognizer);
                                    showProgressBar();
                                    findViewById(R.id.img_bottom).setClickable(false);
                                    findViewById(R.id.img_top).setClickable(false);
                                    showGraphOverlay();
                                    speechRecognizer.execute();
                                }
                            }
                        } else {
                            // With no language list, a single recognizer runs without a language
                            // code.
                            speechRecognizer = new SpeechRecognizer(InterPreterWithAnimation.this);
                            speechRecognizer.setSpeechRecogniserOncompleteListener(InterPreterWithAnimation.this);
                            arrayListSpeechRecognizer.add(speechRecognizer);
                            speechRecognizer.execute();
                        }
                    }
                }

                @Override
                public void onAmplitudeChanges(short[] buffer) {
                    if ((mDrawThread = mdrawer.getThread()) != null) {
                        mDrawThread.setBuffer(buffer);
                    }
                }
            });
            setGui();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Every recognizer launched for the current utterance, kept so cancelSpeechRecognizer can stop
     * those still running.
     */
    ArrayList<SpeechRecognizer> arrayListSpeechRecognizer = new ArrayList<>();

    /**
     * Collects one item per recognizer and, once the count equals the number of languages, passes
     * all items to onResults and resets the count. Earlier completions are only logged. With a
     * null language list, the count is reset before bundling, so TOTAL_RESPONSE_COUNT is 0.
     */
    @Override
    public void onComplete(SpeechRecognizerResultItem item) {
        Log.d(TAG, "output : " + item.output);
        Log.d(TAG, "language_code : " + item.language_code);
        Log.d(TAG, "confidence : " + item.confidence);
        ONCOMPLETE_RESPONSE_COUNT++;
        System.out.println("ONCOMPLETE_RESPONSE_COUNT: " + ONCOMPLETE_RESPONSE_COUNT);
        arrayList.add(item);
        if (language_codes_list == null) {
            Log.d(TAG, "Completed single.\t..." + ONCOMPLETE_RESPONSE_COUNT);
            ONCOMPLETE_RESPONSE_COUNT = 0;
            Bundle bundle = new Bundle();
            bundle.putInt("TOTAL_RESPONSE_COUNT", ONCOMPLETE_RESPONSE_COUNT);
            bundle.putParcelableArrayList("RESULTS_LIST", arrayList);
            onResults(bundle);
        } else if (ONCOMPLETE_RESPONSE_COUNT == language_codes_list.size()) {
            Log.d(TAG, "Completed...." + language_codes_list.size() + " : " + ONCOMPLETE_RESPONSE_COUNT);
            Bundle bundle = new Bundle();
            bundle.putInt("TOTAL_RESPONSE_COUNT", ONCOMPLETE_RESPONSE_COUNT);
            bundle.putParcelableArrayList("RESULTS_LIST", arrayList);
            onResults(bundle);
            ONCOMPLETE_RESPONSE_COUNT = 0;
        } else {
            Log.d(TAG, "Not Completed...." + language_codes_list.size() + " : " + ONCOMPLETE_RESPONSE_COUNT);
        }
    }

    public void setSpeechRecognitionListener(SpeechRecognitionListener speechRecognitionListener) {
        this.speechRecognitionListener = speechRecognitionListener;
    }

    /**
     * Cancels every recognizer task still in the RUNNING state. If any was cancelled, the
     * onCanceled call then restarts listening if the screen is still shown.
     */
    public void cancelSpeechRecognizer() {
        if (arrayListSpeechRecognizer.size() > 0) {
            boolean canceled = false;
            for (SpeechRecognizer speechRecognizer : arrayListSpeechRecognizer) {
                // Tasks already finished or not yet started are left alone, and onCanceled fires
                // only when at least one task was actually running.
                if (speechRecognizer.getStatus() == AsyncTask.Status.RUNNING) {
                    speechRecognizer.cancel(true);
                    canceled = true;
                }
            }
            if (canceled) {
                onCanceled();
            }
        }
    }


    /**
     * Stops capture and removes the queued pause poll, and does nothing when not connected.
     * stoprecording is left as it is, so the next startSpeechListening goes through the rebind
     * path.
     */
    public void cancelListening() {
        Log.e("sfagdfa", "cancelListening");
        if (mService != null) {
            mService.stop();
            stopAllTasks();
        }
    }

    /**
     * May arrive off the main thread, so listening is restarted on it.
     */
    @Override
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Capture is stopped before restarting, so the next start begins from a stopped
                // service.
                if (mService != null) {
                    mService.stop();
                }
                Log.e("on eroor", "on error");
                startSpeechListening();
            }
        });
    }


    /**
     * Converts dp to px rounded to nearest; for example, 150 dp at density 2.75 is 412.5, plus 0.5
     * gives 413.
     */
    public int dip(Context context, int pixel) {
        float scale = context.getResources().getDisplayMetrics().density;
        System.out.println("density of htc" + (int) (pixel * scale + 0.5));
        return (int) (pixel * scale + 0.5f);
    }


    /**
     * Requests a banner ad; AdmobAdListener reveals the banner area on success when ads aren't
     * removed.
     */
    private void loadAds() {

        AdRequest adRequest = new AdRequest.Builder().build();
        adv.loadAd(adRequest);
        adv.setAdListener(new AdmobAdListener(this));
        adv.loadAd(adRequest);
    }

    /**
     * Size of the standard banner in pixels for this screen's density.
     */
    private int getAdmobBannerHeight() {
        AdSize adSize = AdSize.BANNER;
        return adSize.getHeightInPixels(this);

    }

    private int getAdmobBannerWidth() {
        AdSize adSize = AdSize.BANNER;
        return adSize.getWidthInPixels(this);
    }

    /**
     * Asks the user to confirm; agreeing starts the purchase of the removeads product. The
     * observer in checkProductPurchased picks up the result.
     */
    public void upGradeToPro() {
        new MaterialDialog.Builder(this)
                .title(R.string.menu_remove_ads)
                .titleColorRes(R.color.blue)
                .titleGravity(GravityEnum.CENTER)
                .content(R.string.pro_content)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        InterPreterInAppRepository.buySku(InterPreterWithAnimation.this, "removeads");
                    }
                })
                .negativeText(R.string.disagree)
                .show();
    }

    /**
     * Sends a plain-text store link for this package straight to startActivity, without a chooser.
     */
    private void shareAppLink() {
        final String appPackageName = getPackageName();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Check out this app at: https://play.google.com/store/apps/details?id=" +
                appPackageName);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * Opens the store app's page for this package in its own document task and keeps it out of
     * history. When no app handles market: links, the web page is opened instead.
     */
    public void openStore() {
        final String appPackageName = getPackageName(); // package name of the app
        Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * hasActivity launches the market search itself; the web address is only set on the intent
     * when that launch throws.
     */
    private void showDeveloperPage() {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://search?q=pub:Example Developer"));
        if (!hasActivity(marketIntent)) {
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
        }
    }

    /**
     * Answers by trying the launch: returns true after starting the intent and false when no
     * activity can handle it, so a true result always means an activity was started.
     */
    public boolean hasActivity(final Intent intent) {
        try {
            this.startActivity(intent);
            return true;
        } catch (final ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks for the Play Store among the handlers of the market: link and targets it explicitly.
     * When no such handler exists, the store web page is opened instead.
     */
    public static void openAppRating(Context context) {
        String appId = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            context.startActivity(webIntent);
        }
    }

    public void click(View view) {
    }
}
