/*
 * Callback that receives a tapped row's view and its adapter position.
 */
package com.zenvilio.adaptors;

import android.view.View;

public interface OnClickListener {
     void onClick(View view, int position);
}
