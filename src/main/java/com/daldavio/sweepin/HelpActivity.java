package com.daldavio.sweepin;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;

/**
 * Onboarding pages shown at the first launch and from the settings. The last page, or skip, leads
 * to the login screen unless a user is already signed in.
 */
public class HelpActivity extends BaseActivity {

    protected MyPrefs_ myPrefs;

    protected TextView tvHelpText;

    protected Button btnNext;

    private String[] mPages;
    private int mCurrentPage = 0;

    protected void setAfterViews() {
        mPages = getResources().getStringArray(R.array.help_pages);
        displayPage();
    }

    private void displayPage() {
        tvHelpText.setText(mPages[mCurrentPage]);
        btnNext.setText(mCurrentPage == mPages.length - 1 ? R.string.help_start : R.string.help_next);
    }

    protected void onClickNext() {
        if (mCurrentPage < mPages.length - 1) {
            mCurrentPage++;
            displayPage();
        } else {
            finishHelp();
        }
    }

    /**
     * From the settings the user is signed in and simply goes back there. Otherwise login opens
     * with login_from_help, which blocks Back since this screen is finished.
     */
    protected void finishHelp() {
        if (!Utils.isUserConnected(this, myPrefs)) {
            Intent i = new Intent(this, LoginActivity_.class);
            i.putExtra("login_from_help", true);
            startActivity(i);
        }
        finish();
    }
}
