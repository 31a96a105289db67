/*
 * Robolectric tests of the account flows: each test launches the app through AppHost, drives its
 * screens by typing into fields and clicking views, and checks the outcome in three places: the
 * screen the app asks for next, the MyPrefs_ preferences, and the server's own answer to a signed
 * API call. Before each test, newProcess() empties the singletons and initialises the SDK; after
 * it, end() destroys any started service and stops the server. Before an action, forget() empties
 * the queue of started activities, so next() and follow() launch only what that action asked for.
 * until() gives up after 20 s without failing, so the assertions after a wait are what report a
 * timeout.
 */
package com.daldavio.sweepin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavio.sweepin.util.ConnectivityChanges;
import com.daldavio.sweepin.util.MyPrefs_;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.pelrivia.sdk.PelriviaService;
import com.pelrivia.sdk.PermissionDialogActivity;
import com.pelrivia.sdk.json.model.user.RegisterUserSuccess;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.daldavio.sweepin.AppHost.next;
import static com.daldavio.sweepin.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new test instance per test method, so both fields belong to the application
     * Robolectric made for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Unset string preferences read as "", which is what the tests check after a refused attempt
     * or a logout.
     */
    private final MyPrefs_ prefs = new MyPrefs_(app);

    @Before
    public void start() throws ReflectiveOperationException {
        // This must run before the app is launched, because login() and every test rely on fresh
        // SDK singletons and empty request counters.
        AppHost.newProcess();
    }

    @After
    public void stop() {
        // This runs even when a test fails, so the next test never finds the server or the SDK
        // service left running.
        AppHost.end();
    }

    private LoginActivity login() {
        // The flag is written before launch, so the launcher reads it on its first screen and goes
        // straight on to the screen that follow() starts.
        prefs.edit().previouslyStarted().put(true).apply();
        AppHost.launch();
        // The launcher needs time on the main looper to ask for its next screen; follow() returns
        // null if it has not asked yet.
        AppHost.run(1500);
        return (LoginActivity) AppHost.follow();
    }

    /**
     * The text is set directly, so it triggers only the text listeners, not key events or focus
     * changes.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Forgets the screens asked for so far, so that next() sees only what the following action asks for. */
    private static void forget() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static void click(View view) {
        // Without this, an activity started earlier and never launched would be taken by the next
        // next() call as this click's result.
        forget();
        view.performClick();
        // The looper runs for a second, so that click handlers and quick replies from other
        // threads are handled before the caller looks.
        AppHost.run(1000);
    }

    private static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The error dialog shown last reads the given string, once it is shown. */
    private static void assertDialog(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // The null check comes first because dialogText() fails when no dialog exists; waiting for
        // the exact text skips an older dialog that is still the latest.
        until(() -> ShadowDialog.getLatestDialog() != null && expected.equals(dialogText()));
        // until() returns quietly on timeout, so this assertion is what reports a wrong or missing
        // message.
        assertEquals(expected, dialogText());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_error)).getText().toString();
    }

    /** Fills the login form and sends it. */
    private static void logIn(LoginActivity login, String email, String password) {
        // The top bar is clicked before the login fields are filled; sign-up tests type into their
        // own fields without this click.
        click(login, R.id.ts_top_bar);
        type(login, R.id.email_login, email);
        type(login, R.id.password_login, password);
        click(login, R.id.btn_connection_login);
    }

    /** Signs in on a device that granted the location permission, and opens the account tab. */
    private DashboardActivity account(String email, String password) {
        // Granting first sends the sign-in to the dashboard; logInWithEmail, which does not grant,
        // gets PermissionDialogActivity instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logIn(login(), email, password);
        // next() waits for the dashboard to be asked for, then settles its requests before the tab
        // is selected.
        return accountTab((DashboardActivity) next());
    }

    private static DashboardActivity accountTab(DashboardActivity dashboard) {
        ((TabLayout) dashboard.findViewById(R.id.tab_layout_dashboard)).getTabAt(4).select();
        // The account tab loads after it is selected, so the looper runs before buttons on it are
        // clicked.
        AppHost.run(1000);
        return dashboard;
    }

    /** The stand-in's answer to a signed call of the app API (as the given user, if any), as any client gets it. */
    private static String server(String method, String path, String who, JSONObject body) throws Exception {
        String url = "https://api.app-backend.example/api" + path;
        // The request is signed with HMAC-SHA1 over "METHOD&url" with the fixed app key, and the
        // MAC is sent Base64-encoded in the signature header; for example, the tastes check signs
        // "GET&" followed by the full tastes URL.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sweepin-app-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("signature", Base64.getEncoder().encodeToString(mac.doFinal((method + "&" + url).getBytes(StandardCharsets.UTF_8))));
        // With no user, the call is anonymous, as the login call is.
        if (who != null) c.setRequestProperty("useridentifier", who);
        if (body != null) {
            // Output is enabled only when there is a body, so a GET is sent without one.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // For status 400 and above, getInputStream throws, so the error stream is read instead; a
        // refused login still returns its body, which carries access_denied.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        }
        // The body is collected byte by byte and decoded once at the end, so a multi-byte
        // character split across reads stays whole.
        return bytes.toString("UTF-8");
    }

    private static String serverLogin(String email, String password) throws Exception {
        // It returns the user record on success, which the tests search for profile fields, or the
        // error body for a wrong password.
        return server("POST", "/users/login", null, new JSONObject().put("email", email).put("password", password));
    }

    /** A3: an empty field and a used email are refused; a new account is saved, registered with the SDK, then tastes. */
    @Test
    public void signUpWithEmail() throws Exception {
        // Because the wait below looks for a sticky event, this removal makes sure any event it
        // finds was posted by this sign-up.
        EventBus.getDefault().removeStickyEvent(RegisterUserSuccess.class);
        LoginActivity login = login();
        click(login, R.id.btn_inscription);
        // An empty form is refused locally, with the message that asks for the fields.
        assertDialog(R.string.error_login_registration_fields);

        type(login, R.id.prenom, "Nina");
        type(login, R.id.nom, "Roux");
        type(login, R.id.email_inscription, "camille@sweepin.example");
        type(login, R.id.password_inscription, "soierie");
        click(login, R.id.btn_inscription);
        assertDialog(R.string.social_already_using);
        // A refused sign-up stores nothing: the email preference keeps its empty default.
        assertEquals("", prefs.emailUser().get());

        // Only the email changes; the names and password typed for the refused attempt are sent
        // again.
        type(login, R.id.email_inscription, "nina@sweepin.example");
        click(login, R.id.btn_inscription);
        Activity tastes = next();
        // Registration with the SDK finishes after the tastes screen is asked for, so its event is
        // awaited before the assertions.
        until(() -> EventBus.getDefault().getStickyEvent(RegisterUserSuccess.class) != null);
        assertTrue(tastes instanceof TastesActivity_);
        assertEquals("nina@sweepin.example", prefs.emailUser().get());
        assertEquals("Roux", prefs.lastNameUser().get());
        // Logging in with the sign-up password proves the server kept the account with its first
        // name.
        assertTrue(serverLogin("nina@sweepin.example", "soierie").contains("\"firstName\":\"Nina\""));
        assertNotNull(EventBus.getDefault().getStickyEvent(RegisterUserSuccess.class));
    }

    /** A4: a wrong password is denied; the right one signs in and, without the location permission, asks for it. */
    @Test
    public void logInWithEmail() {
        LoginActivity login = login();
        logIn(login, "louis@sweepin.example", "lyon");
        // A wrong password shows the generic error and leaves the stored email empty.
        assertDialog(R.string.generic_error);
        assertEquals("", prefs.emailUser().get());

        type(login, R.id.password_login, "traboules");
        click(login, R.id.btn_connection_login);
        // No permission was granted in this test, so a successful sign-in asks for location before
        // the dashboard.
        assertTrue(next() instanceof PermissionDialogActivity);
        assertEquals("louis@sweepin.example", prefs.emailUser().get());
        assertEquals("traboules", prefs.passwordUser().get());
    }

    /** A5: from Facebook's login result on, a new person gets an account flagged as a Facebook one. */
    @Test
    public void facebookSignIn() throws Exception {
        LoginActivity login = login();
        click(login, R.id.social_facebook);
        // The click starts the Facebook login screen for a result; its intent carries the request
        // that the result must answer.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;

        Parcelable request = asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token-1001", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date());
        // The token result is built through a private factory found by reflection, so the
        // delivered result looks like one Facebook's own login screen would return.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Only the screens asked for after the result should count for next().
        forget();
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        // A tastes screen here means the person was new and an account was created.
        assertTrue(next() instanceof TastesActivity_);

        assertEquals("lea@sweepin.example", prefs.emailUser().get());
        assertEquals(2, (int) prefs.civilityUser().get());
        assertTrue(prefs.isFacebookLogin().get());
        // The password was generated by the app and stored; logging in with it shows the server
        // flagged the account as a Facebook one.
        assertTrue(serverLogin("lea@sweepin.example", prefs.passwordUser().get()).contains("\"isFacebookLogin\":1"));
    }

    /** A6: from Google's sign-in result on, an existing account is updated with the Google details. */
    @Test
    public void googleSignIn() throws Exception {
        LoginActivity login = login();
        click(login, R.id.social_google);
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;

        // The account is built from JSON: an expiry one hour ahead (now in seconds plus 3600) and
        // no granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-7").put("email", "camille@sweepin.example")
                .put("givenName", "Camille").put("familyName", "Brun").put("photoUrl", "https://images.example/camille.png")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new org.json.JSONArray()).put("obfuscatedIdentifier", "g-7").toString());
        // The library's storage also holds the account as the default sign-in, alongside the extra
        // in the result intent.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        forget();
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The email matches an existing account, so no tastes screen follows; without the
        // permission, the app asks for location.
        assertTrue(next() instanceof PermissionDialogActivity);

        assertEquals("camille@sweepin.example", prefs.emailUser().get());
        assertTrue(prefs.isGoogleLogin().get());
        assertEquals("Brun", prefs.lastNameUser().get());
        assertEquals("https://images.example/camille.png", prefs.imageUrlUser().get());
        // The account keeps its old password and now carries the Google flag.
        assertTrue(serverLogin("camille@sweepin.example", "canuts2017").contains("\"isGoogleLogin\":1"));
    }

    /** A7: the reset mail is asked for from the login screen, which then confirms it; no one is signed in by it. */
    @Test
    public void forgottenPassword() {
        LoginActivity login = login();
        click(login, R.id.link_lost_password);
        Activity forgotten = AppHost.follow();
        // An address without a dot in its domain is refused with the generic error before any mail
        // is sent.
        type(forgotten, R.id.email_forgotten, "louis@sweepin");
        click(forgotten, R.id.btn_send_password);
        assertDialog(R.string.generic_error);
        type(forgotten, R.id.email_forgotten, "louis@sweepin.example");
        click(forgotten, R.id.btn_send_password);

        until(forgotten::isFinishing);
        // Robolectric does not pass a result between activities built separately, so the result of
        // the finished screen is handed to the login screen here.
        shadowOf(login).receiveResult(forgotten.getIntent(), shadowOf(forgotten).getResultCode(), shadowOf(forgotten).getResultIntent());
        assertDialog(R.string.password_lost_success);
        forget();
        // A fresh launch that lands on the login screen shows the reset did not sign anyone in.
        AppHost.launch();
        AppHost.run(1500);
        assertTrue(AppHost.follow() instanceof LoginActivity);
    }

    private void answer(Activity ask, boolean grant) {
        // The last permission request of the given screen is answered with its own request code.
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // The grant is recorded on the application too, so later permission checks by the app
        // agree with the answer.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        forget();
        // One result is given, so the request is expected to hold a single permission.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        AppHost.run(500);
    }

    /** A8: a denial is stored; a grant starts the SDK service, is stored and opens the dashboard. */
    @Test
    public void locationPermission() {
        // With network location on, the SDK start has one less reason to open SettingsActivity
        // instead of going on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LoginActivity login = login();
        logIn(login, "louis@sweepin.example", "traboules");
        answer(next(), false);
        // The key must exist, so the denial was written explicitly and is not just the
        // preference's default false.
        assertTrue(app.getSharedPreferences("MyPrefs", 0).contains("isAccessLocationGranted"));
        assertFalse(prefs.isAccessLocationGranted().get());

        // The form still holds the credentials, so clicking again signs in once more and the
        // permission screen is asked for again.
        click(login, R.id.btn_connection_login);
        answer(next(), true);
        // A grant starts PelriviaService before the dashboard is launched.
        assertEquals(PelriviaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.isAccessLocationGranted().get());
        assertTrue(AppHost.follow() instanceof DashboardActivity_);
    }

    /** A22: tastes saved as the network comes back, when the screen fetches the saved ones again, close the screen. */
    @Test
    public void tastesSavedAsTheNetworkComesBack() throws Exception {
        click(account("louis@sweepin.example", "traboules"), R.id.btn_taste);
        Activity tastes = next();
        // The network drops after the tastes screen has settled, so the change below is made
        // offline.
        AppHost.network(false);
        tastes.findViewById(R.id.btn_Drink).performClick();
        tastes.onBackPressed();
        AppHost.network(true);
        // The screen closes only once the network is back and the saved tastes are fetched again.
        until(tastes::isFinishing);
        // until() does not fail on timeout, so this assertion reports a screen that never closed.
        assertTrue(tastes.isFinishing());
        assertEquals("{\"data\":{\"tastes\":[2,3,5]}}", server("GET", "/users/follow/tastes", "louis@sweepin.example", null));
    }

    /** A22: tastes chosen after sign-up are saved, and show again when reopened from the subscriptions. */
    @Test
    public void tastes() {
        LoginActivity login = login();
        type(login, R.id.prenom, "Paul");
        type(login, R.id.nom, "Vidal");
        type(login, R.id.email_inscription, "paul@sweepin.example");
        type(login, R.id.password_inscription, "fourviere");
        // The permission is granted before sign-up, so the screen after tastes is the dashboard,
        // not the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(login, R.id.btn_inscription);
        Activity tastes = next();
        click(tastes, R.id.btn_Drink);
        click(tastes, R.id.btn_Sport);
        tastes.onBackPressed();
        // The screen is expected to finish only after back and this button are both pressed.
        click(tastes, R.id.btn_got_it);
        until(tastes::isFinishing);

        click(accountTab((DashboardActivity) next()), R.id.btn_taste);
        Activity reopened = next();
        int white = app.getResources().getColor(android.R.color.white);
        // The saved tastes arrive by request, so the first highlighted button is awaited; white
        // text marks a chosen taste.
        until(() -> white == ((Button) reopened.findViewById(R.id.btn_Drink)).getCurrentTextColor());
        assertEquals(white, ((Button) reopened.findViewById(R.id.btn_Sport)).getCurrentTextColor());
        // A taste that was not chosen keeps another colour, so the highlight is not all-on.
        assertFalse(white == ((Button) reopened.findViewById(R.id.btn_Shopping)).getCurrentTextColor());
    }

    /** A24: a changed first name and birth date are saved in the preferences and on the server. */
    @Test
    public void editMyAccount() throws Exception {
        DashboardActivity dashboard = account("louis@sweepin.example", "traboules");
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        type(dashboard, R.id.tv_firstName_account, "Loulou");
        // The date is read as month/day/two-digit year: 3/2/91 gives month 03, day 02 and year
        // 1991, so the server stores 1991-03-02.
        type(dashboard, R.id.tv_birthdate_account, "3/2/91");
        click(dashboard, R.id.btn_save_changes);

        until(() -> "Loulou".equals(prefs.firstNameUser().get()));
        assertEquals("Loulou", prefs.firstNameUser().get());
        // Once saved, nothing differs, so the save button is turned off.
        assertFalse(dashboard.findViewById(R.id.btn_save_changes).isEnabled());
        String saved = serverLogin("louis@sweepin.example", "traboules");
        assertTrue(saved.contains("\"firstName\":\"Loulou\"") && saved.contains("\"birthDate\":\"1991-03-02\""));
        // Nothing differs from what was saved: save stays off.
        type(dashboard, R.id.tv_firstName_account, "Loulou");
        assertFalse(dashboard.findViewById(R.id.btn_save_changes).isEnabled());
    }

    /** A25: a new password typed twice replaces the old one. */
    @Test
    public void changePassword() throws Exception {
        DashboardActivity dashboard = account("louis@sweepin.example", "traboules");
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        click(dashboard, R.id.btn_change_password);
        Activity change = next();
        type(change, R.id.new_password, "croixrousse");
        type(change, R.id.confirm_password, "croixrousse");
        click(change, R.id.btn_save_password);

        until(change::isFinishing);
        assertEquals("croixrousse", prefs.passwordUser().get());
        assertTrue(serverLogin("louis@sweepin.example", "croixrousse").contains("louis@sweepin.example"));
        // The old password now fails, so the change replaced it and did not add a second one.
        assertTrue(serverLogin("louis@sweepin.example", "traboules").contains("access_denied"));
    }

    /** A26: logging out clears the stored user and returns to the login screen. */
    @Test
    public void logOut() {
        DashboardActivity dashboard = account("camille@sweepin.example", "canuts2017");
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(1).select();
        click(dashboard, R.id.btn_logout);
        // Logout first asks for confirmation in a dialog; only its yes button clears the user.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.modal_validation_button_yes));

        assertEquals("", prefs.emailUser().get());
        assertEquals("", prefs.passwordUser().get());
        // The login screen comes back as its generated subclass.
        assertTrue(AppHost.follow() instanceof LoginActivity_);
    }

    /** A30: the login screen shows the connection banner while the device has no network. */
    @Test
    public void connectionBanner() {
        View banner = login().findViewById(R.id.no_connection_textview_header);
        AppHost.network(false);
        // network() runs the looper for half a second after the broadcast, so the banner has
        // changed before it is checked.
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppHost.network(true);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Tastes fetched again when the network comes back replace the ones shown: a taste taken off stays off.
     * The login screen tested the connection before, yet the app listens to the network once.
     */
    @Test
    public void tastesFetchedAgainOnReconnectionAreNotCountedTwice() throws Exception {
        click(account("louis@sweepin.example", "traboules"), R.id.btn_taste);
        Activity tastes = next();
        Button shopping = (Button) tastes.findViewById(R.id.btn_Shopping);
        int white = app.getResources().getColor(android.R.color.white);
        // The saved tastes must be shown before the network drops, so the refetch after
        // reconnection is what could duplicate them.
        until(() -> white == shopping.getCurrentTextColor());
        AppHost.network(false);
        assertEquals(View.VISIBLE, tastes.findViewById(R.id.no_connection_text).getVisibility());
        // Exactly one ConnectivityChanges receiver is registered, although the login screen also
        // watched the network; a second one would fetch the tastes twice.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == ConnectivityChanges.class).count());
        AppHost.network(true);
        // The spinner is hidden once the fetch after reconnection has been applied.
        until(() -> tastes.findViewById(R.id.spinner).getVisibility() == View.GONE);

        click(shopping);
        tastes.onBackPressed();
        until(tastes::isFinishing);
        // Only the taste left on is saved, so taking one off after a refetch was not undone by a
        // duplicate.
        assertEquals("{\"data\":{\"tastes\":[2]}}", server("GET", "/users/follow/tastes", "louis@sweepin.example", null));
    }
}
