/*
 * Stateless helpers for network availability, external storage state and free space, plus a fixed
 * list of label strings.
 */
package com.zenvilio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;

import com.zenvilio.views.InterpreterApplication;

import java.util.ArrayList;

public class Utils {

    public static final String INTERNET_HOST = "internet_host";
    public static final String INTERNET_AVAILABLE = "internet_available";


    /**
     * This reports true whenever an active network entry exists and does not check whether it is
     * connected.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isSdCardPresent() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public boolean sdCardFreeSpace() {
        StatFs stat = new StatFs(InterpreterApplication.getDirectory().getPath());
        // Free space is available blocks times block size, held as a double so the product cannot
        // overflow an int; for example, 100 blocks of 4096 bytes give 409600 bytes, which is above
        // the 262144-byte limit, so the method returns true.
        double sdAvailSize = (double) stat.getAvailableBlocks()
                * (double) stat.getBlockSize();
        // More than 256 KB free
        if (sdAvailSize > 256 * 1024) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call returns a new list with twelve entries, always in the same order.
     */
    public ArrayList<String> selectParseString() {
        ArrayList<String> parse = new ArrayList<String>();
        parse.add("landmark");
        parse.add("logo");
        parse.add("book");
        parse.add("product");
        parse.add("similar image");
        parse.add("text");
        parse.add("Print Ad");
        parse.add("name");
        parse.add("music");
        parse.add("movie");
        parse.add("art");
        parse.add("user submitted result");
        return parse;
    }
}
