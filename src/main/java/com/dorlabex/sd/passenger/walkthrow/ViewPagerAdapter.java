/*
 * Walkthrough pager adapter: instantiateItem builds a fresh ImageView for a position, adds it to
 * the pager and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * removes it, so pages are rebuilt rather than reused.
 */
package com.dorlabex.sd.passenger.walkthrow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Walkthrough pages: one full-size ImageView per image resource.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private int[] mResources;

    public ViewPagerAdapter(Context mContext, int[] mResources) {
        this.mContext = mContext;
        this.mResources = mResources;
    }

    @Override
    public int getCount() {
        // The page count is the array length; an empty array gives no pages.
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_CENTER scales the whole image into the page keeping its proportions, leaving bars
        // rather than cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(mResources[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
