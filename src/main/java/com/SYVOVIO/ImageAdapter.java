/*
 * Feeds a pager a fixed array of three drawable entries, creating one center-cropped ImageView per
 * page.
 */
package com.SYVOVIO;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageAdapter extends PagerAdapter {
    private Context mContext;
    private int[] mImagesIds = new int[] {
            R.drawable.emoji_1f1e6_1f1e8, R.drawable.emoji_1f1e6_1f1e8,
            R.drawable.emoji_1f1e6_1f1ff
    };

    ImageAdapter(Context context) {
        mContext = context;
    }

    @Override public int getCount() {
        return mImagesIds.length;
    }

    /**
     * Position must lie within 0 to 2, the array bounds, which getCount keeps the pager inside;
     * the ImageView itself is returned as the page key.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(mImagesIds[position]);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    /**
     * Because the page key is the view itself, identity comparison is enough, and destroyItem can
     * remove the key directly.
     */
    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
