/*
 * Screen where the user picks taste categories. Selection, loading and the tutorial anchor live in
 * TastesFragment. Each resume registers a connectivity callback that reloads the tastes when the
 * device is online. A tutorial is tracked by the nbStepsTutoTastes preference. Step 1 is the
 * two-tap highlight from displayTutoStep1_2, step 2 the overlay of displayTutoStep3, step 3 its
 * dismissal, and step 4 the final overlay shown on close. Closing either posts the selection
 * through TastesRequest, shows that final overlay, or finishes. When the screen was opened right
 * after account creation, it continues to the dashboard.
 */
package com.daldavio.sweepin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavio.sweepin.bridge.OnConnectionChanges;
import com.daldavio.sweepin.fragment.TastesFragment;
import com.daldavio.sweepin.request.api.TastesRequest;
import com.daldavio.sweepin.util.ConnectivityChanges;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_tastes)
public class TastesActivity extends BaseActivity implements OnConnectionChanges, TastesRequest.TastesView {

    @Pref
    protected MyPrefs_ myPrefs;

    @ViewById
    protected Toolbar toolbar;
    @ViewById(R.id.spinner)
    protected ProgressBar spinner;
    @ViewById(R.id.no_connection_text)
    protected TextView noConnection;
    @ViewById(R.id.tuto_layout)
    protected LinearLayout tutoLayout;
    @ViewById(R.id.v_tuto)
    protected View vTuto;

    /**
     * Set only by updateMenuIcon; when true, closing posts the selection instead of just
     * finishing.
     */
    private boolean mIsAccountModified = false;
    /**
     * Kept only in memory, so the two-tap step starts over if the activity is recreated.
     */
    private boolean isTutoStep1Done = false;
    /**
     * Read from the "tastes_after_creation_action" extra; it changes the home icon and makes
     * closing open the dashboard.
     */
    private boolean mIsCalledFromAccountCreation;
    private TastesFragment mTastesFragment;

    @AfterViews
    public void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Any stored value below 4 is reset to 0. An unfinished tutorial therefore restarts from
        // the beginning each time the screen opens, and only a completed one is remembered.
        if(myPrefs.nbStepsTutoTastes().get() < 4) {
            myPrefs.edit().nbStepsTutoTastes().put(0).apply();
        }

        if (getIntent().getExtras() != null) {
            mIsCalledFromAccountCreation = getIntent().getBooleanExtra("tastes_after_creation_action",false);
        }

        if (mIsCalledFromAccountCreation) {
            displayCloseButton();
        }

        // The fragment receives the same account-creation flag under its own key and is added to
        // the content_tastes container.
        mTastesFragment = TastesFragment.newInstance();
        Bundle args = new Bundle();
        args.putBoolean("tastes_after_creation_frag_action", mIsCalledFromAccountCreation);
        mTastesFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_tastes, mTastesFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Tester la connexion
        ConnectivityChanges.getInstance().init(this, TastesActivity.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain, so the fragment is asked to show the tutorial again while the
        // stored step is still 0. The overlay is made clickable to take touches.
        if(myPrefs.nbStepsTutoTastes().get() < 1) {
            tutoLayout.setClickable(true);
            mTastesFragment.showTutorial();
        }
    }

    /**
     * Callback from TastesRequest after a successful post. After account creation it opens the
     * dashboard; otherwise it returns RESULT_OK with "taste_extra" set to true. The screen closes
     * in both cases.
     */
    @Override
    public void onTastesSaved() {
        if(mIsCalledFromAccountCreation) {
            startDashboard();
        } else {
            Intent intent = new Intent();
            intent.putExtra("taste_extra", true);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.anim_result_search_up_easein, R.anim.anim_dashboard_close_easeinout);
    }

    public void changeSpinnerVisibility(boolean isVisible) {
        if (isVisible) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionChanges(boolean isConnected) {
        if (isConnected) {
            noConnection.setVisibility(View.GONE);
            changeSpinnerVisibility(true);
            // On connection the spinner is shown and the fragment reloads the tastes.
            mTastesFragment.executeTastesRequest();
        } else {
            noConnection.setVisibility(View.VISIBLE);
        }
    }

    private void displayCloseButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(TastesActivity.this, R.drawable.ic_close));
        }
    }

    /**
     * The parameter is inverted. Passing false means the selection changed, so the done icon is
     * shown and mIsAccountModified becomes true. Passing true shows the back icon and clears the
     * flag.
     */
    public void updateMenuIcon(boolean hasAccountNotChanged) {
        if(getSupportActionBar() != null) {
            if(!hasAccountNotChanged) {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(TastesActivity.this, R.drawable.ic_done));
            } else {
                getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(TastesActivity.this, R.drawable.ic_back));
            }
        }
        mIsAccountModified = !hasAccountNotChanged;
    }

    private void startScaleAnimation(Button button) {
        // Grows the button from 0 to full size about its center over 500 ms. The overshoot
        // interpolator briefly passes full size before settling.
        ScaleAnimation scale = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        scale.setInterpolator(new OvershootInterpolator());
        button.startAnimation(scale);
    }

    /**
     * screenPos holds the on-screen x and y of the element to highlight. The button's y is reduced
     * by the status bar height because the overlay's coordinates start below it; the text is
     * placed at the raw y. For example, with y = 600 and a 72-pixel status bar, the button sits at
     * 528.
     */
    public void displayTutoStep1_2(final int[] screenPos) {
        final View viewStep1 = LayoutInflater.from(TastesActivity.this).inflate(R.layout.tuto_tastes_step_1_2, null);
        viewStep1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final Button button = (Button) viewStep1.findViewById(R.id.btn_Shopping);

        button.setX(screenPos[0]);
        button.setY(screenPos[1] - Utils.getStatusBarHeight(TastesActivity.this));

        final TextView content = (TextView) viewStep1.findViewById(com.pelrivia.sdk.R.id.text);
        content.setY(screenPos[1]);
        content.setMovementMethod(new ScrollingMovementMethod());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap turns the highlight into a white-bordered button and shows the
                // step 2 text. The second tap removes the overlay, reveals the shopping category,
                // and shows the next overlay only if the stored step is below 3.
                if(!isTutoStep1Done) {
                    isTutoStep1Done = true;

                    startScaleAnimation(button);

                    button.setBackground(ContextCompat.getDrawable(TastesActivity.this, R.drawable.btn_white_border_selector));
                    button.setTextColor(ContextCompat.getColor(TastesActivity.this, android.R.color.white));
                    content.setText(getString(R.string.tastes_tuto_step_2));
                } else {
                    startScaleAnimation(button);
                    tutoLayout.removeAllViewsInLayout();
                    mTastesFragment.makeShoppingVisible();

                    if(myPrefs.nbStepsTutoTastes().get() < 3) {
                        displayTutoStep3();
                    }
                }
            }
        });
        tutoLayout.addView(viewStep1);
        // Stored as 1 once the overlay is added, so later focus gains no longer request the
        // tutorial.
        myPrefs.edit().nbStepsTutoTastes().put(1).apply();
    }

    private void displayTutoStep3() {
        // Stored as 2 as soon as this overlay is shown; its button moves the step to 3 and
        // releases touches.
        myPrefs.edit().nbStepsTutoTastes().put(2).apply();
        final LayoutInflater inflater = LayoutInflater.from(TastesActivity.this);
        View viewStep3 = inflater.inflate(R.layout.tuto_tastes_step_3, null);
        viewStep3.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Button button = (Button) viewStep3.findViewById(R.id.btn_got_it);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myPrefs.edit().nbStepsTutoTastes().put(3).apply();
                tutoLayout.removeAllViewsInLayout();
                tutoLayout.setClickable(false);
            }
        });
        tutoLayout.addView(viewStep3);
    }

    private void displayTutoStep4() {
        // The step is stored as 4 before the overlay appears. Its button calls postTastesModif,
        // which then finds the step complete and posts instead of showing this overlay again.
        myPrefs.edit().nbStepsTutoTastes().put(4).apply();
        tutoLayout.setClickable(true);
        final LayoutInflater inflater = LayoutInflater.from(TastesActivity.this);
        View viewStep4 = inflater.inflate(R.layout.tuto_tastes_step_4, null);
        viewStep4.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Button button = (Button) viewStep4.findViewById(R.id.btn_got_it);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTastesModif();
            }
        });

        tutoLayout.addView(viewStep4);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With nothing selected the user is asked to confirm closing; otherwise the normal
                // close flow runs. The back key follows the same rule.
                if(mTastesFragment.getmCategoriesSelectedList().isEmpty()) {
                    displayCloseConfirmation();
                } else {
                    handleCloseTastes();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if(mTastesFragment.getmCategoriesSelectedList().isEmpty()) {
            displayCloseConfirmation();
        } else {
            handleCloseTastes();
        }
    }

    private void postTastesModif() {
        // Closing is held back by the final overlay until the tutorial reaches step 4; after that
        // the selected list is posted and the spinner stays visible until the request responds.
        if(myPrefs.nbStepsTutoTastes().get() < 4) {
            displayTutoStep4();
        } else {
            spinner.setVisibility(View.VISIBLE);
            TastesRequest tastesRequest = new TastesRequest(getApplication(), myPrefs, TastesActivity.this);
            tastesRequest.executePostTastes(mTastesFragment.getmCategoriesSelectedList());
        }
    }

    private void startDashboard() {
        // The first-launch flag is cleared once the dashboard is reached from here.
        if(myPrefs.isFirstLaunchApiV3().get()) {
            myPrefs.edit().isFirstLaunchApiV3().put(false).apply();
        }
        startActivity(new Intent(TastesActivity.this, DashboardActivity_.class));
    }

    /**
     * Manage the close interaction on the activity
     */
    private void handleCloseTastes() {
        // Priority order: a modified selection is posted; otherwise the final overlay is shown if
        // the tutorial is incomplete; otherwise the screen closes, first opening the dashboard
        // after account creation.
        if (mIsAccountModified) {
            postTastesModif();
        } else {
            if(myPrefs.nbStepsTutoTastes().get() < 4) {
                displayTutoStep4();
            } else {
                if(mIsCalledFromAccountCreation) {
                    startDashboard();
                }
                finish();
                overridePendingTransition(R.anim.anim_result_search_up_easein, R.anim.anim_dashboard_close_easeinout);
            }
        }
    }

    /**
     * Display the dialog on close button cancel interaction
     */
    private void displayCloseConfirmation() {
        // The button with id button_yes only dismisses the dialog and keeps the user on the
        // screen. The button with id button_cancel dismisses it and runs handleCloseTastes, which
        // still applies the tutorial and modification checks.
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_generic_close_yes_no, null);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        TextView title = (TextView) dialogView.findViewById(R.id.title_dialog_close);
        title.setText(getString(R.string.preferences_confirmation_cancel_title));

        TextView content = (TextView) dialogView.findViewById(R.id.content_dialog_close);
        content.setText(getString(R.string.preferences_confirmation_cancel_content));

        Button buttonYes = (Button) dialogView.findViewById(R.id.button_yes);
        buttonYes.setText(getString(R.string.preferences_btn_cancel_no));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button buttonCancel = (Button) dialogView.findViewById(R.id.button_cancel);
        buttonCancel.setText(getString(R.string.preferences_btn_cancel_yes));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                handleCloseTastes();
            }
        });
        dialog.show();
    }
}
