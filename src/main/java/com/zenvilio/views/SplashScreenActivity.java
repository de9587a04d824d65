/*
 * Shows the splash screen and keeps the user there until the microphone and storage permissions
 * are granted, then opens the next screen after a two-second timer. onCreate checks the
 * permissions and either calls startInterpreter or requests them. A denial leads to a custom
 * dialog whose settings button opens this app's settings page, and onActivityResult rechecks the
 * permissions on return. startInterpreter only builds the timer and the target intent. onResume
 * starts the timer and onPause cancels it, so the countdown runs only while the screen is visible.
 * onPause also hides any dialogs that are showing, and onResume shows them again.
 */
package com.zenvilio.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zenvilio.persistence.PreferenceManager;
import com.sparklingapps.utilities.UtilitiesBaseActivity;
import com.sparklingapps.utilities.Utils.PermissionUtils;

import java.util.Iterator;
import java.util.Vector;

public class SplashScreenActivity extends UtilitiesBaseActivity {


    /**
     * Null until startInterpreter runs. onResume restarts it, so each return to the screen begins
     * a full two seconds again.
     */
    CountDownTimer cTimer;
    private static final String TAG = "SplashScreenActivity";
    /**
     * Holds every dialog built by showDialogAlertDialog for closeDialogs to check; entries are
     * never removed.
     */
    private Vector<AlertDialog> dialogs = new Vector<>();
    /**
     * The dialogs that onPause dismissed while they were showing, shown again by onResume.
     */
    private Vector<AlertDialog> pausedDialogs = new Vector<>();
    private PreferenceManager mPreferenceManager;
    Intent intent;
    private String permission ="";
    int androidSdkVersion=0;

    String[] permissions = {


            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    }; /** Here we need to add all the permission we have used in our application  */
    private static final int PERMISSIONS_REQUEST = 100;
    /**
     * Request code for the settings page opened from the dialog, matched in onActivityResult.
     */
    public static final int OTHER_PERMISSIONS = 106;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        androidSdkVersion = Build.VERSION.SDK_INT;
        mPreferenceManager = new PreferenceManager(this);

        if (PermissionUtils.checkPermissions(SplashScreenActivity.this,permissions)) {
            startInterpreter();
        } else {
            checkPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cTimer != null) {
            cTimer.start();
        }
        // Shows again the dialogs that were showing at pause. Clearing the list keeps a later
        // resume from showing them a second time.
        for (AlertDialog dialog : pausedDialogs) {
            dialog.show();
        }
        pausedDialogs.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (cTimer != null) {
            cTimer.cancel();
        }
        // onResume shows the custom dialog again when the user returns.
        closeDialogs();
    }

    public void closeDialogs() {
        AlertDialog dialog;
        Iterator<AlertDialog> itr = dialogs.iterator();

        while (itr.hasNext()) {
            dialog = itr.next();

            // Only dialogs that are showing are moved over, so one already dismissed by its
            // settings button is not brought back.
            if (dialog.isShowing()) {
                dialog.dismiss();
                pausedDialogs.add(dialog);
            }
        }
    }



    public void checkPermission(){

        // Runtime permission requests exist from API 23; below that, nothing is requested here.
        if(androidSdkVersion>=Build.VERSION_CODES.M){
            PermissionUtils.requestPermissions(this,PERMISSIONS_REQUEST,permissions);
        }

    }

    public void startInterpreter() {

        // The walkthrough is shown until StartingScreens records that its checkbox was ticked.
        // After that, the splash goes straight to InterPreterWithAnimation.
        if(!mPreferenceManager.isStartingscreensRemoved())
        {
            intent = new Intent(this, StartingScreens.class);
        }
        else
        {
            intent = new Intent(this, InterPreterWithAnimation.class);
        }

        // Extras are forwarded only when the activity was not relaunched from the recent-tasks
        // list, so an old launch's extras are not delivered again.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 ) {

            if (getIntent() != null && getIntent().getExtras() != null) {

                intent.putExtras(getIntent().getExtras());
            }
        }

        // The tick interval equals the total, so onFinish fires after about two seconds and holds
        // all the work. Finishing the splash keeps it off the back stack.
        cTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                startActivity(intent);
                finish();
            }
        };
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST) {

            // Any result short of all-granted goes to the loop below, which records denials of the
            // two listed permissions only.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                startInterpreter();

            } else {
                String permission = "";
                boolean someareDenied = false;
                boolean dontshowagain =false;
                // A denied permission with no rationale adds its name and sets someareDenied. One
                // with a rationale adds its name and sets dontshowagain. After the loop one dialog
                // names them all.
                for (int i = 0; i < permissions.length; i++) {

                    String perm = permissions[i];
                    if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = shouldShowRequestPermissionRationale(perm);
                            Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                            if (!showRationale) {
                                someareDenied = true;
                                permission = permission + perm + " ";

                            }else{
                                dontshowagain = true;
                                permission = permission + perm + " ";
                            }

                        }
                        Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");
                    }
                    if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean showRationale = shouldShowRequestPermissionRationale(perm);
                            Log.d(TAG, "onRequestPermissionsResult:  " + showRationale);
                            if (!showRationale) {
                                someareDenied = true;
                                permission = permission + perm + " ";
                            }else{
                                dontshowagain= true;
                                permission = permission + perm + " ";
                            }

                        }
                        Log.d(TAG, "onRequestPermissionsResult: WHEN ITS CALLED");
                    }
                }
                // Whichever flag is set, this condition is true, so any denial of these two
                // permissions opens the dialog.
                if(dontshowagain || someareDenied)
                {
                    showDialogAlertDialog(permission);
                }


            }
        }else {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }

    }

    private void showDialogAlertDialog(String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.alert_dialog_custom, null);

        builder.setView(dialogView);
        final TextView textmessage = dialogView.findViewById(R.id.text_view);
        final AlertDialog ad = builder.create();
        // A transparent window background lets the inflated layout's own background give the
        // dialog its look.
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int dialog_width = 0,dialog_height = 0,interpretorIconW = 0,interepterIconH = 0,time_hight = 0;
        // The width is 648/810 (80%) of the screen width, the height is 405/648 of that width, and
        // the icon height is 144/648 of it. On a 1080×1920 screen this gives a width of 864, a
        // height of 540 and an icon height of 192.
        dialog_width = (dm.widthPixels*648)/810;

        dialog_height = (dialog_width *405)/648;
         interepterIconH = (dialog_width*144)/648;


         // The icon width scales the screen height by the dialog's height-to-width ratio: 1920 ×
         // 540 / 864 = 1200 on that screen.
         interpretorIconW = (dm.heightPixels*dialog_height)/dialog_width;

         time_hight = -52*dialog_height/interepterIconH;
        ad.getWindow().setLayout(dialog_width, dialog_height); //Controlling width and height.

        LinearLayout dialog_popup =dialogView.findViewById(R.id.dialog_popup);
        ImageView interpreta = dialogView.findViewById(R.id.interpretor_icon);
        interpreta.getLayoutParams().width = interpretorIconW;
        interpreta.getLayoutParams().height = interepterIconH;

        // Back presses and outside touches do not close the dialog; the user must choose settings
        // or cancel.
        ad.setCancelable(false);
        // The Manifest constants contain these substrings, so denying only storage yields the
        // storage-only message. If neither substring matches, the layout's own text stays.
        if (permission.contains("RECORD_AUDIO") && permission.contains("WRITE_EXTERNAL_STORAGE")) {
            textmessage.setText("You need to allow permission for recording audio and storage");

        } else if (permission.contains("RECORD_AUDIO") && !permission.contains("WRITE_EXTERNAL_STORAGE")) {
            textmessage.setText("You need to allow permission for recording audio");

        } else if (!permission.contains("RECORD_AUDIO") && permission.contains("WRITE_EXTERNAL_STORAGE")) {
            textmessage.setText("You need to allow permission for storage");

        }
        dialogView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // The request code routes the return from settings to onActivityResult, which
                // rechecks the permissions.
                startActivityForResult(intent, OTHER_PERMISSIONS);
                ad.dismiss();

            }
        });

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling ends the splash without starting the next screen.
                finish(); // closes this activity
            }
        });
        // Registering the dialog lets onPause hide it and onResume show it again.
        dialogs.add(ad);
        ad.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This if has no braces but governs the whole if/else below. Permissions that are still
        // missing are requested again, which can lead back to the dialog.
        if (requestCode == OTHER_PERMISSIONS)

            if (PermissionUtils.checkPermissions(SplashScreenActivity.this,permissions)) {
               startInterpreter();
            } else {
               checkPermission();
            }
    }
}
