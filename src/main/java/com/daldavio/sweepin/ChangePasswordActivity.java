/*
 * Changes the password through UserRequest after checking the two typed values locally.
 * savePassword is wired to the save button by ChangePasswordActivity_. The server's answer comes
 * back as an EventBus event, either UserSuccess or VolleyError. BaseActivity registers this screen
 * for those events only while it is started.
 */
package com.daldavio.sweepin;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daldavio.sweepin.json.user.UserSuccess;
import com.daldavio.sweepin.request.api.UserRequest;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.Subscribe;

/**
 * Sets a new password for the signed-in user. The password is typed twice and sent only when
 * both match; on success the screen closes with RESULT_OK.
 */
public class ChangePasswordActivity extends BaseActivity {

    protected MyPrefs_ myPrefs;

    protected Toolbar toolbar;

    protected EditText newPassword;

    protected EditText confirmPassword;

    protected ProgressBar spinner;

    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    protected void savePassword() {
        String password = newPassword.getText().toString();

        // "abc" and "abd" fail as a mismatch, and two empty fields also fail, because the empty
        // check comes before the comparison.
        if (password.isEmpty() || !password.equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(getString(R.string.change_password_mismatch));
        } else {
            spinner.setVisibility(View.VISIBLE);
            // The email identifies the account; UserRequest stores the new password on success.
            new UserRequest(this, myPrefs).changePassword(myPrefs.emailUser().get(), password);
        }
    }

    @Subscribe
    public void onEvent(UserSuccess userSuccess) {
        spinner.setVisibility(View.GONE);
        Toast.makeText(this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The screen stays open with both fields kept, so the user can retry.
     */
    @Subscribe
    public void onEvent(VolleyError volleyError) {
        spinner.setVisibility(View.GONE);
        Utils.showErrorDialog(this, getString(R.string.generic_error));
    }
}
