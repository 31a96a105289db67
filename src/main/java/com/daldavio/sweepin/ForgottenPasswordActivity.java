/*
 * Asks the server to send a password reset mail. sendPasswordReset is wired to the send button by
 * ChangePasswordActivity_'s counterpart, ForgottenPasswordActivity_. It sends the typed email
 * through UserRequest. The result arrives as an EventBus UserSuccess or VolleyError event while
 * the screen is started.
 */
package com.daldavio.sweepin;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.daldavio.sweepin.json.user.UserSuccess;
import com.daldavio.sweepin.request.api.UserRequest;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.Subscribe;

/**
 * Asks the server to send a password reset mail. On success the screen closes with RESULT_OK, and
 * the login screen shows the confirmation.
 */
public class ForgottenPasswordActivity extends BaseActivity {

    protected MyPrefs_ myPrefs;

    protected Toolbar toolbar;

    protected EditText emailForgotten;

    protected ProgressBar spinner;

    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    protected void sendPasswordReset() {
        spinner.setVisibility(View.VISIBLE);
        new UserRequest(this, myPrefs).askForPasswordReset(emailForgotten.getText().toString().trim());
    }

    @Subscribe
    public void onEvent(UserSuccess userSuccess) {
        spinner.setVisibility(View.GONE);
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe
    public void onEvent(VolleyError volleyError) {
        // The screen stays open, so the address can be corrected and sent again.
        spinner.setVisibility(View.GONE);
        Utils.showErrorDialog(this, getString(R.string.generic_error));
    }
}
