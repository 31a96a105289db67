/*
 * Shows and edits the signed-in user's account on two tabs: one hosts a category subscription
 * child fragment, the other a form with civility, first name, last name, birth date and avatar.
 * initData fills the form from MyPrefs_. Each field edit or civility tap then compares the form
 * with those stored values, which sets isAccountModified and enables or disables the save button.
 * Saving sends the form through UserRequest, which reports back through onUpdateSuccess or
 * onUpdateError. setAfterViews may only run once the view fields are bound, because it wires
 * listeners on them and calls initData and setDateTimeField.
 */
package com.daldavio.sweepin.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavio.sweepin.ChangePasswordActivity_;
import com.daldavio.sweepin.LoginActivity_;
import com.daldavio.sweepin.R;
import com.daldavio.sweepin.custom.ButtonCustomFont;
import com.daldavio.sweepin.custom.RoundImageView;
import com.daldavio.sweepin.request.api.UserRequest;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelrivia.sdk.PelriviaConfig;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serves as the TextWatcher for all three text fields and as the UserRequest view that receives
 * update results.
 */
public class MyAccountFragment extends BaseFragment implements TextWatcher, UserRequest.UpdateAccountView {

    /**
     * Holds the stored account values that initData loads and checkIfUserModifiedAccount compares
     * against; it must be set before setAfterViews runs.
     */
    protected MyPrefs_ myPrefs;

    protected RelativeLayout layoutFragment;

    protected TextView btn_mister_update;

    protected TextView btn_miss_update;

    protected ProgressBar spinner;

    protected TextView emailProfil;

    protected TextInputEditText firstNameUpdate;

    protected TextInputEditText lastNameUpdate;

    protected TextInputEditText birthdateUpdate;

    protected RoundImageView btnAvatar;

    protected ButtonCustomFont btnChangePassword;

    protected ButtonCustomFont btnLogout;

    protected ButtonCustomFont btnSaveChanges;

    protected FrameLayout layoutCategories;

    protected LinearLayout layoutPersonal;

    protected TabLayout tabLayout;

    private TabLayout.Tab mCategoryTab;
    private TabLayout.Tab mPersonalTab;

    protected UserRequest mUserReq;
    /**
     * Holds 1 or 2, matching the two civility buttons; it starts at 1 and initData overwrites it
     * with the stored civility.
     */
    private int selectedCivility = 1;
    /**
     * Uses the yyyy-MM-dd form of stored and sent birth dates in the default locale; the field
     * shows the locale's short date format, so dates are converted in both directions.
     */
    private SimpleDateFormat mDateFormatter;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Holds the PNG avatar as Base64, sent with every update; while it is empty, toggleCivility
     * may swap the default avatar picture.
     */
    private String mAvatarBase64 = "";
    private boolean mIsDefaultAvatar = false;
    /**
     * Holds the baseline birth date in display format; the field is checked against this rather
     * than the stored yyyy-MM-dd value. It stays empty when no date is stored.
     */
    private String birthDateInit = "";
    private boolean isAccountModified = false;
    /**
     * Holds the default avatar drawable for the current civility, as set by toggleCivility; it is
     * 0 until civility 1 or 2 is applied.
     */
    private int mDrawable;

    /**
     * Returns the binding subclass, which looks up the views and calls setAfterViews; a plain
     * MyAccountFragment would keep every view field null.
     */
    public static MyAccountFragment newInstance() {
        return new MyAccountFragment_();
    }

    public void setAfterViews() {

        setHasOptionsMenu(true);

        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), android.R.color.white), ContextCompat.getColor(getActivity(), android.R.color.white));
        tabLayout.setSelectedTabIndicatorHeight(12);

        // Adding tab item
        this.mCategoryTab = tabLayout.newTab();
        // The two tab objects are kept so the listener can tell them apart by identity.
        this.mPersonalTab = tabLayout.newTab();

        tabLayout.addTab(mCategoryTab.setText(getResources().getString(R.string.account_categories_section_label)));
        tabLayout.addTab(mPersonalTab.setText(getResources().getString(R.string.account_personal_section_label)));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // TabLayout selects the first tab added, the category tab, before this listener
                // exists, so the panels' starting visibility comes from the layout.
                if (tab == mCategoryTab) {
                    layoutCategories.setVisibility(View.VISIBLE);
                    layoutPersonal.setVisibility(View.GONE);
                } else if (tab == mPersonalTab) {
                    layoutCategories.setVisibility(View.GONE);
                    layoutPersonal.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Puts the subscription list into the category container; a commit runs asynchronously.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_category_select, SubscribtionFragment.newInstance()).commit();

        // The watchers are attached before initData, so the setText calls inside it already run
        // the modification check.
        firstNameUpdate.addTextChangedListener(this);
        lastNameUpdate.addTextChangedListener(this);
        birthdateUpdate.addTextChangedListener(this);

        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        initData();
        setDateTimeField();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed whether or not the dialog opens, so no other handler sees it;
        // any other item returns false.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isAccountModified()){
                    displayConfirmModificationsDialog();
                }
                handled = true;
                break;
        }

        return handled;
    }

    public boolean isAccountModified() {
        return isAccountModified;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit re-runs the full comparison, so undoing an edit disables save again: stored
        // "Ana", typing "Anna" enables it, deleting back to "Ana" disables it.
        testAccountChanges(checkIfUserModifiedAccount());
    }

    @Override
    public void onUpdateSuccess() {
        isAccountModified = false;
        birthDateInit = birthdateUpdate.getText().toString();

        btnSaveChanges.setEnabled(false);
        changeSaveButtonStyle(false);

        spinner.setVisibility(View.GONE);
        Snackbar.make(layoutFragment, getString(R.string.account_update_success), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateError() {
        spinner.setVisibility(View.GONE);
        Snackbar.make(layoutFragment, getString(R.string.account_update_fail), Snackbar.LENGTH_SHORT).show();
    }

    protected void btn_mister_update() {
        // Restyles the buttons and sets selectedCivility before the check, so the check sees the
        // new choice.
        toggleCivility(1);
        testAccountChanges(checkIfUserModifiedAccount());
    }

    protected void btn_miss_update() {
        toggleCivility(2);
        testAccountChanges(checkIfUserModifiedAccount());
    }

    protected void saveChanges() {
        updateUserProfile();
    }

    protected void setBirthDate() {
        // Shows the dialog that setDateTimeField creates, so it depends on setAfterViews having
        // run.
        mDatePickerDialog.show();
    }

    protected void onClickChangePassword() {
        Intent changePasswordIntent = new Intent(getActivity(), ChangePasswordActivity_.class);
        // Any result returns to this fragment under request code 55556.
        startActivityForResult(changePasswordIntent, 55556);
    }

    /**
     * Asks for confirmation before logging out; only the yes button clears the session and leaves
     * the screen.
     */
    protected void onClickLogout() {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.modal_validation_layout, null);
        final AlertDialog alertD = new AlertDialog.Builder(getActivity()).create();

        alertD.setView(promptView);

        TextView title = (TextView) promptView.findViewById(R.id.modal_validation_title);
        title.setText(getString(R.string.disconnect_modal_title));

        TextView content = (TextView) promptView.findViewById(R.id.modal_validation_content);
        content.setText(getString(R.string.disconnect_modal_content));

        Button buttonYes = (Button) promptView.findViewById(R.id.modal_validation_button_yes);
        buttonYes.setText(getString(R.string.general_disconnect));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.logout(getActivity(), myPrefs);
                PelriviaConfig.disableAllCampaigns(getActivity(), true);

                alertD.dismiss();

                Intent i = new Intent(getActivity(), LoginActivity_.class);
                // NEW_TASK with CLEAR_TASK drops the current back stack, so Back cannot return to
                // the account screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        Button buttonCancel = (Button) promptView.findViewById(R.id.modal_validation_button_cancel);
        buttonCancel.setText(getString(R.string.general_cancel));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        alertD.show();
    }

    /**
     * Yes saves the form. Cancel reloads the stored values through initData and discards the
     * edits. Neither choice leaves the screen.
     */
    public void displayConfirmModificationsDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.modal_validation_layout, null);
        final AlertDialog alertD = new AlertDialog.Builder(getActivity()).create();

        alertD.setView(promptView);

        TextView title = (TextView) promptView.findViewById(R.id.modal_validation_title);
        title.setText(getString(R.string.confirm_changes_modal_title));

        TextView content = (TextView) promptView.findViewById(R.id.modal_validation_content);
        content.setText(getString(R.string.confirm_changes_modal_content));

        Button buttonYes = (Button) promptView.findViewById(R.id.modal_validation_button_yes);
        buttonYes.setText(getString(R.string.general_save_changes));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateUserProfile();
                alertD.dismiss();
            }
        });

        Button buttonCancel = (Button) promptView.findViewById(R.id.modal_validation_button_cancel);
        buttonCancel.setText(getString(R.string.general_cancel));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initData();
                alertD.dismiss();
            }
        });

        alertD.show();
    }


    /**
     * Keeps the flag, the enabled state and the button colours in step from a single boolean.
     */
    private void testAccountChanges(boolean isAccountModified) {
        this.isAccountModified = isAccountModified;
        btnSaveChanges.setEnabled(isAccountModified);
        changeSaveButtonStyle(isAccountModified);
    }

    private void changeSaveButtonStyle(boolean isAccountModified) {
        // A modified form gets the secondary colour with white text; an unmodified one gets grey
        // on grey.
        btnSaveChanges.setBackgroundColor(ContextCompat.getColor(getActivity(), isAccountModified ? R.color.secondary : com.digits.sdk.android.R.color.tw__light_gray));
        btnSaveChanges.setTextColor(ContextCompat.getColor(getActivity(), isAccountModified ? android.R.color.white : com.digits.sdk.android.R.color.tw__medium_gray));
    }

    private void initData() {

        // Social logins have no password to change, so the button is hidden for them.
        if (myPrefs.isFacebookLogin().get() || myPrefs.isGoogleLogin().get()) {
            btnChangePassword.setVisibility(View.GONE);
        }

        emailProfil.setText(myPrefs.emailUser().get());
        // Must run before the setText calls and the avatar branch. It sets selectedCivility, which
        // the triggered check reads, and mDrawable, which the avatar branch uses.
        toggleCivility(myPrefs.civilityUser().get());
        firstNameUpdate.setText(myPrefs.firstNameUser().get());
        lastNameUpdate.setText(myPrefs.lastNameUser().get());

        if ((myPrefs.isGoogleLogin().get() || myPrefs.isFacebookLogin().get()) && !myPrefs.imageUrlUser().get().isEmpty()) // If user connected with social network, use her social avatar
        {
            // The civility drawable is the fallback if the download fails; passing true keeps
            // mAvatarBase64 empty, so the downloaded picture is not sent back as an upload.
            getAvatarFromURL(myPrefs.imageUrlUser().get(), mDrawable, true);
        } else {
            // Marks the avatar as default so later civility taps can swap the picture.
            mIsDefaultAvatar = true;
            btnAvatar.setImageResource(mDrawable);
        }

        if (!myPrefs.birthDateUser().get().isEmpty()) {

            try {
                // Converts the stored value to display form, e.g. "1990-04-15" becomes "4/15/90"
                // in a US locale. Setting the baseline before setText makes the triggered check
                // find no change. On a parse failure the field and baseline keep their previous
                // values.
                birthDateInit = DateFormat.getDateInstance(DateFormat.SHORT).format(mDateFormatter.parse(myPrefs.birthDateUser().get()));
                birthdateUpdate.setText(birthDateInit);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the picker once, opening on the current date. A chosen date is written in short
     * format, which fires afterTextChanged.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        mDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the month passes through
                // without an offset.
                newDate.set(year, monthOfYear, dayOfMonth);
                birthdateUpdate.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reports a change when any one of the four values differs. The birth date is compared in
     * display form against birthDateInit, so "4/15/90" against "4/15/90" counts as unchanged.
     */
    private boolean checkIfUserModifiedAccount() {
        return myPrefs.civilityUser().get() != selectedCivility
                || !myPrefs.firstNameUser().get().equals(firstNameUpdate.getText().toString())
                || !myPrefs.lastNameUser().get().equals(lastNameUpdate.getText().toString())
                || !birthDateInit.equals(birthdateUpdate.getText().toString());
    }

    /**
     * Loads the image asynchronously and shows it when ready; the Base64 copy is kept only for
     * non-social avatars, and a failed load shows the given fallback drawable.
     */
    private void getAvatarFromURL(String url, final int drawable, final boolean isSocialLogin) {
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);

                // If it's not a Facebook or Google avatar, we use the image encoded for the update
                if (!isSocialLogin) {
                    mAvatarBase64 = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                }
                btnAvatar.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                btnAvatar.setImageResource(drawable);
                super.onLoadFailed(e, errorDrawable);
            }
        });
    }

    /**
     * For a value other than 1 or 2, both branches are skipped: mDrawable and the button styles
     * stay as they were, yet selectedCivility still takes the value.
     */
    private void toggleCivility(int selectedIndex) {
        if (selectedIndex == 1) {
            mDrawable = R.drawable.ic_default_avatar_homme;
            btn_mister_update.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
            btn_mister_update.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            btn_miss_update.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            btn_miss_update.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
        } else if (selectedIndex == 2) {
            mDrawable = R.drawable.ic_default_avatar_femme;
            btn_mister_update.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            btn_mister_update.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
            btn_miss_update.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
            btn_miss_update.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }

        // The picture is swapped only while the default avatar is showing and no uploaded avatar
        // exists, so a real photo is never replaced.
        if (mIsDefaultAvatar && mAvatarBase64.isEmpty()) {
            btnAvatar.setImageResource(mDrawable);
        }

        this.selectedCivility = selectedIndex;
    }

    private void updateUserProfile() {

        // The spinner stays visible until onUpdateSuccess or onUpdateError hides it.
        spinner.setVisibility(View.VISIBLE);

        // A fresh request is built on every save and attached to this fragment as its callback
        // view.
        mUserReq = new UserRequest(getActivity(), myPrefs);
        mUserReq.attachView(this);

        String birthDateToSend = "";
        try {
            // Converts the display date back, e.g. "4/15/90" to "1990-04-15". An empty or
            // unreadable field throws ParseException, which is caught, so an empty string is sent.
            birthDateToSend = mDateFormatter.format(DateFormat.getDateInstance(DateFormat.SHORT).parse(birthdateUpdate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Email, image URL and login type come from the stored preferences, not from the form.
        mUserReq.updateUser(selectedCivility, firstNameUpdate.getText().toString(), lastNameUpdate.getText().toString(), myPrefs.emailUser().get(), birthDateToSend, mAvatarBase64, myPrefs.imageUrlUser().get(), myPrefs.isFacebookLogin().get(), myPrefs.isGoogleLogin().get());
    }
}
