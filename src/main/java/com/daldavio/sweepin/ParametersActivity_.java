/*
 * Settings-screen subclass of ParametersActivity that binds the parent's view fields and click
 * handlers. In onCreate it creates the preferences object and registers itself with this
 * instance's OnViewChangedNotifier. It then sets the layout. Every setContentView overload fires
 * that notifier, which calls onViewChanged. onViewChanged looks up the toolbar, spinner, web view,
 * version text and two switches, and wires six clickable rows to the parent's display methods. It
 * finishes by calling setAfterViews, so that method always sees the bound fields.
 */
package com.daldavio.sweepin;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.daldavio.sweepin.custom.TextViewCustomFont;
import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParametersActivity_
    extends ParametersActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Listeners registered while this notifier is the static current one are the ones
     * notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped to this instance's so that the registration in
        // init_ attaches here. The previous notifier is restored afterwards so other objects
        // created later do not register on this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so myPrefs is already set when the parent's onCreate
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. Binding still happens because
        // setContentView notifies through the instance field, not the static one.
        setContentView(R.layout.activity_parameters);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is replaced, so views are looked up again from
        // the new hierarchy.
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
        // A missing id leaves the matching field null rather than failing here.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        spinner = ((ProgressBar) hasViews.findViewById(R.id.spinner));
        wvQrCode = ((WebView) hasViews.findViewById(R.id.wv_qr_code));
        tvAppVersion = ((TextViewCustomFont) hasViews.findViewById(R.id.tv_app_version));
        switchBluetooth = ((Switch) hasViews.findViewById(R.id.switch_bluetooth));
        switchDoNotDisturb = ((Switch) hasViews.findViewById(R.id.switch_do_not_disturb));
        View view_text_qr_code = hasViews.findViewById(R.id.view_text_qr_code);
        View view_text_list_of_places = hasViews.findViewById(R.id.view_text_list_of_places);
        View view_text_help = hasViews.findViewById(R.id.view_text_help);
        View view_text_rate = hasViews.findViewById(R.id.view_text_rate);
        View view_text_legals = hasViews.findViewById(R.id.view_text_legals);
        View view_text_assistance = hasViews.findViewById(R.id.view_text_assistance);
        {
            // Each row is wired only if the layout contains it, so any of the six can be absent.
            if (view_text_qr_code != null) {
                view_text_qr_code.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParametersActivity_.this.displayScanQR();
                    }

                }
                );
            }
        }
        {
            if (view_text_list_of_places != null) {
                view_text_list_of_places.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParametersActivity_.this.displayListOfPlacesActivity();
                    }

                }
                );
            }
        }
        {
            if (view_text_help != null) {
                view_text_help.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParametersActivity_.this.displayHelp();
                    }

                }
                );
            }
        }
        {
            if (view_text_rate != null) {
                view_text_rate.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParametersActivity_.this.displayAppInStore();
                    }

                }
                );
            }
        }
        {
            if (view_text_legals != null) {
                view_text_legals.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParametersActivity_.this.displayLegals();
                    }

                }
                );
            }
        }
        {
            if (view_text_assistance != null) {
                view_text_assistance.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ParametersActivity_.this.displayAssistance();
                    }

                }
                );
            }
        }
        // Called last, after all fields and listeners are in place.
        setAfterViews();
    }

}
