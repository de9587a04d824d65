/*
 * A plain holder for a boolean flag, a language code and an integer position; the constructor
 * fills them, and they stay public and writable.
 */
package com.zenvilio.utils;

public class Details {

    public boolean flag_top_or_bottom;
    public String language_code;
    public int position;

    public Details(boolean flag_top_or_bottom, String language_code, int position) {
        this.flag_top_or_bottom = flag_top_or_bottom;
        this.language_code = language_code;
        this.position = position;
    }
}
