package com.daldavio.sweepin;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TastesActivity that creates myPrefs, binds its view fields once activity_tastes is
 * set, and then calls setAfterViews.
 */
public final class TastesActivity_
    extends TastesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as ParametersActivity_: init_ runs before the parent's onCreate, and the
        // layout is set once the previous notifier is back, which binds the fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_tastes);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        spinner = ((ProgressBar) hasViews.findViewById(R.id.spinner));
        noConnection = ((TextView) hasViews.findViewById(R.id.no_connection_text));
        tutoLayout = ((LinearLayout) hasViews.findViewById(R.id.tuto_layout));
        vTuto = ((View) hasViews.findViewById(R.id.v_tuto));
        // Called last, once all fields and listeners are in place.
        setAfterViews();
    }

}
