/*
 * Shows the saved translation history in a list, lets the user replay an entry's stored audio,
 * copy, share or delete entries, and places ads on the screen unless the user has removed them.
 * onCreate builds the list and adapter around the shared translateddbitems list and starts
 * HistoryLoader. HistoryLoader reads the stored rows off the main thread, then refills that same
 * list and notifies the adapter. When ads are enabled, banner views are inserted every
 * ITEMS_PER_AD positions and loaded one after another. A row tap goes through listClicked, which
 * blocks further taps until messageHandler resets the flag on the main thread.
 */
package com.zenvilio.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zenvilio.adaptors.NativeRecyclerAdapter;
import com.zenvilio.adaptors.OnClickListener;
import com.zenvilio.persistence.DBAccess;
import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.utils.ProgressDialog;
import com.zenvilio.utils.TransList;
import com.zenvilio.utils.Utils;
import com.calbeza.texttospeech.TextToSpeech;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Spacing used both when inserting banner views and when walking them in loadBannerAd. The
     * walk throws if a visited index does not hold an AdView, so both places must use this same
     * stride. The value is also passed to the adapter.
     */
    public static final int ITEMS_PER_AD = 5;
    public static final String TAG = "HistoryActivity";

    public RecyclerView list;
    public Utils utils;
    NativeRecyclerAdapter adapter;
    /**
     * progressDiag is created in HistoryLoader.onPreExecute and reused by listClicked and
     * messageHandler.
     */
    ProgressDialog progressDiag,progressDiag1;
    TextToSpeech textToSpeech;
    TransList transList;
    private Toolbar mToolbar;
    private DBAccess dbAccess;
    RelativeLayout advtlayout;
    private AdView adv;
    private PreferenceManager preferenceManager;
    private String[] languages;
    private String[] languagecode,lang_transliterate,langWithSpeech;
    /**
     * Set by listClicked and cleared by messageHandler, so a second tap is ignored while one is
     * still being handled.
     */
    private boolean listClicked = false;
    private boolean isPlaying = false;
    boolean isOffline=false;
    private RelativeLayout   nativeAdLayout;
    private LinearLayout ll_tem_native_ads;
    private AdLoader adLoader;
    private TemplateView templateView;


    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";


    /**
     * Created with the activity and released in onDestroy. listClicked stops and resets it if it
     * is playing, and clearAll resets it.
     */
    MediaPlayer mp=new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);

        mToolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);
        preferenceManager = new PreferenceManager(HistoryActivity.this);
        adv = findViewById(R.id.adView);
        advtlayout = findViewById(R.id.adv_rlv);
        templateView = findViewById(R.id.template_native_adView);
        nativeAdLayout = findViewById(R.id.nativeAdLayout);
        ll_tem_native_ads = findViewById(R.id.ll_tem_native_ads);
        // The native ad container stays hidden until an ad is actually delivered to the loader
        // callback.
        ll_tem_native_ads.setVisibility(View.GONE);

        // With reverseLayout on, position 0 is laid out at the bottom and later items stack
        // upward. The loader's scroll to position 0 relies on this to bring that row into view.
        LinearLayoutManager llmgr = new LinearLayoutManager(getApplicationContext());
        llmgr.setStackFromEnd(true);
        llmgr.setReverseLayout(true);
        list.setLayoutManager(llmgr);
        list.setItemAnimator(new DefaultItemAnimator());
        // Lets rows open the context menu handled in onContextItemSelected, which asks the adapter
        // for the pressed position.
        registerForContextMenu(list);
        utils = new Utils();
        textToSpeech=new TextToSpeech(this);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        isOffline = !utils.isInternetAvailable(HistoryActivity.this);
        languages = getResources().getStringArray(R.array.language_name);
        languagecode = getResources().getStringArray(R.array.language_code);
        langWithSpeech = getResources().getStringArray(R.array.language_code);
        // The loader starts before the adapter exists. onPostExecute runs later on the main
        // thread, after onCreate returns, and fills translateddbitems, the same list object that
        // is handed to the adapter below.
        new HistoryLoader().execute();
        adapter = new NativeRecyclerAdapter(this, translateddbitems, ITEMS_PER_AD, languages, languagecode, langWithSpeech, false, true);

        // The same preference also decides, in the loader, whether banner views are inserted into
        // the list.
        if (preferenceManager.isAddRemoved()) {
            adapter.setShowAds(false);
        }

        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v, int position) {
                HistoryActivity.this.listClicked(position);
            }
        });

        if (preferenceManager.isAddRemoved()){
            nativeAdLayout.setVisibility(View.GONE);
        }
        else{
            nativeAdLayout.setVisibility(View.VISIBLE);
            loadTemplateNativeAds();
        }
    }


    /**
     * Initialises the ads SDK, then builds a native-ad loader whose callback reveals the hidden
     * container and binds the ad to the template. The loader is kept in adLoader so
     * refreshNativeAds can reuse it.
     */
    public void loadTemplateNativeAds() {
        MobileAds.initialize(this);
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));

        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                ll_tem_native_ads.setVisibility(View.VISIBLE);
                templateView.setNativeAd(unifiedNativeAd);

            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a native ad immediately and then every 10000 ms, switching to the UI thread for
     * each request. It depends on adLoader having been built by loadTemplateNativeAds first.
     */
    private void refreshNativeAds() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }, 0, 10000);
    }



    /**
     * Listener for the layout's banner adv, attached in loadAds. On success it reveals the banner
     * container only when ads have not been removed, and on failure it hides the container.
     */
    public class AdmobAdListener extends com.google.android.gms.ads.AdListener {
        private static final String TAG = "AdmobAdListener";
        private Context mContext;


        public AdmobAdListener(Context context) {
            super();
            this.mContext = context;
        }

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
     * Holds TransList rows and, when ads are on, AdView objects mixed in. As a field initialiser
     * it exists before onCreate runs, so passing it to the adapter there is valid.
     */
    ArrayList<Object> translateddbitems = new ArrayList<Object>();


    /**
     * Handles one tap at a time: it disables the list, shows the progress dialog if one exists,
     * stops and resets a playing MediaPlayer, then plays the tapped entry through getListData. The
     * empty message queued afterwards is processed by messageHandler only after this call returns,
     * and that is what releases the lock.
     */
    public void listClicked(int position) {
        if (!listClicked) {
            list.setEnabled(false);
            listClicked = true;

            if (progressDiag != null) {
                progressDiag.show();
            }

            isPlaying = mp.isPlaying();
            Log.d("hello", "listClicked: " + "isplaying" + isPlaying);
            if (isPlaying) {
                mp.stop();
                mp.reset();
            }
            transList = adapter.getItem(position);

            if (transList != null) {
                getListData();
                messageHandler.sendEmptyMessage(0);
            }

        }
    }


    /**
     * Message 0 ends tap handling: it dismisses the dialog, sets the list background to fully
     * transparent (alpha 0), refreshes the rows and re-enables taps.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message item) {
            if (item.what == 0) {
                progressDiag.dismiss();
                list.setBackgroundColor(Color.argb(0, 221, 236, 255));
                notifyItemsChanged();
                list.setEnabled(true);
                listClicked = false;
            }
        }
    };


    public void notifyItemsChanged() {
        if (adapter != null)
            adapter.notifyItemsChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // action_settings is consumed without doing anything, home closes the screen, and
        // clear-all asks for confirmation first.
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                finish();
                break;
            case R.id.action_clear_all:
                clearAll();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the list is empty, and ad views count toward that size. On confirmation it
     * calls deleteTransData with argument 0, empties the in-memory list and resets the player. The
     * dialog is not cancelable, so the user must pick one of the two buttons.
     */
    public void clearAll() {
        if (translateddbitems.size() > 0) {

            AlertDialog.Builder ab = new AlertDialog.Builder(HistoryActivity.this);
            ab.setCancelable(false);
            ab.setTitle(R.string.datadelete);
            ab.setInverseBackgroundForced(true);
            // ok button
            ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    dbAccess = DBAccess.getInstance(HistoryActivity.this);
                    dbAccess.deleteTransData(0);
                    translateddbitems.clear();

                    notifyItemsChanged();
                    if(mp!=null)
                        mp.reset();
                }
            });


            // cancel button
            ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            ab.create().show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player that was created with the activity, so it cannot be used after this
        // point.
        mp.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    /**
     * onPreExecute makes sure a progress dialog is showing, doInBackground reads the database, and
     * onPostExecute moves the rows into translateddbitems on the main thread.
     */
    public class HistoryLoader extends AsyncTask<Void, Void, ArrayList<TransList>> {
        @Override
        protected void onPreExecute() {

            if (utils.isInternetAvailable(HistoryActivity.this)) {
                if(progressDiag1!=null)
                    progressDiag1.dismiss();
            }

            // A new dialog is created only when none is showing, so back-to-back loads, such as
            // one after a delete, do not stack dialogs.
            if (progressDiag == null || !progressDiag.isShowing()) {
                progressDiag = ProgressDialog.newInstance(HistoryActivity.this);
                progressDiag.show();
            }
            super.onPreExecute();
        }


        @Override
        protected ArrayList<TransList> doInBackground(Void... params) {
            return getTanslatedHistoryItems();
        }

        @Override
        protected void onPostExecute(ArrayList<TransList> transLists) {
            super.onPostExecute(transLists);
            // An empty or null result leaves translateddbitems as it was.
            if (transLists != null && transLists.size() > 0) {
                translateddbitems.clear();
                translateddbitems.addAll(transLists);
                if (adapter != null) {
                    // Banner views are inserted only after the history rows are in place, so their
                    // positions are counted over the history entries.
                    if (!preferenceManager.isAddRemoved()) {
                        addBannerAds();
                        loadBannerAds();
                    }
                    notifyItemsChanged();
                    // The 300 ms delay gives the RecyclerView time to lay out the refreshed rows
                    // before it jumps to position 0.
                    list.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            list.scrollToPosition(0);
                        }
                    }, 300);
                }
            }

            // An exception from dismissing is only printed, so the scroll below still runs.
            try {
                if (progressDiag != null)
                    progressDiag.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (list!=null)
                list.smoothScrollToPosition(0);

        }
    }


    /**
     * Reads each row of the getTransData cursor into a TransList, mapping columns 0 to 7 by
     * position: an int, five strings, a blob and an int. A row whose read throws is printed and
     * skipped, and the loop continues. The cursor and database are closed before returning, and a
     * null or empty cursor yields an empty list. This runs on the loader's background thread.
     */
    public ArrayList<TransList> getTanslatedHistoryItems() {
        dbAccess = DBAccess.getInstance(this);
        ArrayList<TransList> transLists = new ArrayList<>();
        Cursor cursor = dbAccess.getTransData();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    try {
                        TransList transList = new TransList(cursor.getInt(0),
                                cursor.getString(1),
                                cursor.getString(2),
                                cursor.getString(3),
                                cursor.getString(4),
                                cursor.getString(5),
                                cursor.getBlob(6),
                                cursor.getInt(7));
                        transLists.add(transList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        dbAccess.closeDatabase();
        return transLists;
    }


    /**
     * The position is read once from the adapter before the switch, so all three actions use the
     * same entry. Delete removes the row by its id, clears the list, starts a fresh HistoryLoader
     * and builds a new adapter over the same list, keeping the old click listener and ad setting.
     * Copy and send both use the entry's text_to.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = adapter.getContextMenuPosition();
        TransList transList = adapter.getItem(position);
        switch (item.getItemId()) {
            case R.id.context_menu_item_delete:
                try {
                    dbAccess = DBAccess.getInstance(this);
                    dbAccess.deleteTransData(transList.id);
                    dbAccess.closeDatabase();
                    transList = adapter.getItem(position);
                    translateddbitems.clear();
                    new HistoryLoader().execute();
                    OnClickListener rowClickListener = adapter.getOnClickListener();
                    adapter = new NativeRecyclerAdapter(HistoryActivity.this, translateddbitems, ITEMS_PER_AD, languages, languagecode, langWithSpeech, false, true);
                    adapter.setOnClickListener(rowClickListener);
                    adapter.setShowAds(!preferenceManager.isAddRemoved());
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.context_menu_item_copy:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(transList.text_to);
                break;
            case R.id.context_menu_item_send:
                ShareCompat.IntentBuilder.from(HistoryActivity.this).setText(transList.text_to).setType("text/plain").startChooser();
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Plays the entry's stored audio bytes only when there are some and the text-to-speech
     * helper's playingflag is false. Any exception is logged so tap handling still reaches
     * messageHandler.
     */
    private void getListData() {
        try {
            list.setEnabled(false);
            if (transList.filetype != null && transList.filetype.length > 0 && !textToSpeech.playingflag) {
                textToSpeech.voicePlayHistory(transList.filetype);
            }

        } catch (Exception e) {
            Log.d("Exception","Error occured while getting the data ",e);
        }
    }


    /**
     * Attaches AdmobAdListener to the layout's banner adv, so the load result controls whether
     * advtlayout is visible.
     */
    private void loadAds() {

        AdRequest adRequest = new AdRequest.Builder().build();

        adv.loadAd(adRequest);
        adv.setAdListener(new AdmobAdListener(HistoryActivity.this));
        adv.loadAd(adRequest);
    }


    /**
     * Inserts a SMART_BANNER view at indexes 0, 5, 10 and so on. The bound i <= size is re-checked
     * after each insert, so it counts the growing list. With 5 history rows, inserting at 0 makes
     * the size 6, inserting at 5 makes it 7, and 10 > 7 stops the loop, leaving ads at 0 and 5
     * with four entries between them. With 3 rows, only the ad at 0 is added.
     */
    private void addBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = 0; i <= translateddbitems.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AD_UNIT_ID);
            translateddbitems.add(i, adView);
        }
    }

    private void loadBannerAds() {
        // Load the first ad in the items list.
        loadBannerAd(0);
    }

    /**
     * Loads banners one at a time: each ad's listener starts the next load ITEMS_PER_AD positions
     * later, on success or failure. The chain ends once the index reaches the end of the list. It
     * begins at 0 from loadBannerAds and throws ClassCastException if a visited slot does not hold
     * an AdView.
     */
    private void loadBannerAd(final int index) {

        if (index >= translateddbitems.size()) {
            return;
        }

        Object item = translateddbitems.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
