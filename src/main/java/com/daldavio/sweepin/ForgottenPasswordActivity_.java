/*
 * Wires the forgotten-password screen onto ForgottenPasswordActivity. During onCreate it creates
 * the preferences, registers this activity on a private notifier, runs the parent's onCreate,
 * restores the previous notifier and sets activity_forgotten_password. That call fires the
 * notifier, so onViewChanged binds the toolbar, email field and spinner, makes the send button
 * call sendPasswordReset and finishes with setAfterViews.
 */
package com.daldavio.sweepin;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ForgottenPasswordActivity that creates myPrefs, binds its view fields and the send
 * button once a content view is set, and then calls setAfterViews.
 */
public final class ForgottenPasswordActivity_
    extends ForgottenPasswordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Created with the instance, so it exists before onCreate installs it as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity with its own notifier, swapped in for the shared one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Without this restore, later registrations would go to this activity's notifier and be
        // fired by its setContentView.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the setContentView override below.
        setContentView(R.layout.activity_forgotten_password);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the parent has installed the view; notifying first
        // would find no views on the first call.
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
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        // The cast throws ClassCastException if this id belongs to a view that is not an EditText.
        emailForgotten = ((EditText) hasViews.findViewById(R.id.email_forgotten));
        spinner = ((ProgressBar) hasViews.findViewById(R.id.spinner));
        View btn_send_password = hasViews.findViewById(R.id.btn_send_password);
        if (btn_send_password != null) {
            btn_send_password.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ForgottenPasswordActivity_.this.sendPasswordReset();
                }

            }
            );
        }
        setAfterViews();
    }

}
