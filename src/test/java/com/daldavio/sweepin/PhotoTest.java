/*
 * Covers a place's photo strip, its gallery, sharing a photo and the invite dialog, using native
 * graphics so that bitmaps are really encoded and decoded and their pixels can be compared.
 * dashboardAt starts a stored user's session, grants location, starts PelriviaService from the
 * intent the app issued, and posts a fix. openPlace then waits for the Croix-Rousse card and opens
 * its page, and openPhoto continues from there to the gallery grid and the full-screen pager.
 * Steps are separated by AppHost.run waits. FileProvider's static root cache is cleared before
 * each test, and AppHost.end() runs after it.
 */
package com.daldavio.sweepin;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavio.sweepin.json.medias.Media;
import com.daldavio.sweepin.util.MyPrefs_;
import com.pelrivia.sdk.PelriviaService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A14-A16, A28: a place's photos, its gallery, sharing a photo, inviting friends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /** FileProvider keeps the roots it read first, and each test has its own files directory. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static field is reached by reflection, and get(null) works because it is
        // static. Clearing the map makes FileProvider read its roots again, from this test's files
        // directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }


    @After
    public void stop() {
        AppHost.end();
    }

    /** A signed-in user grants the location permission; the dashboard once a fix at the given place arrives. */
    private static AppCompatActivity dashboardAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Network location and Bluetooth are switched on, and a stored email with
        // previouslyStarted lets the launch go past login.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        new MyPrefs_(app).edit().previouslyStarted().put(true).emailUser().put("camille@sweepin.example").apply();
        AppHost.launch();
        AppHost.run(1500);
        // The first screen after the splash is passed over. The second asks for the permission,
        // which is granted, and the third is the dashboard.
        AppHost.follow();
        answerPermission(AppHost.follow(), true);
        AppCompatActivity dashboard = (AppCompatActivity) AppHost.follow();
        // The service intent the app started is delivered by hand: the service is built from it,
        // created, given one start command, and kept in AppHost.service.
        AppHost.service = Robolectric.buildService(PelriviaService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // A fix stamped with the current time is posted through the shadow LocationManager.
        shadowOf(locations).simulateLocation(here);
        return dashboard;
    }

    /** The place page of the Croix-Rousse cafe (two photos in its gallery), from its dashboard card. */
    private static Activity openPlace() {
        RecyclerView feed = (RecyclerView) dashboardAt(45.7745, 4.8320).findViewById(R.id.rvCampaigns);
        View card = null;
        // Polls in 500 ms steps for at most 10000 ms (20 rounds) until a laid-out card's name ends
        // with "Croix-Rousse". If none appears, card stays null.
        for (int waited = 0; card == null && waited < 10000; waited += 500) {
            AppHost.run(500);
            for (int i = 0; i < feed.getChildCount(); i++) {
                TextView name = feed.getChildAt(i).findViewById(R.id.text_notif_par_name);
                if (name != null && name.getText().toString().endsWith("Croix-Rousse")) card = feed.getChildAt(i);
            }
        }
        card.findViewById(R.id.item_layout).performClick();
        Activity place = AppHost.follow();
        // Two seconds pass after the place page opens before it is returned.
        AppHost.run(2000);
        return place;
    }

    /** The user's answer to the permission request. */
    private static void answerPermission(Activity activity, boolean grant) {
        // Answers the last request the activity made. On a grant, the permissions are first
        // granted in the shadow application so later checks see them. The result is then delivered
        // with that request's code and a single result entry.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * Opens the URL, decodes the bitmap from it, and closes the stream through try-with-resources.
     */
    private static Bitmap fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void aPhotoTakenOnThePlacePageIsPostedAndShowsInTheGallery() throws Exception {
        AppHost.newProcess();
        Activity place = openPlace();
        RecyclerView strip = place.findViewById(R.id.rvPhotos);
        // The cafe's strip starts with its two gallery photos.
        assertEquals(2, strip.getAdapter().getItemCount());

        place.findViewById(R.id.btnAddPhotos).performClick();
        // The first request is refused, so the tap does not reach the camera.
        answerPermission(place, false);
        // Refused: the last thing started is the permission request itself.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(place).getNextStartedActivityForResult().intent.getAction());

        place.findViewById(R.id.btnAddPhotos).performClick();
        answerPermission(place, true);
        // After the grant, the next activity started for a result is the camera. It has request
        // code 10 and an output Uri under the app's FileProvider authority.
        ShadowActivity.IntentForResult camera = shadowOf(place).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(10, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.daldavio.sweepin.fileprovider", output.getAuthority());

        // The camera app: a 2400x1200 shot taken in portrait, written to the output it was given.
        File shot = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A blank 2400x1200 bitmap is saved as a JPEG at quality 90. EXIF orientation
            // ROTATE_90 is then written into the file.
            Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The file's bytes are written through the content resolver to the Uri the camera intent
        // carried.
        try (OutputStream out = place.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // Meanwhile Android ends the process and restores the page from its saved state.
        Bundle saved = new Bundle();
        // Writing the saved bundle into a Parcel and reading it back sends every saved value
        // through marshalling. The page is rebuilt from the same intent with that bundle, and
        // strip is taken again from the new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(place, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        place = Robolectric.buildActivity(place.getClass(), place.getIntent()).setup(parcel.readBundle(place.getClassLoader())).get();
        strip = place.findViewById(R.id.rvPhotos);
        AppHost.run(2000);
        AppHost.network(false);
        // The camera result reaches the rebuilt page while the network is down; the original
        // camera intent stands as the request.
        shadowOf(place).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The network comes back while the photo is sent: the gallery is asked for meanwhile, and again once it is posted.
        AppHost.network(true);
        AppHost.run(3000);
        List<String> gallery = new ArrayList<>();
        // Each recorded call is a method and a URL separated by a space. Only calls ending with
        // the cafe's gallery path are kept, cut down to their method, and the last three must be
        // one POST and then two GETs.
        for (String call : AppHost.sent) if (call.endsWith("social-poi-gallery/11")) gallery.add(call.split(" ")[0]);
        assertEquals(Arrays.asList("POST", "GET", "GET"), gallery.subList(gallery.size() - 3, gallery.size()));

        // Newest first in the strip; the server holds it sampled to a quarter and turned upright.
        assertEquals(3, strip.getAdapter().getItemCount());
        // The posted photo is child 0, whose tag holds its Media path on the media host. Worked
        // numbers: 2400x1200 at a quarter is 600x300, and turning it upright by the EXIF 90
        // degrees gives 300 wide and 600 high.
        Bitmap posted = fetch("https://media.example" + ((Media) strip.getChildAt(0).getTag()).getMedia());
        assertEquals(300, posted.getWidth());
        assertEquals(600, posted.getHeight());
        // This tap opens the camera at once, because the permission granted earlier still holds.
        place.findViewById(R.id.btnAddPhotos).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(place).getNextStartedActivityForResult().intent.getAction());
    }

    /** Opens the gallery from the place page's strip, then its photo at index full screen. */
    private static ViewPager openPhoto(int index) {
        ((ViewGroup) openPlace().findViewById(R.id.rvPhotos)).getChildAt(0).findViewById(R.id.photo_item_gallery).performClick();
        // Tapping the strip's first thumbnail opens the gallery grid with the cafe's two photos.
        // Tapping the photo at index then opens the pager.
        GridView grid = AppHost.follow().findViewById(R.id.gv_gallery);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(index).findViewById(R.id.photo).performClick();
        return AppHost.follow().findViewById(R.id.pager);
    }

    @Test
    public void aThumbnailOpensTheGalleryAndAPhotoOpensFullScreenAtItsPosition() {
        ViewPager pager = openPhoto(1);
        // The pager starts at the photo that was tapped. After moving to page 0 and waiting, both
        // pages are laid out and each shows a drawable.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        AppHost.run(1000);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
    }

    @Test
    public void theSharedPhotoIsTheOneShownAndGoesToTheTweetComposer() throws Exception {
        ViewPager pager = openPhoto(1);
        pager.setCurrentItem(0);
        AppCompatActivity photo = (AppCompatActivity) pager.getContext();
        // The share menu item opens the dialog fragment tagged "share_dialog", and row 1 of its
        // list is clicked.
        shadowOf(photo).clickMenuItem(R.id.menu_share);
        AppHost.run(2000);
        DialogFragment share = (DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("share_dialog");
        ListView choices = ((AlertDialog) share.getDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        AppHost.run(500);

        // The next started activity is an ACTION_SEND; its EXTRA_STREAM image is decoded for
        // comparison.
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        Bitmap shared = BitmapFactory.decodeStream(photo.getContentResolver().openInputStream(
                (Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Page 0 is the newest photo. The stand-in's photos are plain colours; JPEG moves them a little.
        int shown = fetch("https://media.example/gallery/11-2.jpg").getPixel(5, 5), got = shared.getPixel(5, 5);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB ints, and alpha at 24
        // is skipped. Each channel may differ by up to 8; for example, 200 against 206 passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(shown >> shift & 0xff, got >> shift & 0xff, 8);
    }

    @Test
    public void theInviteImageOpensTheInvitationAndHandsItOn() {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity dashboard = dashboardAt(45.7745, 4.8320);
        ((TabLayout) dashboard.findViewById(R.id.tab_layout_dashboard)).getTabAt(3).select();
        // The dashboard's tab 3 holds the invite image. Tapping it opens the dialog fragment
        // tagged "inviteDialogFragment", whose positive button is pressed.
        AppHost.run(500);
        dashboard.findViewById(R.id.ivInviteFriends).performClick();
        AppHost.run(500);
        AlertDialog invite = (AlertDialog) ((DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("inviteDialogFragment")).getDialog();
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);

        // The started activity wraps the send intent under EXTRA_INTENT, as a chooser does. Its
        // text must contain the app's store link.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.daldavio.sweepin"));
    }
}
