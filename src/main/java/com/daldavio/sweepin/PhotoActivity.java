/*
 * Full-screen pager over a list of Media passed in the intent, opened at a given index. A
 * page-change listener keeps currentPosition in step with the visible page. The share menu item
 * loads that page's image as a bitmap with Glide and, once it is ready, opens ShareDialogFragment
 * with the bitmap as the "image" argument.
 */
package com.daldavio.sweepin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.daldavio.sweepin.adapter.PhotoPagerAdapter;
import com.daldavio.sweepin.fragment.dialog.ShareDialogFragment;
import com.daldavio.sweepin.json.medias.Media;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity(R.layout.activity_photo)
public class PhotoActivity extends BaseActivity {
    @ViewById
    protected Toolbar toolbar;
    @ViewById(R.id.pager)
    protected ViewPager pager;

    /**
     * Stays null when the intent has no extras or no "gallery_medias" list; the pager is then left
     * without an adapter.
     */
    private List<Media> medias;
    private PhotoPagerAdapter photoAdapter;
    private Bitmap photo;

    /**
     * Index into medias of the page currently shown; used to pick what the share action loads.
     */
    private int currentPosition = 0;

    @AfterViews
    public void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (getIntent().getExtras() != null) {
            medias = getIntent().getExtras().getParcelableArrayList("gallery_medias");
            // getInt yields 0 when "position_media" is absent, so the first item is shown by
            // default.
            int initPosition = getIntent().getExtras().getInt("position_media");
            // Seeded from the intent because onPageSelected is not called for the initial page.
            currentPosition = initPosition;
            if (medias != null) {
                photoAdapter = new PhotoPagerAdapter(this, medias);
                pager.setAdapter(photoAdapter);
                pager.setCurrentItem(initPosition);
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(final int position) {
                        currentPosition = position;
                    }

                    @Override
                    public void onPageScrolled(final int position, final float positionOffset,
                                               final int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(final int state) {
                    }
                });

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // The request URL is the fixed prefix followed by the media's getMedia() value.
            // Loading is asynchronous, so the dialog appears only when onResourceReady is called.
            Glide.with(PhotoActivity.this).load("https://media.example" + medias.get(currentPosition).getMedia())
                    .asBitmap()
                    .error(android.R.color.transparent)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            photo = resource;
                            ShareDialogFragment fragment = ShareDialogFragment.newInstance();
                            // The bitmap is passed only when one was delivered; otherwise the
                            // dialog is shown with no arguments.
                            if (photo != null) {
                                Bundle args = new Bundle();
                                args.putParcelable("image", photo);
                                fragment.setArguments(args);
                                // The field is cleared once the bitmap is in the bundle, so the
                                // activity does not keep its own reference.
                                photo = null;
                            }
                            fragment.show(getSupportFragmentManager(), "share_dialog");
                        }
                    });
        }
        // The superclass result is returned for every item, including the share item.
        return super.onOptionsItemSelected(item);
    }
}
