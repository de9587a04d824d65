/*
 * Backs a RecyclerView that lists translation entries mixed with banner ads, built from a list
 * holding both TransList and AdView objects. The constructor keeps the caller's list and copies it
 * into adapterItems, which is the only list the RecyclerView reads. notifyItemsChanged recopies
 * that list, refreshes bubble colors and network state, then redraws every row. getItemViewType
 * picks one of four text layouts or the banner type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in language names, flags, speaker icons and fonts, or hosts
 * the AdView. Taps go to the registered OnClickListener, and long presses record the row for the
 * host's context menu.
 */
package com.zenvilio.adaptors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.zenvilio.utils.TransList;
import com.zenvilio.views.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEMS_PER_AD = 4;
    /**
     * The caller's own list, not a copy; edits to it reach the screen only after
     * notifyItemsChanged recopies it into adapterItems.
     */
    private List<Object> transItems = new ArrayList<>();
    /**
     * The snapshot that every position-based method reads, holding TransList entries and AdView
     * objects side by side.
     */
    private List<Object> adapterItems = new ArrayList<>();
    private Context mContext;

    /*
     * Holds the container in which a banner {@link AdView} is shown.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row that was last long-pressed, for the host to read when a context menu item is chosen; it
     * stays at 0 until the first long press.
     */
    public int getContextMenuPosition() {
        return contextMenuPosition;
    }

    public void setContextMenuPosition(int contextMenuPosition) {
        this.contextMenuPosition = contextMenuPosition;
    }

    private int contextMenuPosition = 0;

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnCreateContextMenuListener{

        TextView transfromText, transtoText;
        TextView translang_title, translang_to_title;
        ImageView speakerLeft,speakerRight;
        ImageView leftFlag, rightFlag;

        ViewHolder(View itemView) {
            super(itemView);

            transfromText =  itemView.findViewById(R.id.trans_fromtext);
            transtoText =  itemView.findViewById(R.id.trans_totext);

            translang_title = itemView.findViewById(R.id.translang_title);
            translang_to_title = itemView.findViewById(R.id.translang_to_title);

            speakerLeft = itemView.findViewById(R.id.speakerLeft);
            speakerRight = itemView.findViewById(R.id.speakerRight);

            leftFlag = itemView.findViewById(R.id.leftFlag);
            rightFlag = itemView.findViewById(R.id.rightFlag);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards to the registered listener, so setOnClickListener must be called before
            // rows can be tapped, or this throws NullPointerException.
            listener.onClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Records the row before the context menu is built; returning false leaves the long
            // press unconsumed, so the view goes on to show that menu.
            setContextMenuPosition(getAdapterPosition());
            return false;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The item ids are the R.id constants the host matches on; the titles are fixed
            // English strings.
            menu.add(Menu.NONE, R.id.context_menu_item_copy, Menu.NONE, "Copy");
            menu.add(Menu.NONE, R.id.context_menu_item_delete, Menu.NONE, "Delete");
            menu.add(Menu.NONE, R.id.context_menu_item_send, Menu.NONE, "Send");
        }
    }

    private boolean showFlags;
    /**
     * Spacing used in the modulo check in getItemViewType; a value of 0 throws ArithmeticException
     * there once a network has been seen and ads are on.
     */
    private int itemsPerAd;
    private boolean showAds = true;

    // The view type for the banner ad.
    private static final int BANNER_AD_VIEW_TYPE = 2;
    /**
     * Text-layout view types; together with BANNER_AD_VIEW_TYPE all five values differ, which the
     * switch in onCreateViewHolder relies on.
     */
    public final int USER_INPUT_RESPONSE_SMALL=0;
    public final int USER_INPUT_SMALL_RESPONSE_LARGE=100;
    public final int USER_INPUT_LARGE_RESPONSE_SMALL=1;
    public final int USER_INPUT_RESPONSE_LARGE=101;

    /**
     * Refreshed only by notifyItemsChanged, so it stays false until that method is first called.
     */
    private boolean hasInterNet = false;

    private OnClickListener listener;

    public String[] lnames;
    public String[] lcodes;
    public String[] lang_withoutspeech;

    public boolean isDarkTheme = false;

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public NativeRecyclerAdapter(Context context, List<Object> items, int itemsPerAd, String[] lnames, String[] lcodes, String[] lang_withoutspeech, boolean isDarkTheme, boolean showFlags) {

        this.mContext = context;
        this.itemsPerAd = itemsPerAd;
        // Keeps the reference, while adapterItems gets its own copy of the entries on the next
        // line.
        this.transItems = items;
        this.adapterItems.addAll(transItems);
        this.lnames = lnames;
        this.lcodes = lcodes;
        this.lang_withoutspeech = lang_withoutspeech;
        this.isDarkTheme = isDarkTheme;
        this.showFlags = showFlags;

        loadBubbleDrawables();
    }

    public void setShowFlags(boolean showFlags) {
        this.showFlags = showFlags;
    }

    /**
     * Bubble tint colors, loaded only below Android P and read only below Lollipop, the older of
     * the two versions, so they are always set when read.
     */
    int fromColor, toColor;
    int orginal_text_res = R.drawable.orginal_text;
    int translated_text_res = R.drawable.translated_text;

    private void loadBubbleDrawables() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            final Resources resources = mContext.getResources();
            fromColor = resources.getColor(R.color.material_blue_500);
            toColor = resources.getColor(R.color.white);
        }
    }

    /**
     * Tints a nine-patch bubble with SRC_IN, which keeps the drawable's alpha shape and replaces
     * its colors with tintColor; the resource must be a nine-patch, or the cast throws
     * ClassCastException.
     */
    static Drawable tint9PatchDrawableFrame(Context cxt, int drawable, int tintColor) {
        NinePatchDrawable np = (NinePatchDrawable) getDrawable(cxt, drawable);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        np.setColorFilter(filter);
        return np;
    }

    /**
     * On P and later this uses Context.getDrawable; earlier versions go through ResourcesCompat
     * with no theme.
     */
    static Drawable getDrawable(Context cxt, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return cxt.getDrawable(id);
        } else {
            return ResourcesCompat.getDrawable(cxt.getResources(), id, null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        final LayoutInflater from = LayoutInflater.from(parent.getContext());

        // Types 0, 1, 100 and 101 get their text layouts; BANNER_AD_VIEW_TYPE and any unknown type
        // fall through to the ad container.
        switch (viewType) {
            case USER_INPUT_RESPONSE_SMALL:
                view = LayoutInflater.from(mContext).inflate(R.layout.user_input_response_small, null);
                return new ViewHolder(view);
            case USER_INPUT_LARGE_RESPONSE_SMALL:
                view = LayoutInflater.from(mContext).inflate(R.layout.user_input_large_response_small, null);
                return new ViewHolder(view);
            case USER_INPUT_SMALL_RESPONSE_LARGE:
                view = LayoutInflater.from(mContext).inflate(R.layout.user_input_small_response_large, null);
                return new ViewHolder(view);
            case USER_INPUT_RESPONSE_LARGE:
                view = LayoutInflater.from(mContext).inflate(R.layout.user_input_response_large, null);
                return new ViewHolder(view);
            case BANNER_AD_VIEW_TYPE:
            default:
                // Inflated against the parent without attaching it, so the RecyclerView adds the
                // view itself.
                view = from.inflate(R.layout.banner_ad_container, parent, false);

                return new AdViewHolder(view);
        }
    }


    /**
     * Call after changing the caller's list: it rereads colors and network state, rebuilds the
     * snapshot from that list, and redraws every row, since no finer change is reported.
     */
    public void notifyItemsChanged(){
        loadBubbleDrawables();
        hasInterNet=hasNetworkConnection(mContext);
        this.adapterItems.clear();
        this.adapterItems.addAll(transItems);
        notifyDataSetChanged();
    }

    /**
     * Maps both Chinese codes to the zh drawable and pt-PT to pt, and uses any other code as the
     * drawable name; for example, zh-TW resolves to zh, and a name with no matching drawable gives
     * 0 from getIdentifier.
     */
    private int[] getFlagResources(String lang_code_from, String lang_code_to) {
        Resources res = mContext.getResources();
        String mPackageName = mContext.getPackageName();

        int res_from, res_to;
        if (lang_code_from.equals("zh-CN") || lang_code_from.equals("zh-TW")) {
            res_from = res.getIdentifier("zh", "drawable", mPackageName);
        } else if (lang_code_from.equals("pt-PT")) {
            res_from = res.getIdentifier("pt", "drawable", mPackageName);
        } else {
            res_from = res.getIdentifier(lang_code_from, "drawable", mPackageName);
        }

        if (lang_code_to.equals("zh-CN") || lang_code_to.equals("zh-TW")) {
            res_to = res.getIdentifier("zh", "drawable", mPackageName);
        } else if (lang_code_to.equals("pt-PT")) {
            res_to = res.getIdentifier("pt", "drawable", mPackageName);
        } else {
            res_to = res.getIdentifier(lang_code_to, "drawable", mPackageName);
        }

        return new int[]{res_from, res_to};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewholder = (ViewHolder) holder;

            TransList transItems = (TransList) adapterItems.get(position);
            // lcodes and lnames are parallel arrays; a code missing from lcodes yields -1, and the
            // lnames lookups below then throw ArrayIndexOutOfBoundsException.
            int index_from = Arrays.asList(lcodes).indexOf(transItems.lang_from);
            int index_to = Arrays.asList(lcodes).indexOf(transItems.lang_to);

            boolean isLeftWithoutSpeech = Arrays.asList(lang_withoutspeech).contains(transItems.lang_from);
            boolean isRightWithoutSpeech = Arrays.asList(lang_withoutspeech).contains(transItems.lang_to);

            // Both branches set visibility because holders are recycled, and a shown or hidden
            // state would otherwise carry over from an earlier row.
            if (showFlags) {
                viewholder.leftFlag.setVisibility(View.VISIBLE);
                viewholder.rightFlag.setVisibility(View.VISIBLE);

                int[] flagResources = getFlagResources(transItems.lang_from, transItems.lang_to);

                Glide.with(mContext).load(flagResources[0]).centerCrop().crossFade().into(viewholder.leftFlag);
                Glide.with(mContext).load(flagResources[1]).centerCrop().crossFade().into(viewholder.rightFlag);
            } else {
                viewholder.leftFlag.setVisibility(View.GONE);
                viewholder.rightFlag.setVisibility(View.GONE);
            }

            // Languages listed in lang_withoutspeech get the muted speaker icon, and the others
            // get the active one.
            if (isLeftWithoutSpeech) {
                viewholder.speakerLeft.setImageResource(R.drawable.speaker_off);
            } else {
                viewholder.speakerLeft.setImageResource(R.drawable.speaker_on);
            }

            viewholder.translang_title.setText(lnames[index_from]);
            viewholder.translang_to_title.setText(lnames[index_to]);

            if (isRightWithoutSpeech) {
                viewholder.speakerRight.setImageResource(R.drawable.speaker_off);
            }else
            {
                viewholder.speakerRight.setImageResource(R.drawable.speaker_on);
            }



            // Hindi and Urdu use bundled asset fonts, loaded from assets on every bind; other
            // languages reset to Typeface.DEFAULT, so a recycled row does not keep an earlier
            // special font.
            if(transItems.lang_from.equals("hi")) {
                Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"MANGAL.TTF");
                viewholder.transfromText.setTypeface(tf);
                viewholder.transfromText.setText(transItems.text_from);
            }
            else if(transItems.lang_from.equals("ur")) {
                Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"Urdu-AlKatib1.TTF");
                viewholder.transfromText.setTypeface(tf);
                viewholder.transfromText.setText(transItems.text_from);
            }
            else {
                viewholder.transfromText.setTypeface(Typeface.DEFAULT);
                viewholder.transfromText.setText(transItems.text_from);
            }

            if(transItems.lang_to.equals("hi")) {
                Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"MANGAL.TTF");
                viewholder.transtoText.setTypeface(tf);
                viewholder.transtoText.setText(transItems.text_to);
            }
            else if(transItems.lang_to.equals("ur")) {
                Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"Urdu-AlKatib1.TTF");
                viewholder.transtoText.setTypeface(tf);
                viewholder.transtoText.setText(transItems.text_to);
            }
            else {
                viewholder.transtoText.setTypeface(Typeface.DEFAULT);
                viewholder.transtoText.setText(transItems.text_to);
            }

            // Below Lollipop the bubble backgrounds are tinted in code with the colors read by
            // loadBubbleDrawables.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                viewholder.transfromText.setBackgroundDrawable(tint9PatchDrawableFrame(mContext, orginal_text_res, fromColor));
                viewholder.transtoText.setBackgroundDrawable(tint9PatchDrawableFrame(mContext, translated_text_res, toColor));


            }

        } else if (holder instanceof NativeRecyclerAdapter.AdViewHolder) {
            AdViewHolder bannerHolder = (AdViewHolder) holder;
            // The holder type came from getItemViewType for this same position, so the item here
            // must be an AdView.
            AdView ad = (AdView) adapterItems.get(position);

            ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            // An AdView can only have one parent, so detach it before reusing it here.
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }

            // Add the AdView to the view hierarchy.
            adCardView.addView(ad);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With ads shown, position 0 always gets the banner type, so adapterItems must hold an
        // AdView there. Past position 0, every branch resolves the same way: a TransList gets its
        // text-length type and anything else gets the banner type.
        if(showAds) {
            if (position == 0) {
                return BANNER_AD_VIEW_TYPE;
            }
            if(hasInterNet) {
                if (position % itemsPerAd == 0) {
                    if (adapterItems.get(position) instanceof TransList) {
                        TransList transItems = (TransList) adapterItems.get(position);
                        return getItemType(transItems);
                    }else{
                        return BANNER_AD_VIEW_TYPE;
                    }
                } else {
                    if (adapterItems.get(position) instanceof TransList) {
                        TransList transItems = (TransList) adapterItems.get(position);
                        return getItemType(transItems);
                    }else{
                        return BANNER_AD_VIEW_TYPE;
                    }
                }
            }else{
                if (adapterItems.get(position) instanceof TransList) {
                    TransList transItems = (TransList) adapterItems.get(position);
                    return getItemType(transItems);
                }else{
                    return BANNER_AD_VIEW_TYPE;
                }
            }
        }
        else{
            // Without ads every entry is cast to TransList, so an AdView left in the list throws
            // ClassCastException.
            TransList transItems = (TransList) adapterItems.get(position);
            return getItemType(transItems);
        }
    }

    /**
     * Picks a layout by whether each text exceeds 10 characters. Lengths 5 and 12 give
     * USER_INPUT_SMALL_RESPONSE_LARGE, 11 and 10 give USER_INPUT_LARGE_RESPONSE_SMALL, 11 and 11
     * give USER_INPUT_RESPONSE_LARGE, and 10 and 10 stay USER_INPUT_RESPONSE_SMALL.
     */
    private int getItemType(TransList transItems) {
        if (transItems.text_from.length() > 10 || transItems.text_to.length() > 10) {
            if (transItems.text_from.length() <= 10 && transItems.text_to.length() >= 10) {
                return USER_INPUT_SMALL_RESPONSE_LARGE;
            } else if (transItems.text_from.length() >= 10 && transItems.text_to.length() <= 10) {
                return USER_INPUT_LARGE_RESPONSE_SMALL;
            } else {
                return USER_INPUT_RESPONSE_LARGE;
            }
        } else {
            return USER_INPUT_RESPONSE_SMALL;
        }
    }

    /**
     * Returns the number of items that have been added.
     */
    @Override
    public int getItemCount() {
        // Counts the snapshot, ads included, not the caller's list.
        return adapterItems.size();
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    /**
     * Returns null outside 0 to size minus 1; an in-range position holding an AdView fails the
     * cast with ClassCastException.
     */
    public TransList getItem(int pos) {
        if (pos < adapterItems.size() && pos >= 0) {
            return (TransList) adapterItems.get(pos);
        }
        return null;
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean hasNetworkConnection(Context activity) {

        ConnectivityManager connManager = (ConnectivityManager)activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();

        return  (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

}
