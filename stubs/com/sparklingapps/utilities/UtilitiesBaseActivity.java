/*
 * Stand-in for the sparklingapps utilities library (not served by any registry): the base class of
 * the app's screens, an AppCompatActivity.
 */
package com.sparklingapps.utilities;

import androidx.appcompat.app.AppCompatActivity;

public class UtilitiesBaseActivity extends AppCompatActivity {
}
