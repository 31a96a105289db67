/*
 * Connects the help screen's views and buttons to HelpActivity. onCreate creates the preferences
 * object and registers this activity for view-change callbacks. It then sets activity_help, and
 * that triggers onViewChanged. onViewChanged binds the help text and next button, sends clicks on
 * next and skip to onClickNext and finishHelp, and then calls setAfterViews. Each setContentView
 * overload fires this activity's own notifier after the parent sets the view, so a later layout
 * change through them binds the fields again.
 */
package com.daldavio.sweepin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HelpActivity that creates myPrefs, binds its text and buttons once a content view is
 * set, and then calls setAfterViews.
 */
public final class HelpActivity_
    extends HelpActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so notifyViewChanged below reaches only the listener
     * registered while this notifier was swapped in during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity with its own notifier, swapped in for the shared one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored right after the parent's onCreate, so registrations
        // made later in the process do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the setContentView override below.
        setContentView(R.layout.activity_help);
    }

    private void init_(Bundle savedInstanceState) {
        // myPrefs is set before super.onCreate runs, so it can already be used in the parent's
        // lifecycle code and in setAfterViews.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires only after the parent has inflated the layout, which is why
        // findViewById in onViewChanged finds the new views; the other two overloads follow the
        // same order.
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
        tvHelpText = ((TextView) hasViews.findViewById(R.id.tv_help_text));
        btnNext = ((Button) hasViews.findViewById(R.id.btn_help_next));
        // The next button is looked up again for its listener; if the layout lacks this id, the
        // result is null and no listener is set, so nothing throws.
        View btn_help_next = hasViews.findViewById(R.id.btn_help_next);
        if (btn_help_next != null) {
            btn_help_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HelpActivity_.this.onClickNext();
                }

            }
            );
        }
        // Skip has no field of its own and only gets a listener.
        View btn_help_skip = hasViews.findViewById(R.id.btn_help_skip);
        if (btn_help_skip != null) {
            btn_help_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HelpActivity_.this.finishHelp();
                }

            }
            );
        }
        // Called last, once all fields and listeners are in place.
        setAfterViews();
    }

}
