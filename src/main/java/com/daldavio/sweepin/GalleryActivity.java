/*
 * Shows the photos of a place in a grid and opens a tapped one full screen. setAfterViews reads
 * the media list from the intent and hands it to a GalleryAdapter, with this activity as the click
 * listener. onPhotoClick passes the same list on to PhotoActivity_ together with the tapped index.
 */
package com.daldavio.sweepin;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.daldavio.sweepin.adapter.GalleryAdapter;
import com.daldavio.sweepin.bridge.OnGalleryClickListener;
import com.daldavio.sweepin.json.medias.Media;

import java.util.ArrayList;

/**
 * Grid of all the photos of a place, passed as "gallery_medias". A tapped photo opens full screen
 * in PhotoActivity_ at its position.
 */
public class GalleryActivity extends BaseActivity implements OnGalleryClickListener {

    protected Toolbar toolbar;

    protected GridView gvGallery;

    private ArrayList<Media> mMedias;

    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Null when the extra is missing; the grid then gets no adapter and stays empty.
        mMedias = getIntent().getParcelableArrayListExtra("gallery_medias");
        if (mMedias != null) {
            gvGallery.setAdapter(new GalleryAdapter(this, R.layout.item_gallery_photo, mMedias, this));
        }
    }

    @Override
    public void onPhotoClick(int index) {
        Intent intent = new Intent(this, PhotoActivity_.class);
        // The whole list is passed on, so the photo screen can move between photos starting from
        // the tapped one.
        intent.putParcelableArrayListExtra("gallery_medias", mMedias);
        intent.putExtra("position_media", index);
        startActivity(intent);
    }
}
