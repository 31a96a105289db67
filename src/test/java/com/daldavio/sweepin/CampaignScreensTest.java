/*
 * Drives the app's campaign screens in Robolectric. Each test starts a new AppHost process and
 * signs a user in with the static helpers from CampaignTest. It then brings a campaign in, either
 * by ranging a beacon or by tapping through a place's card, and reads the views and dialogs to
 * check what was shown. The tab, favourites and place helpers move around the dashboard.
 * Navigation steps are followed by settle() or next() before the views they change are read, and
 * AppHost.end() closes each test.
 */
package com.daldavio.sweepin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.daldavio.sweepin.AppHost.next;
import static com.daldavio.sweepin.AppHost.settle;
import static com.pelrivia.sdk.CampaignTest.beacon;
import static com.pelrivia.sdk.CampaignTest.range;
import static com.pelrivia.sdk.CampaignTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's campaign screens: campaigns opened from the place page and Last received, favourites, sharing. */
@RunWith(RobolectricTestRunner.class)
public class CampaignScreensTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppHost.newProcess();
    }

    @After
    public void tearDown() {
        AppHost.end();
    }

    /**
     * Selects the dashboard tab at the given position through TabLayout.select(), then settles so
     * the page it shows can be read.
     */
    static void tab(Activity dashboard, int position) {
        ((TabLayout) dashboard.findViewById(R.id.tab_layout_dashboard)).getTabAt(position).select();
        settle();
    }

    static List<String> favourites(Activity dashboard) {
        // Tab 1 is selected first so that selecting tab 2 is a real change of tab. TabLayout
        // reports a tab that is already current only as a reselection.
        tab(dashboard, 1);
        tab(dashboard, 2);
        RecyclerView grid = (RecyclerView) dashboard.findViewById(R.id.recycler_fav);
        List<String> names = new ArrayList<>();
        // Reads the title of each row currently laid out in the favourites grid, in child order;
        // rows not laid out are not listed.
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.topbar_title)).getText().toString());
        return names;
    }

    /** The place page opened from the dashboard card of the given place. */
    private static Activity place(RecyclerView feed, String name) {
        // Only cards currently laid out are scanned, and null comes back when none shows exactly
        // this name. A matching card is tapped, and the screen it starts is returned by next().
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView text = (TextView) feed.getChildAt(i).findViewById(R.id.text_notif_par_name);
            if (text != null && text.getText().toString().equals(name)) {
                feed.getChildAt(i).findViewById(R.id.item_layout).performClick();
                return next();
            }
        }
        return null;
    }

    /** A17: a campaign opens from the place page and from Last received; one not received yet at its place is locked. */
    @Test
    public void campaignsOpenFromThePlacePageAndLastReceived() {
        Activity dashboard = signedIn(45.7676, 4.8598);
        RecyclerView feed = (RecyclerView) dashboard.findViewById(R.id.rvCampaigns);
        // Guillotière's campaign has not been received at that place, so tapping it shows the
        // locked dialog instead of opening the campaign; the assertion reads that dialog's text.
        place(feed, "Vélo Rhône Guillotière").findViewById(R.id.layout_item_animation).performClick();
        assertEquals("This campaign opens once you have received it at this place.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());

        // Part-Dieu's campaign does open: after the tap and next(), the latest dialog carries the
        // campaign's message.
        Activity place = place(feed, "Vélo Rhône Part-Dieu");
        place.findViewById(R.id.layout_item_animation).performClick();
        next();
        assertEquals("Half-price rental", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.pelrivia.sdk.R.id.message)).getText().toString());

        // Ranging beacon "300"/"1" delivers a campaign, whose screen next() takes, so it becomes
        // the first row under Last received.
        range(beacon("300", "1"));
        next();
        tab(dashboard, 1);
        RecyclerView last = (RecyclerView) dashboard.findViewById(R.id.rvLastReceived);
        // Row 0 is the newest received campaign; tapping it opens a screen titled with the place
        // name, not the campaign title.
        assertEquals("Free bike check", ((TextView) last.getChildAt(0).findViewById(R.id.text_title_layout_notifs)).getText().toString());
        last.getChildAt(0).findViewById(R.id.layout_last_notifs).performClick();
        assertEquals("Vélo Rhône Guillotière", next().getTitle().toString());
    }

    /** A19: a campaign archived from its screen is listed with the favourites, and deleting it there removes it. */
    @Test
    public void favouritesArchiveAndDelete() {
        Activity dashboard = signedIn();
        range(beacon("300", "1"));
        // Ranging the beacon opens the campaign screen, whose favourite menu item archives the
        // campaign.
        Activity campaign = next();
        shadowOf(campaign).clickMenuItem(com.pelrivia.sdk.R.id.pelrivia_action_favorite);
        settle();
        // The list then holds an entry the user already had plus the new one, which puts the
        // campaign at index 1, the row opened next.
        assertEquals(Arrays.asList("Café des Canuts", "Vélo Rhône"), favourites(dashboard));

        ((RecyclerView) dashboard.findViewById(R.id.recycler_fav)).getChildAt(1).performClick();
        Activity favourite = next();
        // The same menu item, used on the screen opened from the favourites row, takes the
        // campaign out of the list again.
        shadowOf(favourite).clickMenuItem(com.pelrivia.sdk.R.id.pelrivia_action_favorite);
        settle();
        assertEquals(Arrays.asList("Café des Canuts"), favourites(dashboard));
    }

    /** A29: the rich campaign's share bar hands its title, image and text to Facebook, and its text and image file to Twitter. */
    @Test
    public void aRichCampaignIsShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signedIn();
        range(beacon("300", "1"));
        Activity campaign = next();
        campaign.findViewById(R.id.icon_facebook_share).performClick();
        // The Facebook share starts an activity whose extras hold a bundle under the platform's
        // METHOD_ARGS key; the post's fields sit in its "params" bundle.
        Bundle facebook = shadowOf(app).getNextStartedActivity().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Play and win at : Free bike check", facebook.getString("name"));
        assertEquals("https://sdk.example/campaigns/107.jpg", facebook.getString("picture"));
        assertEquals("Found with Sweepin on our phones", facebook.getString("description"));

        View twitter = campaign.findViewById(R.id.icon_twitter_share);
        // The test waits until the Twitter icon turns visible before tapping it.
        AppHost.until(() -> twitter.getVisibility() == View.VISIBLE);
        twitter.performClick();
        Intent tweet = shadowOf(app).getNextStartedActivity();
        // The tweet text is the Facebook name and description joined by a newline.
        assertEquals("Play and win at : Free bike check\nFound with Sweepin on our phones", tweet.getStringExtra(Intent.EXTRA_TEXT));
        try (InputStream image = app.getContentResolver().openInputStream((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // A JPEG file begins with the bytes FF D8, so these two reads show that the shared
            // stream is a JPEG image. The second read runs only when the first byte matches.
            assertTrue(image.read() == 0xFF && image.read() == 0xD8);
        }
    }
}
