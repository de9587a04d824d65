/*
 * A public record of one translation: its id, the source and target languages and texts, the type,
 * an update marker and raw bytes.
 */
package com.zenvilio.utils;

import android.content.Context;

public class TransList {
    public int id;


    public String lang_from, lang_to;
    public String text_from, text_to;
    public String trans_type;
    public int updated;
    /**
     * This field holds the bytes passed as retrieved_image_data.
     */
    public byte[] filetype;
    /**
     * The constructor does not set this field, so it stays null until assigned.
     */
    public Context mContext;

    public TransList(int id, String lang_from, String lang_to,
                     String text_from, String text_to,
                     String trans_type, byte[] retrieved_image_data, int updated) {
        this.id = id;
        this.lang_from = lang_from;
        this.lang_to = lang_to;
        this.text_from = text_from;
        this.text_to = text_to;
        this.trans_type = trans_type;
        this.updated = updated;
        this.filetype = retrieved_image_data;
    }
}
