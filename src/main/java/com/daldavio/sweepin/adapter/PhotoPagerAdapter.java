/*
 * Shows a list of Media items page by page. Each page is a new full-screen ImageView whose image
 * Glide loads from a fixed host prefix joined to the item's media path. The view itself is the
 * page key, and it is removed from the container when the pager destroys that page.
 */
package com.daldavio.sweepin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldavio.sweepin.json.medias.Media;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One full-screen photo per page, loaded from the same media host PhotoActivity shares from.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Media> mMedias;

    public PhotoPagerAdapter(Context context, List<Media> medias) {
        mContext = context;
        mMedias = medias;
    }

    @Override
    public int getCount() {
        // The constructor keeps the caller's list itself, so the page count follows that list; a
        // null list throws here.
        return mMedias.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photo = new ImageView(mContext);
        // The media path is appended straight after the host prefix, with no separator added
        // between them.
        Glide.with(mContext).load("https://media.example" + mMedias.get(position).getMedia()).into(photo);
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view, so casting it back is enough to remove
        // the page.
        container.removeView((View) object);
    }
}
