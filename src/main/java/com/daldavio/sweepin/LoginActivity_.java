/*
 * Connects the combined login and registration screen to LoginActivity. onCreate creates the
 * preferences object and registers this activity on its own notifier while the parent's onCreate
 * runs. It then sets activity_login, which calls onViewChanged through the setContentView
 * override. There the text inputs, their TextInputLayout wrappers, the social buttons, three
 * TextSwitchers and three layouts are looked up by id. Eight clickable ids are then sent to the
 * parent's handlers, and setAfterViews runs last.
 */
package com.daldavio.sweepin;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LoginActivity that creates myPrefs, binds its view fields and click handlers once
 * activity_login is set, and then calls setAfterViews.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * A per-instance notifier, so notifications from this activity reach only its own listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as ParametersActivity_: init_ runs before the parent's onCreate, and the
        // layout is set once the previous notifier is back, which binds the fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while onViewChangedNotifier_ is current, since registration attaches to
        // the current notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the previous notifier is restored binds the fields only once
        // the base activity has finished onCreate.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        // myPrefs exists before super.onCreate, so parent lifecycle code and setAfterViews can use
        // it.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the parent inflates the layout, so the lookups in onViewChanged
        // see the new views; the other overloads keep this order.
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
        btn_miss_registration = ((TextView) hasViews.findViewById(R.id.ts_miss_registration));
        btn_mister_registration = ((TextView) hasViews.findViewById(R.id.ts_mister_registration));
        btnFacebook = ((Button) hasViews.findViewById(R.id.social_facebook));
        btnGoogle = ((Button) hasViews.findViewById(R.id.social_google));
        emailInputLogin = ((TextInputLayout) hasViews.findViewById(R.id.input_email_login));
        emailInputRegister = ((TextInputLayout) hasViews.findViewById(R.id.input_email_register));
        emailRegister = ((EditText) hasViews.findViewById(R.id.email_inscription));
        emailLogin = ((EditText) hasViews.findViewById(R.id.email_login));
        firstNameRegister = ((EditText) hasViews.findViewById(R.id.prenom));
        lastNameRegister = ((EditText) hasViews.findViewById(R.id.nom));
        firstNameInputRegister = ((TextInputLayout) hasViews.findViewById(R.id.input_first_name_register));
        lastNameInputRegister = ((TextInputLayout) hasViews.findViewById(R.id.input_last_name_register));
        noConnection = ((TextView) hasViews.findViewById(R.id.no_connection_textview_header));
        passwordInputLogin = ((TextInputLayout) hasViews.findViewById(R.id.input_password_login));
        passwordLogin = ((EditText) hasViews.findViewById(R.id.password_login));
        passwordInputRegister = ((TextInputLayout) hasViews.findViewById(R.id.input_password_register));
        passwordRegister = ((EditText) hasViews.findViewById(R.id.password_inscription));
        // spinner is a plain ProgressBar bound to progressBarCircularIndeterminate, not to an id
        // named spinner.
        spinner = ((ProgressBar) hasViews.findViewById(R.id.progressBarCircularIndeterminate));
        // The three switchers are cast to TextSwitcher; a layout using another class for these ids
        // would throw ClassCastException here.
        tsTopBar = ((TextSwitcher) hasViews.findViewById(R.id.ts_top_bar));
        tsTitle = ((TextSwitcher) hasViews.findViewById(R.id.ts_title));
        tsInfo = ((TextSwitcher) hasViews.findViewById(R.id.ts_info));
        tvFastRegistration = ((TextView) hasViews.findViewById(R.id.tv_fast_registration));
        loginLayout = ((LinearLayout) hasViews.findViewById(R.id.login_layout));
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.main_layout));
        signUpLayout = ((LinearLayout) hasViews.findViewById(R.id.inscription_content));
        {
            // Each listener block looks its id up again instead of reusing the field, and skips
            // the listener when the id is missing, so such a view simply does nothing when
            // clicked.
            View view = hasViews.findViewById(R.id.ts_mister_registration);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // btn_mister_registration here is the parent's method, not the TextView
                        // field of the same name; Java keeps fields and methods in separate
                        // namespaces.
                        LoginActivity_.this.btn_mister_registration();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.ts_miss_registration);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.btn_miss_registration();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_connection_login);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onClickOnBtnLogin();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_inscription);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onClickBtnRegistration();
                    }
                });
            }
        }
        {
            // The top-bar TextSwitcher is itself clickable, and switchLoginAndRegister handles its
            // clicks.
            View view = hasViews.findViewById(R.id.ts_top_bar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.switchLoginAndRegister();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.link_lost_password);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onClickForgottenPassword();
                    }
                });
            }
        }
        {
            // The Google and Facebook buttons get their listeners from fresh lookups; the
            // btnGoogle and btnFacebook fields bound above point to the same views.
            View view = hasViews.findViewById(R.id.social_google);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onClickBtnGoogle();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.social_facebook);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onClickFacebookRegistration();
                    }
                });
            }
        }
        // Called last, once all fields and listeners are in place.
        setAfterViews();
    }

}
