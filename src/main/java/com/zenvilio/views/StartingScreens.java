/*
 * Runs a walkthrough pager of seven images and then opens InterPreterWithAnimation. Page changes
 * drive the controls: page 5 shows the start button and the checkbox, other pages show skip, and
 * landing on page 6 starts the next screen at once. If the checkbox is ticked when start runs, the
 * preference is saved so SplashScreenActivity skips this screen next time. The launch intent's
 * extras are passed on.
 */
package com.zenvilio.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.zenvilio.adaptors.ViewPagerAdapter;
import com.zenvilio.persistence.PreferenceManager;
import com.sparklingapps.utilities.UtilitiesBaseActivity;

public class StartingScreens extends UtilitiesBaseActivity {

	String TAG="StartingScreens";
	Typeface tf;
	PageListener pageListener;
	ViewPager myPager;
	ViewPagerAdapter adapter;
	Button button_skip,button_start;
	CheckBox checkbox;
	private PreferenceManager mPreferenceManager;
	
	/**
	 * Indices 0 to 5 are walkthrough pages, and index 6 is the icon page that triggers the start.
	 * The listener's checks for 5 and 6 depend on this order and length.
	 */
	private int[] imageArray = { R.drawable.walkthrough_1, R.drawable.walkthrough_2, R.drawable.walkthrough_3, R.drawable.walkthrough_4, R.drawable.walkthrough_5, R.drawable.walkthrough_6,R.drawable.icon };

	boolean silent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starting_screens);
		mPreferenceManager = new PreferenceManager(this);
		tf = Typeface.createFromAsset(getAssets(), "Times Roman.ttf");

		Log.i("HELLO", "" + silent);
		adapter = new ViewPagerAdapter(StartingScreens.this, imageArray);
		myPager = findViewById(R.id.myfivepanelpager);
		button_skip=findViewById(R.id.button_skip);
		button_start=findViewById(R.id.button_start);
		checkbox=findViewById(R.id.check_box);
		button_skip.setTypeface(tf);
		button_start.setTypeface(tf);
		checkbox.setTypeface(tf);
		button_start.setVisibility(View.INVISIBLE);
		checkbox.setVisibility(View.INVISIBLE);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		pageListener = new PageListener();
		myPager.setOnPageChangeListener(pageListener);
		
	}

	
	public void skip(View view) {
		// Jumping to page 5 fires onPageSelected when the page changes, and that shows the start
		// button. The lines after it hide skip and show the checkbox directly.
		myPager.setCurrentItem(5);
		button_skip.setVisibility(View.INVISIBLE);
		checkbox.setVisibility(View.VISIBLE);

	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		public void onPageSelected(int position) {

			if(position == 5)
			{
				button_start.setVisibility(View.VISIBLE);
				checkbox.setVisibility(View.VISIBLE);
				button_skip.setVisibility(View.INVISIBLE);
			}
			else
			{
				button_start.setVisibility(View.INVISIBLE);
				checkbox.setVisibility(View.INVISIBLE);
				button_skip.setVisibility(View.VISIBLE);
			}
			// Page 6 first passes through the else branch above, then hides skip and starts. start
			// reads the checkbox even though it is hidden, so a tick made on page 5 still counts.
			if(position == 6)
			{
				button_skip.setVisibility(View.INVISIBLE);
				start(null);
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			Log.d(TAG, "Position: " + position + "\n positionOffset: " + positionOffset + "\npositionOffsetPixels: " + positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
			Log.d(TAG, "onPageScrollStateChanged: " + state);


		}
	}


	public void start(View view) {
		// The if covers only the next line; the intent below is built and started either way.
		if (checkbox.isChecked())
        mPreferenceManager.setStartingscreensRemoved();
        Intent intent = new Intent(this,InterPreterWithAnimation .class);

        if(getIntent()!= null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
         startActivity(intent);
         finish();

		
	}

}
