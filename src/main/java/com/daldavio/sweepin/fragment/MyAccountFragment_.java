/*
 * Binds the account fragment to its layout. onCreate registers this object on its own notifier,
 * and onViewCreated fires that notifier, which calls onViewChanged. onViewChanged looks up each
 * field by id, routes the click handlers to the base fragment's methods and then calls
 * setAfterViews. onDestroyView clears the content view and every bound field until the next view
 * is created.
 */
package com.daldavio.sweepin.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.custom.ButtonCustomFont;
import com.daldavio.sweepin.custom.RoundImageView;
import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class MyAccountFragment_
    extends MyAccountFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Stores the root view from onCreateView, which findViewById searches.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ attaches to it, then
        // restores the previous notifier so other objects are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs and the listener registration exist before any
        // view is created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view wins; fragment_my_account is inflated only when that returns null.
        // attachToRoot is false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_account, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields stay null until the next onViewChanged binds them again.
        contentView_ = null;
        layoutFragment = null;
        btn_mister_update = null;
        btn_miss_update = null;
        spinner = null;
        emailProfil = null;
        firstNameUpdate = null;
        lastNameUpdate = null;
        birthdateUpdate = null;
        btnAvatar = null;
        btnChangePassword = null;
        btnLogout = null;
        btnSaveChanges = null;
        layoutCategories = null;
        layoutPersonal = null;
        tabLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built from the hosting activity, which is available here because onCreate runs after the
        // fragment is attached.
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which was registered in init_; it must come
        // after super so the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_; an id missing from the layout leaves its field null.
        layoutFragment = ((RelativeLayout) hasViews.findViewById(R.id.layout_fragment));
        btn_mister_update = ((TextView) hasViews.findViewById(R.id.btn_mister_account));
        btn_miss_update = ((TextView) hasViews.findViewById(R.id.btn_miss_account));
        spinner = ((ProgressBar) hasViews.findViewById(R.id.spinner));
        emailProfil = ((TextView) hasViews.findViewById(R.id.tv_email_account));
        firstNameUpdate = ((TextInputEditText) hasViews.findViewById(R.id.tv_firstName_account));
        lastNameUpdate = ((TextInputEditText) hasViews.findViewById(R.id.tv_lastName_account));
        birthdateUpdate = ((TextInputEditText) hasViews.findViewById(R.id.tv_birthdate_account));
        btnAvatar = ((RoundImageView) hasViews.findViewById(R.id.btnAvatar_account));
        btnChangePassword = ((ButtonCustomFont) hasViews.findViewById(R.id.btn_change_password));
        btnLogout = ((ButtonCustomFont) hasViews.findViewById(R.id.btn_logout));
        btnSaveChanges = ((ButtonCustomFont) hasViews.findViewById(R.id.btn_save_changes));
        layoutCategories = ((FrameLayout) hasViews.findViewById(R.id.fragment_category_select));
        layoutPersonal = ((LinearLayout) hasViews.findViewById(R.id.layout_personal));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tab_layout));
        {
            View view = hasViews.findViewById(R.id.btn_mister_account);
            // A click listener is attached only when the view exists, so a missing id is skipped
            // silently.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountFragment_.this.btn_mister_update();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_miss_account);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountFragment_.this.btn_miss_update();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_save_changes);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountFragment_.this.saveChanges();
                    }
                });
            }
        }
        {
            // A tap on the birth date field opens the date picker instead of typing.
            View view = hasViews.findViewById(R.id.tv_birthdate_account);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountFragment_.this.setBirthDate();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_change_password);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountFragment_.this.onClickChangePassword();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_logout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountFragment_.this.onClickLogout();
                    }
                });
            }
        }
        // Comes last so every field and click handler is bound before setAfterViews uses them.
        setAfterViews();
    }
}
