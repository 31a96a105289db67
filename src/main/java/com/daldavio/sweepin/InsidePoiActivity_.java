/*
 * Connects the point-of-interest detail screen to InsidePoiActivity. onCreate creates the
 * preferences object and registers this activity on its own notifier, then sets
 * activity_inside_poi. Through the setContentView override this fires onViewChanged, which looks
 * up twenty view fields and gets the map fragment from the support fragment manager. It also sends
 * the follow, call and two add-photo clicks to the parent's handlers. setAfterViews runs after all
 * of this, so the parent sees each field set, or null where the layout lacks that id.
 */
package com.daldavio.sweepin;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavio.sweepin.custom.ProgressBarCustom;
import com.daldavio.sweepin.custom.TextViewCustomFont;
import com.daldavio.sweepin.util.MyPrefs_;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.maps.SupportMapFragment;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of InsidePoiActivity that creates myPrefs, binds its view fields (ids named after the
 * fields), the map fragment and the click handlers once activity_inside_poi is set, and then
 * calls setAfterViews.
 */
public final class InsidePoiActivity_
    extends InsidePoiActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * A per-instance notifier, so notifyViewChanged reaches only the listener that init_
     * registered on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as ParametersActivity_: init_ runs before the parent's onCreate, and the
        // layout is set once the previous notifier is back, which binds the fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while onViewChangedNotifier_ is the current notifier, because
        // registerOnViewChangedListener attaches to whichever notifier is current.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate has returned, so onViewChanged and
        // setAfterViews run on a fully created base activity.
        setContentView(R.layout.activity_inside_poi);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the parent inflates the layout; the other two overloads keep
        // the same order.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id, and then no listener is set.
        poiImage = ((ImageView) hasViews.findViewById(R.id.poiImage));
        poiLogo = ((ImageView) hasViews.findViewById(R.id.poiLogo));
        layoutPoiImage = ((RelativeLayout) hasViews.findViewById(R.id.layoutPoiImage));
        // These casts require the layout to use TextViewCustomFont for these ids; a plain TextView
        // there would throw ClassCastException during binding.
        tvPoiName = ((TextViewCustomFont) hasViews.findViewById(R.id.tvPoiName));
        tvDistance = ((TextViewCustomFont) hasViews.findViewById(R.id.tvDistance));
        btnFollow = ((Button) hasViews.findViewById(R.id.btnFollow));
        tvNbFollowers = ((TextView) hasViews.findViewById(R.id.tvNbFollowers));
        spinner = ((ProgressBarCustom) hasViews.findViewById(R.id.spinner));
        description = ((TextViewCustomFont) hasViews.findViewById(R.id.description));
        tvAddress = ((TextView) hasViews.findViewById(R.id.tvAddress));
        tvCall = ((TextViewCustomFont) hasViews.findViewById(R.id.tvCall));
        layoutAnimations = ((LinearLayout) hasViews.findViewById(R.id.layoutAnimations));
        layoutEmptyGallery = ((LinearLayout) hasViews.findViewById(R.id.layoutEmptyGallery));
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
        rvPhotos = ((RecyclerView) hasViews.findViewById(R.id.rvPhotos));
        image = ((ImageView) hasViews.findViewById(R.id.image));
        title = ((TextView) hasViews.findViewById(R.id.title));
        scrollView = ((ObservableScrollView) hasViews.findViewById(R.id.scrollView));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        tvTravelTime = ((TextViewCustomFont) hasViews.findViewById(R.id.tvTravelTime));
        // The map is a fragment, not a view, so it comes from the support fragment manager; the
        // field is null if activity_inside_poi declares no fragment with this id.
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment));
        {
            // The follow button is looked up again for its listener even though btnFollow already
            // holds it; if the id is missing, the listener is skipped.
            View view = hasViews.findViewById(R.id.btnFollow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InsidePoiActivity_.this.onClickOnBtnFollow();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvCall);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InsidePoiActivity_.this.onClickCall();
                    }
                });
            }
        }
        {
            // btnAddPhotos and btnAddPhoto are two separate ids with no fields; each one only
            // forwards its click to its own handler.
            View view = hasViews.findViewById(R.id.btnAddPhotos);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InsidePoiActivity_.this.onClickAddPhotos();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnAddPhoto);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InsidePoiActivity_.this.onClickAddPhoto();
                    }
                });
            }
        }
        // Called last, once all fields and listeners are in place.
        setAfterViews();
    }

}
