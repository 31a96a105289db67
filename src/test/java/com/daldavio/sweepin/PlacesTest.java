/*
 * Exercises the location-driven screens end to end. dashboardAt logs a user in through the login
 * form, grants location, delivers the service intents the app started, and posts a GPS fix. Tests
 * then move with open, row, selectTab and pull, and read lists with texts and cards. The
 * ResultAtFinish shadow, installed through @Config, keeps the result an activity held when it
 * finished, so back() can pass it to the caller. Each test gets a new AppHost process, ended
 * afterwards, and StandInServer.setDown can make the server stop answering.
 */
package com.daldavio.sweepin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.daldavio.sweepin.json.notifs.Notif;
import com.daldavio.sweepin.util.MyPrefs_;
import com.pelrivia.sdk.*;
import com.pelrivia.sdk.network2.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.util.*;

import static com.daldavio.sweepin.AppHost.end;
import static com.daldavio.sweepin.AppHost.newProcess;
import static com.daldavio.sweepin.AppHost.settle;
import static com.daldavio.sweepin.AppHost.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The location-driven screens: dashboard feed, place page, last received, directory, followed places, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesTest.ResultAtFinish.class)
public class PlacesTest {

    @Before
    public void start() throws ReflectiveOperationException {
        newProcess();
    }

    @After
    public void stop() {
        end();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user who signed in earlier starts the app from the launcher: the screen it reaches. */
    public static Activity launchSignedIn(String email) {
        // Storing the email and previouslyStarted leads the launch straight past login. After the
        // 1500 ms splash wait, the screen it reaches is returned; no location permission is
        // granted on this path.
        new MyPrefs_(app()).edit().previouslyStarted().put(true).emailUser().put(email).apply();
        AppHost.launch();
        AppHost.run(1500);
        return AppHost.follow();
    }

    /** The system's answer to PermissionDialogActivity's request: granted. */
    public static void grant(Activity permissionDialog) {
        // The permission is granted in the shadow application first, so later checks pass. Request
        // code 5 is then passed straight to the screen's callback instead of being read back from
        // the request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionDialog.onRequestPermissionsResult(5, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Delivers the service starts the app asked for, as the system would. */
    public static PelriviaService startServices() {
        // Drains the started-service queue. The first intent builds and creates the service when
        // none is held, and every intent, the first included, is then delivered with its own start
        // command. Returns null while AppHost.service is unset.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (AppHost.service == null) AppHost.service = Robolectric.buildService(PelriviaService.class, i).create();
            AppHost.service.withIntent(i).startCommand(0, 1);
        }
        return AppHost.service == null ? null : AppHost.service.get();
    }

    public static LocationManager locations() {
        return app().getSystemService(LocationManager.class);
    }

    /** The device gets a fix at the given place. */
    public static void at(double lat, double lng) {
        // The fix is stamped with the current time and posted, then settle() runs so the screens
        // can react.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(here);
        settle();
    }

    /** With Wi-Fi, Bluetooth and network location on, the user logs in, grants the permission and gets a fix. */
    public static Activity dashboardAt(String email, String password, double lat, double lng) {
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Only previouslyStarted is stored, with no email, so the launch ends on the login screen.
        new MyPrefs_(app()).edit().previouslyStarted().put(true).apply();
        AppHost.launch();
        AppHost.run(1500);
        Activity login = AppHost.follow();
        // When the login form is not visible, tapping the top bar brings it up before the fields
        // are filled.
        if (login.findViewById(R.id.login_layout).getVisibility() != View.VISIBLE) login.findViewById(R.id.ts_top_bar).performClick();
        ((EditText) login.findViewById(R.id.email_login)).setText(email);
        ((EditText) login.findViewById(R.id.password_login)).setText(password);
        login.findViewById(R.id.btn_connection_login).performClick();
        // Waits until the login starts the permission screen, which is granted; the screen after
        // it is the dashboard.
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        grant(AppHost.follow());
        Activity dashboard = AppHost.follow();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        startServices();
        at(lat, lng);
        return dashboard;
    }

    /** The texts of the given view in each shown row of a list. */
    public static List<String> texts(ViewGroup list, int id) {
        // Only rows currently laid out are read, and rows without the view are skipped, so the
        // list can be shorter than the child count.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    public static List<String> cards(Activity dashboard) {
        return texts(dashboard.findViewById(R.id.rvCampaigns), R.id.text_notif_par_name);
    }

    static View row(ViewGroup list, int id, String text) {
        // Returns the first laid-out row whose view shows exactly this text. Otherwise it fails,
        // listing the texts that were shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(id);
            if (shown != null && shown.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list, id));
    }

    static Activity open(View view) {
        // Taps the view, takes the screen it started, and settles before returning it.
        view.performClick();
        Activity next = AppHost.follow();
        settle();
        return next;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void selectTab(Activity activity, int tabs, int position) {
        ((ViewGroup) ((TabLayout) activity.findViewById(tabs)).getChildAt(0)).getChildAt(position).performClick();
        settle();
    }

    /** A pull on a SwipeRefreshLayout ends in its listener, which Robolectric's missing animation frames never reach. */
    static void pull(Activity activity, int fragmentContainer) {
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(fragmentContainer)).onRefresh();
    }

    /** As on Android, a screen's result is the one set when it finished. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * Result code and intent as they stood when finish() was called on this activity.
         */
        private int code;
        private Intent data;

        @Implementation
        @Override
        protected void finish() {
            // The code and intent set so far are copied before the real finish runs, so back() can
            // read them afterwards.
            code = getResultCode();
            data = getResultIntent();
            super.finish();
        }
    }

    /** The user goes Back from a screen opened for a result, which the caller gets. */
    static void back(Activity screen, Activity caller) {
        // Back finishes the screen. The caller then receives the recorded code and data, with the
        // screen's own intent standing as the request.
        screen.onBackPressed();
        ResultAtFinish finished = Shadow.extract(screen);
        shadowOf(caller).receiveResult(screen.getIntent(), finished.code, finished.data);
        settle();
    }

    @Test
    public void theFeedShowsNearbyPlacesNearestFirstByTypePageAndRefresh() {
        Activity dashboard = dashboardAt("camille@sweepin.example", "canuts2017", 45.764, 4.8357);
        RecyclerView feed = dashboard.findViewById(R.id.rvCampaigns);
        // At 45.764, 4.8357 the two nearest places lead the feed, in this order.
        assertEquals(Arrays.asList("Marché de la Presqu'île", "Maison des Traboules"), cards(dashboard).subList(0, 2));

        int firstPage = feed.getAdapter().getItemCount();
        // The large scroll reaches the bottom and asks for the next page. The one-pixel scroll
        // back comes before settle() lets that load finish.
        feed.scrollBy(0, 100000);
        feed.scrollBy(0, -1);
        settle();
        // The second scroll came while the next page was loading, and asked for none.
        assertEquals(1, AppHost.sent.stream().filter(r -> r.contains("size=40")).count());
        assertFalse(AppHost.sent.stream().anyMatch(r -> r.contains("size=60")));
        feed.scrollBy(0, 100000);
        // Scrolling to the end again shows the last page, whose final card is Fromagerie du Lac.
        List<String> end = cards(dashboard);
        assertEquals("Fromagerie du Lac", end.get(end.size() - 1));
        pull(dashboard, R.id.content_dashboard);
        settle();
        // After the pull, the feed holds the first page's count again instead of the pages loaded
        // by scrolling.
        assertEquals(firstPage, feed.getAdapter().getItemCount());

        String[] nearestOfType = {"Café des Canuts Bellecour", "Marché de la Presqu'île", "Maison des Traboules"};
        // Tabs 1 to 3 filter the feed by type, and each one's first card must be the nearest place
        // of that type. For example, tab 1 maps to nearestOfType[0], "Café des Canuts Bellecour".
        for (int tab = 1; tab <= 3; tab++) {
            selectTab(dashboard, R.id.mTabLayout, tab);
            assertEquals(nearestOfType[tab - 1], cards(dashboard).get(0));
        }
    }

    @Test
    public void aPlaceIsFollowedFromItsCardAndUnfollowedFromItsPage() {
        Activity dashboard = dashboardAt("louis@sweepin.example", "traboules", 45.764, 4.8357);
        View card = row(dashboard.findViewById(R.id.rvCampaigns), R.id.text_notif_par_name, "Marché de la Presqu'île");
        // Following from the card shows on the place page as followed, with "1 followers". Tapping
        // the page's button reverses both the label and the count to 0.
        card.findViewById(R.id.btn_follow).performClick();
        settle();
        Activity place = open(card.findViewById(R.id.item_layout));
        assertEquals(place.getString(R.string.place_followed), text(place, R.id.btnFollow));
        assertEquals("1 followers", text(place, R.id.tvNbFollowers));

        place.findViewById(R.id.btnFollow).performClick();
        settle();
        assertEquals(place.getString(R.string.follow_poi), text(place, R.id.btnFollow));
        assertEquals("0 followers", text(place, R.id.tvNbFollowers));
    }

    @Test
    public void thePlacePageShowsItsDetailsTravelTimeAndCalls() {
        Activity dashboard = dashboardAt("camille@sweepin.example", "canuts2017", 45.7660, 4.8268);
        Activity place = open(row(dashboard.findViewById(R.id.rvCampaigns), R.id.text_notif_par_name, "Maison des Traboules")
                .findViewById(R.id.item_layout));
        // At 45.7660, 4.8268 the page shows "300 M" and "4 mins". The left compound drawable of
        // the travel-time text must come from the walking icon.
        assertEquals(Arrays.asList("Maison des Traboules", "300 M", "14 rue Saint-Jean\n69005 Lyon",
                "Audio walks through the passages.", "1 followers", "4 mins"), Arrays.asList(text(place, R.id.tvPoiName),
                text(place, R.id.tvDistance), text(place, R.id.tvAddress), text(place, R.id.description),
                text(place, R.id.tvNbFollowers), text(place, R.id.tvTravelTime)));
        TextView travel = place.findViewById(R.id.tvTravelTime);
        assertEquals(R.drawable.ic_travel_time_walk, shadowOf(travel.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(View.GONE, place.findViewById(R.id.layoutEmptyGallery).getVisibility());
        assertEquals(1, ((RecyclerView) place.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Audio walk"), texts(place.findViewById(R.id.layoutAnimations), R.id.name_item_animation));

        // The call view starts ACTION_DIAL with the place's tel: URI; it does not place the call.
        place.findViewById(R.id.tvCall).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33400000031", dial.getDataString());
    }

    @Test
    public void theLastReceivedTabListsTheCampaignsTheUserGot() {
        Activity dashboard = dashboardAt("camille@sweepin.example", "canuts2017", 45.7579, 4.8330);
        selectTab(dashboard, R.id.tab_layout_dashboard, 1);
        assertEquals(Arrays.asList("Brunch on the terrace"),
                texts(dashboard.findViewById(R.id.rvLastReceived), R.id.text_title_layout_notifs));
    }

    @Test
    public void theDirectoryListsPlacesNearestFirstPagesRefreshesAndOpensThem() throws Exception {
        Activity dashboard = dashboardAt("louis@sweepin.example", "traboules", 45.1885, 5.7245);
        // Opens settings from the dashboard, then the directory from the settings' list-of-places
        // link.
        Activity directory = open(open(dashboard.findViewById(R.id.btn_parameters)).findViewById(R.id.view_text_list_of_places));
        ListView places = directory.findViewById(R.id.lvPois);
        // The first page holds 20 places, the nearest first. Selecting row 19, the last, loads the
        // next page, giving 27.
        assertEquals(20, places.getCount());
        assertEquals("Musée des Alpes", texts(places, R.id.name_poi).get(0));
        places.setSelection(19);
        settle();
        assertEquals(27, places.getCount());

        // After a new fix and a pull, the list is sorted again from the new position, so Marché de
        // la Presqu'île comes first and opens from row 0.
        at(45.764, 4.8357);
        pull(directory, R.id.content_list_of_places);
        settle();
        assertEquals("Marché de la Presqu'île", ((Notif) places.getItemAtPosition(0)).getNotifName());
        places.performItemClick(null, 0, 0);
        Activity place = AppHost.follow();
        settle();
        assertEquals("Marché de la Presqu'île", text(place, R.id.tvPoiName));

        // A pull that the server does not answer ends too.
        StandInServer.setDown(true);
        // The refresh indicator is switched on by hand, so the assertion shows that the unanswered
        // pull switched it off.
        SwipeRefreshLayout swipe = directory.findViewById(R.id.mSwipeLayout);
        swipe.setRefreshing(true);
        pull(directory, R.id.content_list_of_places);
        settle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void followedPlacesAreListedUnderMyAccountOpenedAndUnfollowed() {
        Activity dashboard = dashboardAt("camille@sweepin.example", "canuts2017", 45.764, 4.8357);
        // Tab 4 holds the user's followed places.
        selectTab(dashboard, R.id.tab_layout_dashboard, 4);
        ListView followed = dashboard.findViewById(R.id.lvSubscription);
        assertEquals(Arrays.asList("Maison des Traboules", "Café des Canuts Croix-Rousse"), texts(followed, R.id.name_poi));

        // Unfollowing from a row's button needs the confirmation dialog's yes before the row goes.
        row(followed, R.id.name_poi, "Café des Canuts Croix-Rousse").findViewById(R.id.btn_subscription).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        settle();
        assertEquals(Arrays.asList("Maison des Traboules"), texts(followed, R.id.name_poi));

        // Unfollowed on the page opened from its row, the place leaves the list on Back.
        Activity place = open(row(followed, R.id.name_poi, "Maison des Traboules").findViewById(R.id.layout_content_subscriptions));
        place.findViewById(R.id.btnFollow).performClick();
        settle();
        // Back delivers the page's result to the dashboard, which then drops the unfollowed place.
        back(place, dashboard);
        assertEquals(new ArrayList<String>(), texts(followed, R.id.name_poi));
    }

    @Test
    public void followedPlacesPageOnAfterAnUnfollow() {
        Activity dashboard = dashboardAt("margot@sweepin.example", "bastille", 45.1885, 5.7245);
        selectTab(dashboard, R.id.tab_layout_dashboard, 4);
        ListView followed = dashboard.findViewById(R.id.lvSubscription);
        // Header views are subtracted so that only place rows count: 15 at first. Unfollowing one
        // leaves 14, and scrolling to the last row loads more, reaching 17.
        assertEquals(15, followed.getAdapter().getCount() - followed.getHeaderViewsCount());
        row(followed, R.id.name_poi, "Musée des Alpes").findViewById(R.id.btn_subscription).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        settle();
        followed.setSelection(followed.getCount() - 1);
        settle();
        assertEquals(17, followed.getAdapter().getCount() - followed.getHeaderViewsCount());
    }

    /** Without the location permission, no list is left loading, nor a pull refreshing. */
    @Test
    public void withoutTheLocationPermissionNoListIsLeftLoading() {
        // This path grants no location permission, yet each list's spinner must end hidden.
        Activity dashboard = launchSignedIn("louis@sweepin.example");
        selectTab(dashboard, R.id.tab_layout_dashboard, 1);
        assertEquals(View.GONE, spinnerOf(dashboard.findViewById(R.id.rvLastReceived)).getVisibility());
        selectTab(dashboard, R.id.tab_layout_dashboard, 4);
        assertEquals(View.GONE, spinnerOf(dashboard.findViewById(R.id.lvSubscription)).getVisibility());

        Activity directory = open(open(dashboard.findViewById(R.id.btn_parameters)).findViewById(R.id.view_text_list_of_places));
        assertEquals(View.GONE, spinnerOf(directory.findViewById(R.id.lvPois)).getVisibility());
        SwipeRefreshLayout swipe = directory.findViewById(R.id.mSwipeLayout);
        // The indicator is set on by hand, and the pull must clear it even without a settle.
        swipe.setRefreshing(true);
        pull(directory, R.id.content_list_of_places);
        assertFalse(swipe.isRefreshing());
    }

    /** The loading spinner of the part of the screen that holds the given list. */
    static View spinnerOf(View list) {
        View spinner = null;
        // The search starts at the list itself and widens to each parent in turn, so the nearest
        // enclosing spinner is returned.
        for (View v = list; spinner == null; v = (View) v.getParent()) spinner = v.findViewById(R.id.spinner);
        return spinner;
    }

    @Test
    public void aPlaceFoundByNameIsFollowedAndJoinsTheFollowedPlaces() {
        Activity dashboard = dashboardAt("camille@sweepin.example", "canuts2017", 45.764, 4.8357);
        selectTab(dashboard, R.id.tab_layout_dashboard, 4);
        ListView followed = dashboard.findViewById(R.id.lvSubscription);
        // The add-place button is found inside the followed list and opens the search screen.
        Activity add = open(followed.findViewById(R.id.btn_add_place));
        ((EditText) add.findViewById(R.id.et_search_places)).setText("quais");
        settle();
        ListView found = add.findViewById(R.id.lv_places);
        assertEquals(Arrays.asList("Librairie des Quais"), texts(found, R.id.name_poi));
        row(found, R.id.name_poi, "Librairie des Quais").findViewById(R.id.btn_subscription).performClick();
        settle();

        // Back returns the search screen's result to the dashboard, whose followed list then
        // includes the new place.
        back(add, dashboard);
        assertTrue(texts(followed, R.id.name_poi).contains("Librairie des Quais"));
    }

    @Test
    public void theSettingsAreStoredReadBackAtTheNextLaunchAndOpenTheirTargets() {
        Activity settings = open(dashboardAt("louis@sweepin.example", "traboules", 45.764, 4.8357).findViewById(R.id.btn_parameters));
        assertEquals("Version 1.0", text(settings, R.id.tv_app_version));
        // Both switches are toggled on the first settings screen and are read back after the next
        // launch.
        settings.findViewById(R.id.switch_bluetooth).performClick();
        settings.findViewById(R.id.switch_do_not_disturb).performClick();

        List<String> opened = new ArrayList<>();
        for (int link : new int[]{R.id.view_text_help, R.id.view_text_list_of_places, R.id.view_text_qr_code,
                R.id.view_text_rate, R.id.view_text_legals, R.id.view_text_assistance}) {
            // Each link starts one activity. An explicit target is recorded by its short class
            // name, and any other by its data string, such as a URL or mailto.
            settings.findViewById(link).performClick();
            Intent target = shadowOf(app()).getNextStartedActivity();
            opened.add(target.getComponent() != null ? target.getComponent().getShortClassName() : target.getDataString());
        }
        assertEquals(Arrays.asList(".HelpActivity_", ".ListOfPlacesActivity_", "com.pelrivia.sdk.ScannerQrActivity",
                "https://play.google.com/store/apps/details?id=com.daldavio.sweepin", "https://shareapp.example/legals",
                "mailto:support@app-backend.example"), opened);

        // Bluetooth is turned off before relaunching. The stored Bluetooth setting must switch the
        // adapter back on, and both switches must show as checked on the new settings screen.
        BluetoothAdapter.getDefaultAdapter().disable();
        AppHost.launch();
        AppHost.run(1500);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        Activity again = open(AppHost.follow().findViewById(R.id.btn_parameters));
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_bluetooth)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_do_not_disturb)).isChecked());
    }
}
