/*
 * Drives the sign-in screen: a user can log in with email and password, register through a form,
 * or register through Google or Facebook. Every path ends in a UserRequest call, and the outcome
 * comes back through the two @Subscribe onEvent handlers, which either move on to the next screen
 * or show an error. The Google and Facebook flows fill the shared social* fields and set a
 * from*Registration flag before posting. The VolleyError handler reads those same fields and flags
 * to retry a duplicate account as an update. setAfterViews must run first, because it builds
 * mGoogleApiClient, callbackManager and the slide animations that the click handlers and switchers
 * use.
 */
package com.daldavio.sweepin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.daldavio.sweepin.bridge.OnConnectionChanges;
import com.daldavio.sweepin.custom.TextViewCustomFont;
import com.daldavio.sweepin.json.user.UserSuccess;
import com.daldavio.sweepin.request.api.UserRequest;
import com.daldavio.sweepin.util.ConnectivityChanges;
import com.daldavio.sweepin.util.MyFonts;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pelrivia.sdk.PermissionDialogActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements OnConnectionChanges,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The two civility toggles; toggleCivility swaps their colours so that only one looks
     * selected.
     */
    @ViewById(R.id.ts_miss_registration)
    protected TextView btn_miss_registration;

    @ViewById(R.id.ts_mister_registration)
    protected TextView btn_mister_registration;

    @ViewById(R.id.social_facebook)
    protected Button btnFacebook;

    @ViewById(R.id.social_google)
    protected Button btnGoogle;

    @ViewById(R.id.input_email_login)
    protected TextInputLayout emailInputLogin;

    @ViewById(R.id.input_email_register)
    protected TextInputLayout emailInputRegister;

    @ViewById(R.id.email_inscription)
    protected EditText emailRegister;

    @ViewById(R.id.email_login)
    protected EditText emailLogin;

    @ViewById(R.id.prenom)
    protected EditText firstNameRegister;

    @ViewById(R.id.nom)
    protected EditText lastNameRegister;

    @ViewById(R.id.input_first_name_register)
    protected TextInputLayout firstNameInputRegister;

    @ViewById(R.id.input_last_name_register)
    protected TextInputLayout lastNameInputRegister;

    /**
     * Generated preferences wrapper; this class reads and writes passwordUser, previouslyStarted
     * and nbStepsTutoTastes through it.
     */
    @Pref
    protected MyPrefs_ myPrefs;

    @ViewById(R.id.no_connection_textview_header)
    protected TextView noConnection;

    @ViewById(R.id.input_password_login)
    protected TextInputLayout passwordInputLogin;

    @ViewById(R.id.password_login)
    protected EditText passwordLogin;

    @ViewById(R.id.input_password_register)
    protected TextInputLayout passwordInputRegister;

    @ViewById(R.id.password_inscription)
    protected EditText passwordRegister;

    @ViewById(R.id.progressBarCircularIndeterminate)
    protected ProgressBar spinner;

    @ViewById(R.id.ts_top_bar)
    protected TextSwitcher tsTopBar;

    @ViewById(R.id.ts_title)
    protected TextSwitcher tsTitle;

    @ViewById(R.id.ts_info)
    protected TextSwitcher tsInfo;

    @ViewById(R.id.tv_fast_registration)
    protected TextView tvFastRegistration;

    @ViewById(R.id.login_layout)
    protected LinearLayout loginLayout;

    @ViewById(R.id.main_layout)
    protected LinearLayout mainLayout;

    @ViewById(R.id.inscription_content)
    protected LinearLayout signUpLayout;

    /**
     * Replaced by a new UserRequest on every create or connect call. The VolleyError handler calls
     * updateUser on whichever instance was created last.
     */
    protected UserRequest userReq;

    private boolean isLoginFromFields = false;
    private boolean isCreatedFromFields = false;

    /* Animations and Facebook */
    private Animation mIn;
    /**
     * mIn and mOut are loaded in setAfterViews before setSwitcherFactory runs, because the title
     * and info switchers take them as their animations.
     */
    private Animation mOut;
    private ProfileTracker profileTracker;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

        }

    };

    /**
     * Profile data collected by the Google or Facebook flow. It is passed to createUser and kept
     * so that a duplicate_entry error can resend it through updateUser.
     */
    private String socialEmail;
    private String socialPassword;
    private String socialLastName;
    private String socialFirstName;
    private String socialImageUrl;
    private String socialCoverUrl;

    /**
     * Civility codes use 1 for the mister toggle and 2 for the miss toggle, the same values that
     * toggleCivility and getFacebookUserCivility produce.
     */
    private int socialCivility;
    /**
     * Starts at 1, so a form submitted without touching either toggle registers with the mister
     * value.
     */
    private int selectedCivility = 1;

    /* Google */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Read by onBackPressed; when true, back presses do nothing.
     */
    private boolean mIsLoginFromHelp = false;
    private boolean mIsLoginFromInside = false;
    /**
     * Stays empty unless the activity was launched with login_from_inside. In that case it holds
     * the text of the warning dialog.
     */
    private String mContentWarningDialog = "";

    /**
     * Set when a social sign-in starts. The VolleyError handler checks these flags to choose
     * between retrying with updateUser and showing the already-in-use dialog.
     */
    private boolean fromGoogleRegistration = false;
    private boolean fromFacebookRegistration = false;

    /**
     * Runs once the views are injected. It reads the launch extras, builds the Google client,
     * configures the input fields and animations, and may show the warning dialog.
     */
    @AfterViews
    public void setAfterViews() {

        Intent i = getIntent();
        // getBooleanExtra falls back to false when a key is missing, so only the null extras
        // bundle needs a guard.
        if(i.getExtras() != null) {
            mIsLoginFromHelp = i.getBooleanExtra("login_from_help", false);
            mIsLoginFromInside = i.getBooleanExtra("login_from_inside", false);

            if(mIsLoginFromInside) {
                mContentWarningDialog = i.getStringExtra("action_from_inside");
            }
        }

        // Tints the progress spinner, which is shown while a request is in flight and hidden by
        // the result handlers.
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.shark), PorterDuff.Mode.MULTIPLY);

        // Init Google Sign in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();

        // The floating hints for both forms are set here in code.
        emailInputLogin.setHint(getResources().getString(R.string.hint_email));
        passwordInputLogin.setHint(getResources().getString(R.string.hint_password));

        emailInputRegister.setHint(getResources().getString(R.string.hint_email));
        passwordInputRegister.setHint(getResources().getString(R.string.hint_password));
        firstNameInputRegister.setHint(getResources().getString(R.string.hint_first_name));
        lastNameInputRegister.setHint(getResources().getString(R.string.hint_last_name));

        // Each field gets its own listener. The listener only closes the keyboard on the DONE
        // action and never submits the form.
        passwordLogin.setOnEditorActionListener(ActionListener.newInstance(this));
        emailLogin.setOnEditorActionListener(ActionListener.newInstance(this));
        passwordRegister.setOnEditorActionListener(ActionListener.newInstance(this));
        emailRegister.setOnEditorActionListener(ActionListener.newInstance(this));
        firstNameRegister.setOnEditorActionListener(ActionListener.newInstance(this));
        lastNameRegister.setOnEditorActionListener(ActionListener.newInstance(this));

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        btnFacebook.setTypeface(font);
        btnGoogle.setTypeface(font);

        // sdkInitialize runs only when the SDK has not been initialized yet, so later launches of
        // this screen skip it.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }

        // Must exist before the Facebook button registers mCallback on it and before
        // onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        // These two animations must be loaded before setSwitcherFactory, which assigns them to
        // tsTitle and tsInfo.
        mIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        mOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        setSwitcherFactory();

        // Explain why login is needed when coming from inside the app
        if(mIsLoginFromInside) {
            // Runs only when login_from_inside was passed, so mContentWarningDialog has been
            // filled from the intent by this point.
            displayNeedLoginDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so the offline banner follows connectivity through
        // onConnectionChanges.
        ConnectivityChanges.getInstance().init(this, this);
    }

    /**
     * Shows a dismiss-only dialog that contains mContentWarningDialog. The OK button and the close
     * icon both just dismiss it.
     */
    private void displayNeedLoginDialog() {
        // Create dialog
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_message_container, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog is created first and then given the inflated view, so the view belongs to
        // that dialog instance and both click listeners can dismiss it.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setView(dialogView);

        // Content
        TextView content = (TextView) dialogView.findViewById(R.id.custom_dialog_message);
        content.setText(mContentWarningDialog);

        // Ok button
        Button buttonOk = (Button) dialogView.findViewById(R.id.custom_dialog_button_ok);
        buttonOk.setText(getString(R.string.I_understand));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView imgClose = (ImageView) dialogView.findViewById(R.id.custom_dialog_img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setSwitcherFactory()  {
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        tsTopBar.setInAnimation(in);
        tsTopBar.setOutAnimation(out);
        tsTopBar.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {

                TextViewCustomFont myText = new TextViewCustomFont(LoginActivity.this);
                myText.setText(getResources().getString(R.string.register));
                myText.setGravity(Gravity.CENTER);
                myText.setBackgroundColor(Color.TRANSPARENT);
                myText.setTextSize(16);
                myText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.shark));
                myText.setTypeface(MyFonts.getMuseoSans(LoginActivity.this));
                return myText;

            }
        });

        tsTitle.setInAnimation(mIn);
        tsTitle.setOutAnimation(mOut);
        tsTitle.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextViewCustomFont myText = new TextViewCustomFont(LoginActivity.this);
                myText.setText(getResources().getString(R.string.welcome_to_proxity));
                myText.setGravity(Gravity.CENTER);
                myText.setTextSize(50);
                myText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.regent_gray));
                myText.setTypeface(MyFonts.getMuseoSans300(LoginActivity.this));
                return myText;
            }
        });

        tsInfo.setInAnimation(mIn);
        tsInfo.setOutAnimation(mOut);
        tsInfo.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextViewCustomFont myText = new TextViewCustomFont(LoginActivity.this);
                myText.setText(getResources().getString(R.string.i_have_account));
                myText.setTextSize(16);
                myText.setTypeface(MyFonts.getMuseoSans(LoginActivity.this));
                return myText;
            }
        });

    }

    /**
     * Index 1 highlights the mister toggle and index 2 the miss toggle. Any other value leaves the
     * colours unchanged but is still stored in selectedCivility. For example, toggleCivility(2)
     * greys the miss background, whitens its text, clears the mister background, and sets
     * selectedCivility to 2.
     */
    private void toggleCivility(int index) {
        if(index == 1) {
            btn_mister_registration.setBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            btn_mister_registration.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            btn_miss_registration.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            btn_miss_registration.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        } else if(index == 2) {
            btn_mister_registration.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            btn_mister_registration.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            btn_miss_registration.setBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            btn_miss_registration.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }

        selectedCivility = index;
    }

    /**
     * When launched from help, the back press is swallowed entirely: no finish and no transition.
     */
    @Override
    public void onBackPressed() {

        // Going back is blocked when launched from help
        if(!mIsLoginFromHelp) {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.slide_right_out);
        }

    }

    /**
     * Called by ConnectivityChanges after the registration in onResume. It shows the no-connection
     * header while offline and hides it once connected.
     */
    @Override
    public void onConnectionChanges(boolean isConnected) {
        if (isConnected) {
            noConnection.setVisibility(View.GONE);
        } else {
            noConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both civility handlers route through toggleCivility so that the colours and selectedCivility
     * stay in step.
     */
    @Click(R.id.ts_mister_registration)
    protected void btn_mister_registration() {
        toggleCivility(1);
    }

    @Click(R.id.ts_miss_registration)
    protected void btn_miss_registration() {
        toggleCivility(2);
    }

    /**
     * Form registration overload, with no picture or cover. Like every request helper here, it
     * replaces userReq before sending.
     */
    private void createUser(String email, String password, boolean receiveNewsLetter, int civility,
                            String lastName, String firstName, boolean isGoogleLogin, boolean isFacebookLogin) {
        userReq = new UserRequest(this, myPrefs);
        userReq.createUser(email, password, receiveNewsLetter, civility, lastName, firstName, isGoogleLogin, isFacebookLogin);
    }

    /**
     * Social registration overload, which also sends the picture URL and cover URL. Google passes
     * an empty cover string and Facebook passes null.
     */
    private void createUser(String email, String password, boolean receiveNewsLetter, int civility,
                            String lastName, String firstName, boolean isGoogleLogin, boolean isFacebookLogin, String picUrl, String coverUrl) {
        userReq = new UserRequest(this, myPrefs);
        userReq.createUser(email, password, receiveNewsLetter, civility, lastName,
                firstName, isGoogleLogin, isFacebookLogin, picUrl, coverUrl);
    }

    /**
     * Creates a fresh UserRequest and sends the login. The result arrives later in one of the
     * onEvent handlers.
     */
    private void connectUser(String email, String password) {
        userReq = new UserRequest(this, myPrefs);
        userReq.connectUser(email, password);
    }

    /**
     * Shows the spinner and sends the login only when both login fields are non-empty. Otherwise
     * it shows an error dialog.
     */
    @Click(R.id.btn_connection_login)
    protected void onClickOnBtnLogin() {
        if(loginFormValidator()) {
            isLoginFromFields = true;
            spinner.setVisibility(View.VISIBLE);
            connectUser(emailLogin.getText().toString(), passwordLogin.getText().toString());
        } else {
            spinner.setVisibility(View.GONE);
            Utils.showErrorDialog(this, getString(R.string.error_login_fields));
        }
    }

    /**
     * Only rejects empty strings. A field holding a single space passes and is sent unchanged.
     */
    private boolean loginFormValidator() {
        return !emailLogin.getText().toString().equals("") && !passwordLogin.getText().toString().equals("");
    }

    /**
     * Registers from the form with newsletter set to true, the selected civility, and both social
     * flags false. Empty fields produce an error dialog instead.
     */
    @Click(R.id.btn_inscription)
    protected void onClickBtnRegistration() {
        if(registrationFormValidator()) {
            isCreatedFromFields = true;
            spinner.setVisibility(View.VISIBLE);
            createUser(emailRegister.getText().toString(),
                    passwordRegister.getText().toString(),
                    true,
                    selectedCivility,
                    lastNameRegister.getText().toString(),
                    firstNameRegister.getText().toString(),
                    false,
                    false);
        } else {
            spinner.setVisibility(View.GONE);
            Utils.showErrorDialog(this, getString(R.string.error_login_registration_fields));
        }
    }

    /**
     * True only when all four registration fields are non-empty. As with the login check,
     * whitespace counts as content.
     */
    private boolean registrationFormValidator() {
        return !emailRegister.getText().toString().equals("") &&
                !passwordRegister.getText().toString().equals("") &&
                !lastNameRegister.getText().toString().equals("") &&
                !firstNameRegister.getText().toString().equals("");
    }

    /**
     * The mode is read from the sign-up layout's visibility. isLoginMode is true while sign-up is
     * showing, so that branch switches the screen to login and hides the fast-registration text.
     * The else branch restores sign-up.
     */
    @Click(R.id.ts_top_bar)
    public void switchLoginAndRegister() {
        boolean isLoginMode = signUpLayout.getVisibility() == View.VISIBLE;

        if(isLoginMode) {
            tsTopBar.setText(getResources().getString(R.string.login));
            tsTitle.setText(getResources().getString(R.string.login_title));
            tsInfo.setText(getResources().getString(R.string.i_do_not_have_account));
            signUpLayout.setVisibility(View.GONE);
            tvFastRegistration.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            tsTopBar.setText(getResources().getString(R.string.register));
            tsTitle.setText(getResources().getString(R.string.welcome_to_proxity));
            tsInfo.setText(getResources().getString(R.string.i_have_account));
            loginLayout.setVisibility(View.GONE);
            signUpLayout.setVisibility(View.VISIBLE);
            tvFastRegistration.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.link_lost_password)
    public void onClickForgottenPassword() {
        Intent i = new Intent(this, ForgottenPasswordActivity_.class);
        // Request code 55666 is matched in onActivityResult, where RESULT_OK shows the
        // password-reset success message.
        startActivityForResult(i, 55666);
    }

    /**
     * The spinner is shown before the Google picker opens and is hidden only by the result
     * handlers or onConnectionFailed.
     */
    @Click(R.id.social_google)
    protected void onClickBtnGoogle() {
        spinner.setVisibility(View.VISIBLE);
        signIn();
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Request code 12345 routes the picker's result to handleSignInResult in onActivityResult.
        startActivityForResult(signInIntent, 12345);
    }

    /**
     * Receives connection failures, because enableAutoManage was given this activity as the
     * failure listener. A resolvable failure starts its resolution under code 987654321. If that
     * intent cannot be sent, the client tries connect again. The spinner is hidden in every case.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 987654321);
            } catch (IntentSender.SendIntentException e) {
                mGoogleApiClient.connect();
            }
        }

        spinner.setVisibility(View.GONE);

    }

    @Override
    public void onConnected(Bundle bundle) {

        if (mGoogleApiClient.isConnected()) {

        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * The first chain handles the resolution code, where RESULT_OK reconnects unless a connection
     * is already in progress, and the forgotten-password code. The Google sign-in code is checked
     * separately. The three codes differ, so at most one of these branches runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 987654321) {

            if (resultCode == RESULT_OK) {
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }

            }

        } else if (requestCode == 55666) {
            if(resultCode == Activity.RESULT_OK) {
                Utils.showErrorDialog(this, getString(R.string.password_lost_success));
            }
        }

        if (requestCode == 12345) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        // Every result is also passed to the Facebook callback manager, which is how the Facebook
        // login result reaches mCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * A successful result continues to the profile lookup. Any failure, including a cancelled
     * picker, shows the generic error dialog.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            postGoogleUser(acct);

        } else {
            Utils.showErrorDialog(this, getString(R.string.generic_error));
        }

    }

    /**
     * Sets fromGoogleRegistration before any request, so a later duplicate_entry error is retried
     * as an update. The Plus person for the account supplies gender and name, while the account
     * itself supplies email and photo.
     */
    private void postGoogleUser(final GoogleSignInAccount acct) {

        fromGoogleRegistration = true;

        Plus.PeopleApi.load(mGoogleApiClient, acct.getId()).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
            @Override
            public void onResult(@NonNull People.LoadPeopleResult loadPeopleResult) {

                Person person = loadPeopleResult.getPersonBuffer().get(0);

                if(person != null) {

                    // Shifts the gender value by one to get a civility code: 0 becomes 1, which is
                    // the mister value, and 1 becomes 2.
                    socialCivility = person.getGender() + 1;
                    // Social name
                    if (person.getName() != null) {
                        if (person.getName().getGivenName() != null) {
                            socialFirstName = person.getName().getGivenName();
                        }

                        if (person.getName().getFamilyName() != null) {
                            socialLastName = person.getName().getFamilyName();
                        }

                    }

                    // Social email
                    if (acct.getEmail() != null && !acct.getEmail().isEmpty()) {
                        socialEmail = acct.getEmail();
                    }

                    // Social picture
                    if (acct.getPhotoUrl() != null) {
                        socialImageUrl = acct.getPhotoUrl().toString();
                    }

                    // Password we can receive it from prefs
                    socialPassword = (!myPrefs.passwordUser().get().isEmpty()) ? myPrefs.passwordUser().get() : UUID.randomUUID().toString();

                    // Reuses the stored password when the prefs hold a non-empty one, and
                    // otherwise sends a random UUID. A name, email or photo that the account lacks
                    // keeps whatever value the social field already held.
                    createUser(socialEmail, socialPassword, true, socialCivility, socialLastName,
                            socialFirstName, true, false, socialImageUrl, "");
                }

            }

        });

    }

    /**
     * Callers must set socialEmail, socialPassword and socialCivility before calling this. Only
     * the names and the picture come from the profile, with the picture requested at 200 by 200.
     */
    private void setProfile(Profile profile) {

        if (profile.getFirstName() != null) {
            socialFirstName = profile.getFirstName();
        }

        if (profile.getLastName() != null) {
            socialLastName = profile.getLastName();
        }

        socialImageUrl = profile.getProfilePictureUri(200, 200).toString();

        spinner.setVisibility(View.VISIBLE);
        // The cover is sent as null, because the Facebook handler clears socialCoverUrl and does
        // not pass it here.
        createUser(socialEmail, socialPassword, true, socialCivility, socialLastName,
                socialFirstName, false, true, socialImageUrl, null);

    }

    /**
     * Marks the flow as Facebook before starting login with public_profile and email. The result
     * comes back through onActivityResult into callbackManager and then to mCallback.
     */
    @Click(R.id.social_facebook)
    public void onClickFacebookRegistration() {
        fromFacebookRegistration = true;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, mCallback);
    }

    /**
     * On success it runs a Graph "me" request for email and gender. Cancel and error both hide the
     * spinner and show the generic error dialog.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            // optString never returns null, a missing email comes back empty
                            if (object != null && !object.optString("email").isEmpty()) {

                                String email = object.optString("email");
                                // optString returns an empty string for a missing gender, and
                                // getFacebookUserCivility maps anything that is not "male" to 2.
                                int civility = getFacebookUserCivility(object.optString("gender"));

                                String password;
                                // The stored password is used only when it is non-null and
                                // non-empty. Otherwise a random UUID becomes the account password.
                                if (myPrefs.passwordUser().get() != null && !myPrefs.passwordUser().get().isEmpty()) {
                                    // We can receive it from prefs
                                    password = myPrefs.passwordUser().get();
                                } else {
                                    // Or generate new
                                    password = UUID.randomUUID().toString();
                                }

                                // These fields are stored before setProfile runs, because
                                // setProfile reads them when it calls createUser.
                                socialCivility = civility;
                                socialEmail = email;
                                socialPassword = password;
                                socialCoverUrl = null;

                                // If no profile is loaded yet, a tracker waits for the first
                                // profile change, passes it to setProfile, and then stops tracking
                                // so that registration is sent once.
                                if (Profile.getCurrentProfile() != null) {
                                    setProfile(Profile.getCurrentProfile());
                                } else {

                                    profileTracker = new ProfileTracker() {
                                        @Override
                                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                            setProfile(currentProfile);
                                            profileTracker.stopTracking();
                                        }
                                    };

                                }

                            } else {
                                // Reached when the Graph response is null or has no email. The
                                // spinner is hidden and a short toast is shown.
                                spinner.setVisibility(View.GONE);
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.general_error_request), Toast.LENGTH_SHORT).show();
                            }

                        }

                    });

            // Asks the Graph request for only the email and gender fields that onCompleted reads.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "email, gender");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            spinner.setVisibility(View.GONE);
            Utils.showErrorDialog(LoginActivity.this, getString(R.string.generic_error));
        }

        @Override
        public void onError(FacebookException error) {
            spinner.setVisibility(View.GONE);
            Utils.showErrorDialog(LoginActivity.this, getString(R.string.generic_error));
        }
    };

    /**
     * Case-insensitive. "Male" gives 1, while "female", an empty string or any other value gives
     * 2.
     */
    private int getFacebookUserCivility(String strGender) {
        return (strGender.equalsIgnoreCase("male")) ? 1 : 2;
    }

    /**
     * Hides the keyboard for each registration field when the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailRegister.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(firstNameRegister.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(lastNameRegister.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordRegister.getWindowToken(), 0);
    }

    /**
     * Handles a successful login or registration. It always hides the spinner and marks the app as
     * previously started.
     */
    @Subscribe
    public void onEvent(UserSuccess userSuccess) {

        spinner.setVisibility(View.GONE);

        if (!myPrefs.previouslyStarted().get()) {
            myPrefs.edit().previouslyStarted().put(true).apply();
        }

        // A registration_action result resets the tastes tutorial counter to 0 and opens the
        // tastes screen, then finishes this activity.
        if(userSuccess.getUserAction() != null && userSuccess.getUserAction().equals("registration_action")) {
            // If new registration flow to tastes screen
            myPrefs.edit().nbStepsTutoTastes().put(0).apply();

            Intent i = new Intent(this, TastesActivity_.class);
            i.putExtra("tastes_after_creation_action", true);
            startActivity(i);
            finish();

        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Reached for a login without the fine-location permission. The permission dialog is
            // started, but this activity is not finished.
            Intent i = new Intent(this, PermissionDialogActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        } else {

            // With the permission granted, the dashboard starts in a cleared task, which removes
            // this screen from the back stack.
            Intent i = new Intent(this, DashboardActivity_.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }

    }

    /**
     * The spinner is always hidden. A message is chosen only when there is a response body, by
     * matching substrings of that body. An error without a network response, or a body with none
     * of these markers, shows nothing more.
     */
    @Subscribe
    public void onEvent(VolleyError volleyError) {

        spinner.setVisibility(View.GONE);

        if(volleyError.networkResponse != null) {

            // The response bytes are decoded with the platform default charset before the
            // substring checks.
            String json = new String(volleyError.networkResponse.data);

            if(json.contains("duplicate_entry")) {

                // For a social flow, a duplicate account is retried through updateUser on the
                // latest userReq, using the stored social fields. A form registration instead
                // shows the already-in-use dialog.
                if(fromFacebookRegistration || fromGoogleRegistration) {
                    userReq.updateUser(socialCivility, socialFirstName, socialLastName, socialEmail, null, null,
                            socialImageUrl, fromFacebookRegistration, fromGoogleRegistration);
                } else {
                    Utils.showErrorDialog(this, getString(R.string.social_already_using));
                }
            } else if(json.contains("wrong_email_format")) {
                Utils.showErrorDialog(this, getString(R.string.wrong_email_format));
            } else if(json.contains("access_denied")) {
                Utils.showErrorDialog(this, getString(R.string.generic_error));
            }
        }
    }

    /**
     * Editor listener shared by all six fields. It holds only a weak reference to the activity and
     * uses the view's own context to reach the input manager.
     */
    private static final class ActionListener implements TextView.OnEditorActionListener {

        private final WeakReference<LoginActivity> signUpActivityWeakReference;

        public static ActionListener newInstance(LoginActivity loginActivity) {

            final WeakReference<LoginActivity> signUpActivityWeakReference = new WeakReference<>(loginActivity);
            return new ActionListener(signUpActivityWeakReference);

        }

        private ActionListener(WeakReference<LoginActivity> signUpActivityWeakReference) {
            this.signUpActivityWeakReference = signUpActivityWeakReference;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean handled = false;

            // Only DONE is consumed: it closes the keyboard and returns true. Other actions return
            // false, so the field keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handled = true;
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            return handled;

        }
    }

}
