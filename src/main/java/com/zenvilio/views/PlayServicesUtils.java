/*
 * Checks whether Google Play services is usable and, when it is missing or outdated, shows a
 * custom dialog. The dialog's confirm button opens the Play services store listing.
 * checkGooglePlaySevices returns true only for SUCCESS. Of the failure codes, only SERVICE_MISSING
 * and SERVICE_VERSION_UPDATE_REQUIRED show the dialog. The store link first tries a market: URI,
 * checked with isIntentAvailable, and when allowed falls back to a web URL built by openInBrowser.
 */
package com.zenvilio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;

public class PlayServicesUtils {
    public static boolean checkGooglePlaySevices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            switch (resultCode) {
                case ConnectionResult.SERVICE_MISSING:
                    showErrorDialog(activity, activity.getString(R.string.install_play_services), activity.getString(R.string.install_services_title), activity.getString(R.string.install), activity.getString(R.string.cancel));
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    showErrorDialog(activity, activity.getString(R.string.update_play_services), activity.getString(R.string.update_dialog_head), activity.getString(R.string.update), activity.getString(R.string.cancel));
                    break;
                // Other failure codes, such as SERVICE_DISABLED, still return false but show
                // nothing.
                default:
                    break;
            }
            return false;
        }
        return true;
    }

    public static void showErrorDialog(final Activity activity, final String message, final String title, final String btnText1, final String btnText2) {
        // The dialog is built inside runOnUiThread, so this method can be called from a background
        // thread.
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window background lets the alert_holo layout draw its own
                        // frame, while the 0.5 dim with FLAG_DIM_BEHIND darkens the activity
                        // behind it.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                Color.TRANSPARENT));
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.dimAmount = 0.5f;
                        dialog.getWindow().setAttributes(lp);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.setContentView(R.layout.alert_holo);
                        TextView dialogTitle = dialog.findViewById(R.id.alertTitle);
                        dialogTitle.setText(title);
                        ((TextView) dialog.findViewById(R.id.message)).setText(message);
                        Button okButton = dialog.findViewById(R.id.okButton);
                        okButton.setText(btnText1);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Launches the store intent first, then closes the dialog.
                                getGooglePlayServices(activity);
                                dialog.dismiss();
                            }
                        });
                        Button cancelButton = dialog.findViewById(R.id.cancelButton);
                        cancelButton.setText(btnText2);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }
                });
    }

    public static void getGooglePlayServices(Activity activity) {
        // The Play services package id comes from the play_service_id string resource, and passing
        // true allows the browser fallback.
        String playServicesId = activity.getString(R.string.play_service_id);
        activity.startActivity(playStoreIntent(activity, playServicesId, true));
    }

    /**
     * When allowOutside is false, the market intent is returned even when no activity resolves it.
     */
    public static Intent playStoreIntent(Activity activity, String appId, boolean allowOutside) {
        Intent inAppPlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        if (isIntentAvailable(activity, inAppPlayIntent)) {
            return inAppPlayIntent;
        }

        // Fall back to the web store when no Play Store app can handle the intent
        if (allowOutside)
            return openInBrowser("https://play.google.com/store/apps/details?id=" + appId);

        return inAppPlayIntent;
    }

    public static boolean isIntentAvailable(Activity activity, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which implicit
        // startActivity calls require.
        List<ResolveInfo> resolved = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved.size() == 0)
            return false;
        return true;
    }

    public static Intent openInBrowser(String url) {
        if (!isTextEmpty(url) && !url.contains("://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static boolean isTextEmpty(String text) {
        // Whitespace-only text such as "  " counts as empty, because it is trimmed before the
        // comparison.
        return text == null || text.trim().equals("");
    }

}
