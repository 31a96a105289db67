/*
 * Drives the account calls (login, sign-up, profile update, password change and reset request)
 * against the user endpoint, and turns their replies into EventBus events, preference writes and
 * optional view callbacks. Each entry method first sets the static methodHttp and the instance
 * flags, then queues a signed request whose listener is this object. onResponse and
 * onErrorResponse read those flags to choose the follow-up. A reply is posted, its user is saved
 * to preferences, and after a creation or update the stored profile is registered with the
 * Pelrivia SDK. Because the flags live on the instance, one call should finish before the next
 * starts on the same object.
 */
package com.daldavio.sweepin.request.api;

import android.app.Activity;
import android.util.Log;

import com.daldavio.sweepin.SweepinApp;
import com.daldavio.sweepin.json.user.BaseUser;
import com.daldavio.sweepin.json.user.User;
import com.daldavio.sweepin.json.user.UserSuccess;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.LogUtils;
import com.daldavio.sweepin.util.MyPrefs_;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrivia.sdk.PelriviaConfig;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserRequest implements Response.Listener<BaseUser>, Response.ErrorListener {

    private static final String TAG = LogUtils.makeLogTag(UserRequest.class);

    private Activity ctx;
    private MyPrefs_ myPrefs;

    private AutoLoginView mCallbackAutoLogin;
    private UpdateAccountView mCallbackUpdate;

    private static int methodHttp;

    /**
     * Flags for the pending call: fromCreation marks a sign-up and isUpdateUser a profile update.
     * The reply handlers branch on them, and isUpdateUser is cleared once its callback has run.
     */
    private boolean fromCreation = false;
    private boolean fromAutoLogin = false;
    private boolean isUpdateUser = false;
    private boolean fromSocialLogin = false;

    // Password saved in the preferences once the request succeeds
    private String userPassword;

    // Social login avatar and cover urls
    private String imageUrl = null;
    private String coverUrl = null;

    public UserRequest(Activity activity, MyPrefs_ prefs_) {
        this.ctx = activity;
        this.myPrefs = prefs_;
    }

    public void connectUser(String email, String password) {

        methodHttp = Request.Method.POST;
        fromCreation = false;
        fromAutoLogin = false;
        isUpdateUser = false;
        // Held until success so saveUser can store it; a failed login leaves the stored password
        // untouched.
        userPassword = password;

        String urlRequest = Constants.access().getWS_USER() + "/login";
        Log.d(TAG, "POST : " + urlRequest);

        Class<BaseUser> clazz = BaseUser.class;
        Map<String, String> headers = Header.getInstance().makeHeader(ctx, "POST&" + urlRequest, myPrefs);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Email and password travel as body fields; the header is built only from "POST&" and the
        // URL.
        params.put("password", password);

        GsonRequest<BaseUser> gsonRequest = new GsonRequest<>(Request.Method.POST, urlRequest,
                params, clazz, headers, this, this);

        ((SweepinApp)ctx.getApplication()).getRequestQueue().add(gsonRequest);
    }

    public void createUser(String email, String password, boolean isOptin, int civility,
                           String lastname, String firstname,
                           boolean isGoogleLogin, boolean isFacebookLogin) {

        methodHttp = Request.Method.POST;
        fromCreation = true;
        fromAutoLogin = false;
        isUpdateUser = false;
        userPassword = password;

        if(isFacebookLogin || isGoogleLogin) {
            fromSocialLogin = true;
        }

        String urlRequest = Constants.access().getWS_USER();
        Log.d(TAG, "POST : " + urlRequest);

        Map<String, String> headers = Header.getInstance().makeHeader(ctx, "POST&" + urlRequest, myPrefs);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("sendEmail", String.valueOf(isOptin));
        params.put("civility", String.valueOf(civility));
        params.put("lastName", lastname);
        params.put("firstName", firstname);
        // Google wins when both flags are set, because the else-if then sends only isGoogleLogin.
        // socialAvatar comes from the imageUrl field, which stays null unless the ten-argument
        // overload has set it.
        if(isGoogleLogin){
            params.put("isGoogleLogin", "1");
            params.put("socialAvatar", imageUrl);
        }else if(isFacebookLogin){
            params.put("isFacebookLogin", "1");
            params.put("socialAvatar", imageUrl);
        }

        GsonRequest<BaseUser> gsonRequest = new GsonRequest<>(Request.Method.POST, urlRequest,
                params, BaseUser.class, headers, this, this);

        ((SweepinApp)ctx.getApplication()).getRequestQueue().add(gsonRequest);

    }

    /**
     * Stores the avatar and cover URLs on the instance before delegating, so they remain set for
     * later createUser calls on the same object.
     */
    public void createUser(String email, String password, boolean isOptin, int civility, String lastname, String firstname, boolean isGoogleLogin, boolean isFacebookLogin, String imageUrl, String coverUrl) {
        this.imageUrl = imageUrl;
        this.coverUrl = coverUrl;
        createUser(email, password, isOptin, civility, lastname, firstname, isGoogleLogin, isFacebookLogin);
    }

    public void updateUser(int civility, String firstname, String lastname, String email,
                           String birthdate, String avatar, String socialAvatar, boolean isFacebookLogin, boolean isGoogleLogin) {

        methodHttp = Request.Method.PUT;
        fromCreation = false;
        fromAutoLogin = false;
        // Makes onResponse re-register the profile with the SDK and notify the update view.
        isUpdateUser = true;

        String urlRequest = Constants.access().getWS_USER();
        Log.d(TAG, "PUT : " + urlRequest);

        Map<String, String> headers = Header.getInstance().makeHeader(ctx, "PUT&" + urlRequest, myPrefs);

        Map<String, String> params = new HashMap<>();
        params.put("civility", String.valueOf(civility));
        params.put("firstName", firstname);
        params.put("lastName", lastname);
        params.put("email", email);
        params.put("avatar", avatar);
        if(isGoogleLogin){
            params.put("isGoogleLogin", "1");
            params.put("socialAvatar", socialAvatar);
        }else if(isFacebookLogin){
            params.put("isFacebookLogin", "1");
            params.put("socialAvatar", socialAvatar);
        }
        // The birth date is optional: a null or empty value omits the field instead of sending it
        // blank.
        if(birthdate != null && !birthdate.isEmpty()) {
            params.put("birthDate", birthdate);
        }

        GsonRequest<BaseUser> gsonRequest = new GsonRequest<>(Request.Method.PUT, urlRequest,
                params, BaseUser.class, headers, this, this);

        ((SweepinApp)ctx.getApplication()).getRequestQueue().add(gsonRequest);

    }

    public void changePassword(String email, String password) {

        methodHttp = Request.Method.PUT;
        fromCreation = false;
        fromAutoLogin = false;
        // The new password reaches preferences only after the server accepts it, through saveUser.
        userPassword = password;

        String urlRequest = Constants.access().getWS_USER();
        Log.d(TAG, "PUT : " + urlRequest);

        Map<String, String> headers = Header.getInstance().makeHeader(ctx, "PUT&" + urlRequest, myPrefs);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        GsonRequest<BaseUser> gsonRequest = new GsonRequest<>(Request.Method.PUT, urlRequest,
                params, BaseUser.class, headers, this, this);

        ((SweepinApp)ctx.getApplication()).getRequestQueue().add(gsonRequest);
    }

    public void askForPasswordReset(String email) {

        methodHttp = Request.Method.POST;
        fromCreation = false;
        fromAutoLogin = false;

        String urlRequest = Constants.access().getWS_USER() + "/forgot-password";
        Log.d(TAG, "POST : " + urlRequest);

        Map<String, String> headers = Header.getInstance().makeHeader(ctx, "POST&" + urlRequest, myPrefs);

        // Capacity 1, since the map only ever holds the email.
        Map<String, String> params = new HashMap<>(1);
        params.put("email", email);

        GsonRequest<BaseUser> gsonRequest = new GsonRequest<>(Request.Method.POST, urlRequest,
                params, BaseUser.class, headers, this, this);

        ((SweepinApp)ctx.getApplication()).getRequestQueue().add(gsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The raw VolleyError is posted for every failed call, before any view callback runs.
        EventBus.getDefault().post(volleyError);

        if(isUpdateUser) {
            // Cleared so that a later non-update reply on this object does not reach the update
            // view.
            isUpdateUser = false;
            if(mCallbackUpdate != null) {
                mCallbackUpdate.onUpdateError();
            }
        }

        if(fromAutoLogin) {
            if(mCallbackAutoLogin != null) {
                mCallbackAutoLogin.onAutoLoginError();
            }
        }
    }

    @Override
    public void onResponse(BaseUser baseUser) {

        if (baseUser != null) {
            EventBus.getDefault().post(baseUser);

            // saveUser reads getData().getUser() without a null check, so a non-null reply must
            // carry both objects.
            saveUser(baseUser.getData().getUser());

            // The SDK receives values read back from preferences just written by saveUser. For
            // example, a birth date rejected there leaves whatever birth date was stored before.
            if (fromCreation || isUpdateUser) {

                Map<String, String> userData = new HashMap<>();
                userData.put("civility", String.valueOf(myPrefs.civilityUser().get()));
                userData.put("lastName", myPrefs.lastNameUser().get());
                userData.put("firstName", myPrefs.firstNameUser().get());
                userData.put("birthDate", myPrefs.birthDateUser().get());
                userData.put("email", myPrefs.emailUser().get());

                PelriviaConfig.registerUser(myPrefs.emailUser().get(), userData);

            }
        }

        // Every reply that is not an auto-login also posts a UserSuccess, even when baseUser was
        // null. Sign-ups tag it "registration_action" so subscribers can tell them apart.
        if(!fromAutoLogin) {
            UserSuccess result = new UserSuccess();
            if (fromCreation) {
                result.setUserAction("registration_action");
            }

            EventBus.getDefault().post(result);
        }

        if(isUpdateUser) {
            isUpdateUser = false;
            if(mCallbackUpdate != null) {
                mCallbackUpdate.onUpdateSuccess();
            }
        }

        if(fromAutoLogin) {
            if (mCallbackAutoLogin != null) {
                mCallbackAutoLogin.onAutoLoginSuccess();
            }
        }
    }

    private void saveUser(User user) {
        // Each field is committed with its own apply(). The social-login flags are only ever set
        // to true here and are never cleared.
        if (myPrefs != null) {

            if (user.isFacebookLogin() == 1) {
                myPrefs.edit().isFacebookLogin().put(true).apply();
            }
            if (user.isGoogleLogin() == 1) {
                myPrefs.edit().isGoogleLogin().put(true).apply();
            }

            myPrefs.edit().civilityUser().put(user.getCivility()).apply();
            myPrefs.edit().firstNameUser().put(user.getFirstName()).apply();
            myPrefs.edit().lastNameUser().put(user.getLastName()).apply();
            // A null, empty or zeroed placeholder birth date keeps the stored one.
            if(user.getBirthDate() != null && !user.getBirthDate().isEmpty()
                    && !user.getBirthDate().equals("0000-00-00")) {
                myPrefs.edit().birthDateUser().put(user.getBirthDate()).apply();
            }
            myPrefs.edit().idUser().put(user.getId()).apply();
            myPrefs.edit().emailUser().put(user.getEmail()).apply();

            if (user.getSocialAvatar() != null && !user.getSocialAvatar().isEmpty()) {
                myPrefs.edit().imageUrlUser().put(user.getSocialAvatar()).apply();
            }
            // Saved only when the call that set userPassword supplied a non-empty one.
            if(userPassword != null && !userPassword.isEmpty()) {
                myPrefs.edit().passwordUser().put(userPassword).apply();
            }
        }

        // Runs even when myPrefs is null, so the SDK always gets the reply's email.
        PelriviaConfig.getInstance().setUserEmail(ctx, user.getEmail());
    }

    /**
     * Sets the view notified after an update; until this is called, update outcomes reach only
     * EventBus.
     */
    public void attachView(UpdateAccountView callback) {
        this.mCallbackUpdate = callback;
    }

    public interface AutoLoginView{
        void onAutoLoginSuccess();
        void onAutoLoginError();
    }

    public interface UpdateAccountView{
        void onUpdateSuccess();
        void onUpdateError();
    }

}
