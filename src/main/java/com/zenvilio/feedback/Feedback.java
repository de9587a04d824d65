/*
 * Builds and launches a feedback e-mail. The Builder collects the activity, the recipient and
 * whether to add system details; build copies them into an immutable Feedback, and start fires a
 * SENDTO intent through a chooser. When requested, the body is styled text with bold labels for
 * the device, Android release and app version.
 */
package com.zenvilio.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.style.StyleSpan;

/**
 * Opens the e-mail apps (through a chooser) with a message to the given address, optionally with
 * the device, Android version and app version in its body.
 */
public class Feedback {

    private final Activity activity;
    private final String email;
    private final boolean withSystemInfo;

    private Feedback(Builder builder) {
        this.activity = builder.activity;
        this.email = builder.email;
        this.withSystemInfo = builder.withSystemInfo;
    }

    public void start() {
        // SENDTO with a mailto: URI limits the candidates to apps that handle e-mail; the
        // recipient goes in the extra rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The subject carries the app's label as shown to the user.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        if (withSystemInfo) {
            intent.putExtra(Intent.EXTRA_TEXT, systemInfo());
        }
        // The chooser lets the user pick an e-mail app each time.
        activity.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    private CharSequence systemInfo() {
        String appVersion;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Version name followed by the version code in brackets, e.g. "1.4 (14)".
            appVersion = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package info does not stop the e-mail; the version just reads "unknown".
            appVersion = "unknown";
        }
        StyleableSpannableStringBuilder text = new StyleableSpannableStringBuilder();
        // The two leading line breaks put the details below the text the user types.
        text.append("\n\n");
        text.appendWithStyle(new StyleSpan(Typeface.BOLD), "Device: ").append(Build.MANUFACTURER + " " + Build.MODEL + "\n");
        text.appendWithStyle(new StyleSpan(Typeface.BOLD), "Android: ").append(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n");
        text.appendWithStyle(new StyleSpan(Typeface.BOLD), "App version: ").append(appVersion + "\n");
        return text;
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Stays null unless withEmail is called, and build does not check it.
         */
        private String email;
        private boolean withSystemInfo;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withSystemInfo() {
            this.withSystemInfo = true;
            return this;
        }

        public Feedback build() {
            return new Feedback(this);
        }
    }
}
