/*
 * Pages through a fixed set of drawable images in a ViewPager, each shown under a heading from a
 * string array in a Times Roman asset font loaded once in the constructor. instantiateItem builds
 * and attaches each page, and destroyItem detaches it. isViewFromObject works because the page
 * view itself is returned as the key object. Images are decoded downsampled toward 200 by 200
 * through a two-pass read: bounds first, then pixels.
 */
package com.zenvilio.adaptors;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvilio.views.R;

public class ViewPagerAdapter extends PagerAdapter {
	int[] imageArray;
	Activity activity;
	ImageView imageView;
	Bitmap bitmap;
	LayoutInflater inflater;
	Typeface tf;
	public ViewPagerAdapter(Activity activity, int[] imageArray) {
		this.imageArray = imageArray;
		this.activity = activity;
		inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tf = Typeface.createFromAsset(this.activity.getAssets(), "Times Roman.ttf");
	}
	@Override
	public int getCount() {
		return imageArray.length;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	/**
	 * Finds the largest power of two that keeps both halved dimensions above the request. For a
	 * 1000 by 800 image and a 200 by 200 request, the halves are 500 and 400: 500 and 400 both
	 * exceed 200, so the size becomes 2; then 250 and 200 fail, so it stops at 2 and the decoded
	 * image is 500 by 400.
	 */
	public static int calculateInSampleSize(

		BitmapFactory.Options options, int reqWidth, int reqHeight)

	{

	final int height = options.outHeight;

	final int width = options.outWidth;

	int inSampleSize = 1;



	if (height > reqHeight || width > reqWidth)

	{

	final int halfHeight = height / 2;

	final int halfWidth = width / 2;

	while ((halfHeight / inSampleSize) > reqHeight

	&& (halfWidth / inSampleSize) > reqWidth)

	{

	inSampleSize *= 2;

	}

	}



	return inSampleSize;

	}

	public static Bitmap decodeSampledBitmapFromResource(

	Resources res, int resId, int reqWidth, int reqHeight)

	{


	final BitmapFactory.Options options = new BitmapFactory.Options();

	// The first pass only fills outWidth and outHeight without allocating pixels, and the second
	// pass decodes for real with the chosen sample size.
	options.inJustDecodeBounds = true;

	BitmapFactory.decodeResource(res, resId, options);



	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);



	options.inJustDecodeBounds = false;

	return BitmapFactory.decodeResource(res, resId, options);

	}

	@Override
	public Object instantiateItem(View container, int position) {
		try{

			View itemView = inflater.inflate(R.layout.item_starting_screen,null);
			TextView txt_heading=itemView.findViewById(R.id.txt_heading_starting_screen);
			// The heading array needs at least as many entries as imageArray; any failure while
			// building the page is printed and yields null.
			txt_heading.setText(activity.getResources().getStringArray(R.array.txt_starting_screen)[position]);
			txt_heading.setTypeface(tf, Typeface.BOLD_ITALIC);
			imageView= itemView.findViewById(R.id.img_starting_screen);

			imageView.setImageBitmap(decodeSampledBitmapFromResource(activity.getResources(),imageArray[position], 200, 200));
			((ViewPager)container).addView(itemView, 0);
			return itemView;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
    @Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	@Override
	public Parcelable saveState() {
		// Returns null, so no pager state is saved.
		return null;
	} 
}
