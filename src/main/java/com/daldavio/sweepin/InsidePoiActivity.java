/*
 * Shows a detail screen for one point of interest, decoded from a JSON notification passed as an
 * intent extra: its name, distance, image and logo, description, address, follower count, follow
 * toggle, animation list, photo gallery, and a map marker with a travel-time estimate. Network
 * work is delegated to request objects that answer through the view callbacks this class
 * implements, and the travel time arrives through an EventBus subscriber. The parsed mPoi is the
 * shared state almost every handler reads, so those handlers expect setAfterViews to have filled
 * it first. Photo upload runs from takeNewPhoto through PhotoManager's permission step and the
 * camera to onActivityResult, which encodes and posts the image; the media callbacks then refresh
 * the gallery. When the screen was opened from the follow list, leaving it by back or up hands the
 * current follow state back to the caller.
 */
package com.daldavio.sweepin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavio.sweepin.bridge.OnAnimationListener;
import com.daldavio.sweepin.bridge.OnConnectionChanges;
import com.daldavio.sweepin.custom.ProgressBarCustom;
import com.daldavio.sweepin.custom.TextViewCustomFont;
import com.daldavio.sweepin.json.medias.Media;
import com.daldavio.sweepin.json.notifs.Notif;
import com.daldavio.sweepin.json.travel_time.BaseTravelTime;
import com.daldavio.sweepin.json.travel_time.TravelTimeData;
import com.daldavio.sweepin.json.travel_time.TravelTimeElement;
import com.daldavio.sweepin.request.api.FollowRequest;
import com.daldavio.sweepin.request.api.FollowersRequest;
import com.daldavio.sweepin.request.api.MediaRequest;
import com.daldavio.sweepin.request.api.TravelTimeRequest;
import com.daldavio.sweepin.util.ConnectivityChanges;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.PhotoManager;
import com.daldavio.sweepin.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pelrivia.sdk.PelriviaAnimationActivity;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.json.model.partner.Poi;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

public class InsidePoiActivity extends BaseActivity implements OnAnimationListener, OnConnectionChanges, FollowRequest.FollowView, FollowersRequest.FollowersView, MediaRequest.MediaView, ObservableScrollViewCallbacks, OnMapReadyCallback {

    /**
     * Shared preferences holder passed to every request object and read in onMapReady for location
     * permission and the fallback coordinates; onMapReady skips its work while it is null.
     */
    protected static MyPrefs_ myPrefs;

    protected ImageView poiImage;
    protected ImageView poiLogo;
    protected RelativeLayout layoutPoiImage;
    protected TextViewCustomFont tvPoiName;
    protected TextViewCustomFont tvDistance;
    protected Button btnFollow;
    protected TextView tvNbFollowers;
    protected ProgressBarCustom spinner;
    protected TextViewCustomFont description;
    protected TextView tvAddress;
    protected TextViewCustomFont tvCall;
    protected LinearLayout layoutAnimations;
    protected LinearLayout layoutEmptyGallery;
    protected FrameLayout mainLayout;
    protected RecyclerView rvPhotos;
    protected ImageView image;
    protected TextView title;
    protected ObservableScrollView scrollView;
    protected Toolbar toolbar;
    protected SupportMapFragment mapFragment;
    protected TextViewCustomFont tvTravelTime;

    /**
     * Created in setAfterViews and reused both for each follow toggle and for the callbacks that
     * report the result.
     */
    private FollowRequest mFollowRequest;
    private FollowersRequest mFollowersRequest;
    private MediaRequest mMediaRequest;
    /**
     * POI taken from the notification JSON; handlers for clicks, map, follow, media and
     * connectivity all read it.
     */
    private Poi mPoi;
    /**
     * True when the intent carried inside_from_follow; only then does sendFollowStateBack set a
     * result.
     */
    private boolean isFromFollow;
    private GalleryPhotoAdapter mAdapterGallery;
    /**
     * Single list instance shared with mAdapterGallery, so updates must mutate it in place rather
     * than replace it.
     */
    private List<Media> mMedias;
    private PhotoManager mPhotoManager;
    /**
     * Guards onActivityResult so one camera capture is posted at most once.
     */
    private boolean isPhotoSent;


    /**
     * Restores the PhotoManager parcel saved in onSaveInstanceState and re-links it to this
     * instance with setActivity; on a fresh start a new manager is built around this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mPhotoManager = savedInstanceState.getParcelable("photo_manager");
            mPhotoManager.setActivity(this);
        } else {
            mPhotoManager = new PhotoManager(this);
        }
    }

    /**
     * Expects all view fields to be bound before it runs. It styles the window and toolbar, starts
     * the async map load, then fills every section from the notif extra and starts the followers
     * and media requests. Without extras every section stays at its layout defaults and no
     * requests are made.
     */
    protected void setAfterViews() {
        rvPhotos.setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The map answers later through onMapReady, which bails out if mPoi is still null.
        mapFragment.getMapAsync(this);

        final Intent activityIntent = getIntent();
        scrollView.setScrollViewCallbacks(this);

        if (activityIntent.getExtras() != null) {
            final String notifJson = activityIntent.getExtras().getString("notif");
            isFromFollow = activityIntent.getBooleanExtra("inside_from_follow", false);
            final Notif notif = new Gson().fromJson(notifJson, Notif.class);
            mPoi = notif.getPoi();

            tvPoiName.setText(mPoi.getName());

            // Distance is read as kilometres: above 1 it is shown rounded with the km label,
            // otherwise it is converted to metres, so 0.35 shows as 350 with the m label.
            if (mPoi.getDistance() > 1) {
                tvDistance.setText(String.format(getResources().getString(R.string.km).toUpperCase(), Utils.roundDistance(mPoi.getDistance())));
            } else {
                tvDistance.setText(String.format(getResources().getString(R.string.m).toUpperCase(), Math.round(mPoi.getDistance() * 1000f)));
            }

            title.setText(mPoi.getName());

            // The image path is appended to the API base URL; the load below only happens when the
            // path is non-empty, otherwise the placeholder drawable is set directly.
            final String url = "https://poi-api.example" + mPoi.getImage();

            if (mPoi.getImage() != null && !mPoi.getImage().isEmpty()) {
                Glide.with(this)
                        .load(url)
                        .asBitmap()
                        .error(R.drawable.ph_poi_events_places)
                        .placeholder(R.drawable.ph_poi_events_places)
                        .into(new BitmapImageViewTarget(poiImage) {
                            // Runs once the bitmap is ready, so poiImage has its laid-out height
                            // at this point; both the gradient overlay and the logo position
                            // depend on that height.
                            @Override
                            protected void setResource(Bitmap resource) {
                                poiImage.setImageBitmap(resource);

                                // A gradient view with the image's height is laid over it so the
                                // name text stays readable.
                                RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, poiImage.getHeight());
                                View view = new View(InsidePoiActivity.this);

                                view.setBackground(ContextCompat.getDrawable(InsidePoiActivity.this, R.drawable.gradient_black_poi_level));
                                view.setLayoutParams(layoutParamsView);

                                layoutPoiImage.addView(view);

                                if (notif.getLogo() != null && !notif.getLogo().isEmpty()) {
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.convertDipInPx(InsidePoiActivity.this, 60f), Utils.convertDipInPx(InsidePoiActivity.this, 60f));
                                    // The top margin is the image height minus 30dp, half of the
                                    // 60dp logo, so the logo's centre sits on the image's bottom
                                    // edge; with a 600px image at density 2, the margin is 540px
                                    // and the 120px logo spans 540 to 660.
                                    layoutParams.setMargins(0, poiImage.getHeight() - Utils.convertDipInPx(InsidePoiActivity.this, 30f), 0, 0);
                                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    poiLogo.setLayoutParams(layoutParams);

                                    Glide.with(InsidePoiActivity.this)
                                            .load("https://poi-api.example" + notif.getLogo())
                                            .asBitmap()
                                            .into(new BitmapImageViewTarget(poiLogo) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    poiLogo.setImageDrawable(circularBitmapDrawable);

                                                    // Bottom padding on the name leaves room for the
                                                    // circular logo that overlaps the image edge.
                                                    tvPoiName.setPadding(0, 0, 0, 40);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            } else {
                poiImage.setImageResource(R.drawable.ph_poi_events_places);
            }

            // Follower count loads right away and arrives in onGetFollowers or
            // onGetFollowersError, both of which hide the spinner.
            mFollowersRequest = new FollowersRequest(getApplication(), myPrefs, this);
            mFollowersRequest.executeGet(mPoi.getId());

            mFollowRequest = new FollowRequest(getApplication(), myPrefs, this);

            // A followed value of 1 means followed; any other value shows the follow button.
            if (mPoi.getFollowed() == 1) {
                displayPlaceFollowedButton();
            } else {
                displayFollowButton();
            }

            if (mPoi.getDescription() != null && !mPoi.getDescription().isEmpty()) {
                description.setText(Html.fromHtml(mPoi.getDescription()));
            }

            // Missing address or city parts become empty strings, and the zip code gets a trailing
            // space only when it is non-empty, so the format string never receives null.
            tvAddress.setText(String.format(getString(R.string.address_poi),
                    mPoi.getAddress() != null ? mPoi.getAddress() : "",
                    (mPoi.getZipcode() != null && !mPoi.getZipcode().isEmpty()) ? mPoi.getZipcode() + " " : "",
                    (mPoi.getCity() != null) ? mPoi.getCity() : ""));

            if (mPoi.getPhone() != null && !mPoi.getPhone().isEmpty()) {
                tvCall.setVisibility(View.VISIBLE);
            } else {
                tvCall.setVisibility(View.GONE);
            }

            mMedias = new ArrayList<>();

            // Horizontal grid with two rows; since getItemCount caps at 12 cells, at most six
            // columns appear.
            rvPhotos.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
            mAdapterGallery = new GalleryPhotoAdapter(this, mMedias);
            rvPhotos.setAdapter(mAdapterGallery);

            // Media list arrives in onGetMediaSuccess or onErrorMedia; the same request object
            // later posts photos and refreshes on reconnect.
            mMediaRequest = new MediaRequest(getApplication(), myPrefs, this);
            mMediaRequest.executeGet(mPoi.getId());

            displayAnimations(notif.getAnimations());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity for connectivity callbacks each time it resumes; a
        // reconnection reloads the media in onConnectionChanges.
        ConnectivityChanges.getInstance().init(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;

        // Up navigation mirrors onBackPressed: the follow result is set before finish so the
        // caller receives it, then the slide-down exit animation plays.
        switch (item.getItemId()) {
            case android.R.id.home:
                sendFollowStateBack();
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        sendFollowStateBack();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    //////////////////////////////////////////// onClick ////////////////////////////////////////////

    public void onClickOnBtnFollow() {
        // The follow endpoint takes a list of POI ids, here holding only the current one.
        final List<Integer> listPoiIds = new ArrayList<>();
        listPoiIds.add(mPoi.getId());

        if (Utils.isUserConnected(this, myPrefs)) {
            // The boolean is the desired new state: currently followed (1) sends false to
            // unfollow, anything else sends true to follow; the outcome comes back in
            // onFollowSuccess or onFollowError.
            mFollowRequest.executePostPoi(listPoiIds, !(mPoi.getFollowed() == 1));
        } else {
            // Anonymous users are sent to login with flags saying the request came from this
            // screen and which action triggered it.
            final Intent intent = new Intent(this, LoginActivity_.class);
            intent.putExtra("login_from_inside", true);
            intent.putExtra("action_from_inside", getResources().getString(R.string.follow_lower_case));
            startActivityForResult(intent, 1);
        }
    }

    @SuppressWarnings("MissingPermission")
    protected void onClickCall() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mPoi.getPhone()));
        startActivity(callIntent);
    }

    //////////////////////////////////////////// Private methods ////////////////////////////////////////////

    private void sendFollowStateBack() {
        // Result code 99 carries the current followed value under follow_from_inside, which may
        // differ from the value received if the user toggled it here.
        if (isFromFollow) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("follow_from_inside", mPoi.getFollowed());
            setResult(99, returnIntent);
        }
    }

    /**
     * Re-applies the parallax offset and toolbar colour for the restored scroll position, so they
     * match the content shown.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onScrollChanged(scrollView.getCurrentScrollY(), false, false);
    }

    //////////////////////////////////////////// ObservableScrollViewCallbacks ////////////////////////////////////////////

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The image moves at half the scroll speed for a parallax effect; integer division means a
        // scroll of 401px shifts it by 200px.
        poiImage.setTranslationY(scrollY / 2);

        int baseColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int textColor = ContextCompat.getColor(this, android.R.color.white);
        // Toolbar and title fade in over the first 400px of scroll: at 200px alpha is 0.5, and
        // from 400px on it stays at 1.
        float alpha = Math.min(1, scrollY / 400f);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        title.setTextColor(ScrollUtils.getColorWithAlpha(alpha, textColor));
    }

    //////////////////////////////////////////// OnMapReadyCallback ////////////////////////////////////////////

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Does nothing until both the POI and the preferences exist, since the marker and the
        // travel request need them.
        if (mPoi != null && myPrefs != null) {
            LatLng userPosition;

            // With location permission the last known fix is used; otherwise the manually stored
            // coordinates, kept as strings, are parsed as floats.
            if (myPrefs.isAccessLocationGranted().get()) {
                userPosition = PelriviaConfig.getLastKnownLocation(this);
            } else {
                userPosition = new LatLng(Float.parseFloat(myPrefs.noGpsLat().get()), Float.parseFloat(myPrefs.noGpsLng().get()));
            }

            LatLng poiPosition = new LatLng(mPoi.getLatitude(), mPoi.getLongitude());


            googleMap.addMarker(new MarkerOptions().position(poiPosition).title(mPoi.getName()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(poiPosition, 12f));

            String travelMode;
            int travelModeIcon;

            // Uses the same 1 km threshold as the distance label: farther POIs get a driving
            // estimate with a car icon, nearer ones a walking estimate with a walking icon.
            if (mPoi.getDistance() > 1) {
                travelMode = "driving";
                travelModeIcon = R.drawable.ic_travel_time_car;
            } else {
                travelMode = "walking";
                travelModeIcon = R.drawable.ic_travel_time_walk;
            }

            tvTravelTime.setCompoundDrawablesWithIntrinsicBounds(travelModeIcon, 0, 0, 0);

            // The request goes through a shared instance; its response is delivered to onEvent
            // rather than returned here.
            final TravelTimeRequest request = TravelTimeRequest.getInstance(getApplication());
            request.executeGet(userPosition.latitude, userPosition.longitude, poiPosition.latitude, poiPosition.longitude, travelMode);
        }
    }

    //////////////////////////////////////////// Subscribe ////////////////////////////////////////////

    @Subscribe
    public void onEvent(BaseTravelTime data) {
        final TravelTimeData travelTimeData = data.getRows().get(0);
        final TravelTimeElement element = travelTimeData.getElements().get(0);
        final String duration = element.getDuration().getText();

        tvTravelTime.setText(duration);
    }

    //////////////////////////////////////////// OnAnimationListener ////////////////////////////////////////////

    @Override
    public void onClickAnimation(Campaign anim) {
        // Opens the SDK's animation screen for one campaign wrapped in a single-item list, passing
        // the campaign's favourite value for the action button.
        final Intent pelriviaIntent = new Intent(this, PelriviaAnimationActivity.class);
        pelriviaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final ArrayList<Campaign> anims = new ArrayList<>();
        anims.add(anim);

        pelriviaIntent.putExtra("anims", anims);
        pelriviaIntent.putExtra("action_button_value", anim.getFavorite());

        startActivity(pelriviaIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //////////////////////////////////////////// FollowersView ////////////////////////////////////////////

    @Override
    public void onGetFollowers(int followers) {
        tvNbFollowers.setText(String.format(getResources().getString(R.string.place_followers), followers));
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onGetFollowersError() {
        spinner.setVisibility(View.GONE);
    }

    ////////////////////////////////////////// FollowView ////////////////////////////////////////

    @Override
    public void onFollowSuccess() {
        int isFollowed;

        if (mPoi.getFollowed() == 1) {
            isFollowed = 0;
        } else {
            isFollowed = 1;
        }

        mPoi.setFollowed(isFollowed);

        if (isFollowed == 1) {
            displayPlaceFollowedButton();
        } else {
            displayFollowButton();
        }

        mFollowersRequest.executeGet(mPoi.getId());
    }

    /**
     * Shows the error only when the content view is present, since Snackbar needs a view to attach
     * to.
     */
    @Override
    public void onFollowError() {
        if (findViewById(android.R.id.content) != null) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.error_95), Snackbar.LENGTH_SHORT).show();
        }
    }

    //////////////////////////////////////////// OnConnectionChanges ////////////////////////////////////////////

    @Override
    public void onConnectionChanges(boolean isConnected) {
        if (isConnected) {
            spinner.setVisibility(View.VISIBLE);
            mMediaRequest.executeGet(mPoi.getId());
        }
    }

    //////////////////////////////////////////// Private methods ////////////////////////////////////////////

    private void displayAnimations(List<Campaign> animations) {
        if (animations != null && animations.size() > 0) {
            for (final Campaign animation : animations) {
                final View vAnimation = LayoutInflater.from(this).inflate(R.layout.item_animation, layoutAnimations, false);

                final LinearLayout layoutItem = (LinearLayout) vAnimation.findViewById(R.id.layout_item_animation);
                final TextView nameAnimation = (TextView) vAnimation.findViewById(R.id.name_item_animation);
                final TextView timeLeft = (TextView) vAnimation.findViewById(R.id.time_item_animation);
                final ImageView imageAnim = (ImageView) vAnimation.findViewById(R.id.image_item_animation);

                // Campaigns without their own image fall back to the POI image.
                if (!animation.getImage().isEmpty()) {
                    Glide.with(this)
                            .load("https://poi-api.example" + animation.getImage())
                            .placeholder(android.R.color.transparent)
                            .centerCrop()
                            .into(imageAnim);
                } else {
                    Glide.with(this)
                            .load("https://poi-api.example" + mPoi.getImage())
                            .placeholder(android.R.color.transparent)
                            .centerCrop()
                            .into(imageAnim);
                }

                nameAnimation.setText(animation.getTitle());

                // Time left is counted in hours: under 1 shows the less-than-an-hour text, under
                // 24 shows hours (23 gives 23 hours), and from 24 on shows days truncated by
                // toDays, so 47 hours shows 1 day and 50 shows 2.
                if (animation.getTimeLeft() < 1) {
                    timeLeft.setText(String.format(getResources().getString(R.string.expire_in), getResources().getString(R.string.less_one_hour)));
                } else if ((animation.getTimeLeft() / 24) < 1) {
                    timeLeft.setText(String.format(getResources().getString(R.string.expire_in), String.format(getResources().getQuantityString(R.plurals.time_left_hours, animation.getTimeLeft()), animation.getTimeLeft())));
                } else {
                    timeLeft.setText(String.format(getResources().getString(R.string.expire_in), String.format(getResources().getQuantityString(R.plurals.time_left_days, Math.round(TimeUnit.HOURS.toDays(animation.getTimeLeft()))), Math.round(TimeUnit.HOURS.toDays(animation.getTimeLeft())))));
                }

                // Locked campaigns show a dialog instead of opening the animation screen.
                layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (animation.getLocked() == 1) {
                            Utils.displayAnimationLockedDialog(InsidePoiActivity.this);
                        } else {
                            onClickAnimation(animation);
                        }
                    }
                });

                layoutAnimations.addView(vAnimation);
            }
        } else {
            layoutAnimations.setVisibility(View.GONE);
        }
    }

    /**
     * Unfollowed look: accent text, follow label and icon on a white-grey background.
     */
    private void displayFollowButton() {
        btnFollow.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        btnFollow.setText(getText(R.string.follow_poi));
        btnFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_place, 0, 0, 0);

        btnFollow.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_white_grey));
    }

    /**
     * Followed look: white text, followed label and icon on a primary-outline background.
     */
    private void displayPlaceFollowedButton() {
        btnFollow.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        btnFollow.setText(getText(R.string.place_followed));
        btnFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place_followed, 0, 0, 0);
        btnFollow.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_primary_outline));
    }

    //region Photos

    public void onClickAddPhotos() {
        takeNewPhoto();
    }

    public void onClickAddPhoto() {
        takeNewPhoto();
    }

    /**
     * Resets the upload guard before a new capture; the manager handles the permission request
     * and, presumably through it, the camera launch.
     */
    private void takeNewPhoto() {
        isPhotoSent = false;
        mPhotoManager.askForStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is passed to the manager, which matches the request code itself.
        mPhotoManager.handlePhotoPermissions(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera's request code with RESULT_OK is handled, and isPhotoSent lets a single capture be
        // uploaded at most once; takeNewPhoto resets the flag before the next capture.
        if (requestCode == PhotoManager.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && !isPhotoSent) {
            isPhotoSent = true;

            try {
                // The manager samples and rotates the file it recorded for the capture; a null
                // bitmap skips the upload without showing the spinner.
                Bitmap bitmap = mPhotoManager.handleSamplingAndRotationBitmap(mPhotoManager.getFilePath());

                if (bitmap != null) {
                    spinner.setVisibility(View.VISIBLE);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Compresses at JPEG quality 100 and Base64-encodes the bytes, because the
                    // post carries the photo as a string.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String photoBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    // The request object only exists if setAfterViews found extras, so it is
                    // created here when missing.
                    if (mMediaRequest == null) {
                        mMediaRequest = new MediaRequest(getApplication(), myPrefs, this);
                    }

                    mMediaRequest.executePost(mPoi.getId(), photoBase64);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Decoding failures are reported through the same path as server errors: spinner
                // hidden and an error snackbar.
                onErrorMedia();
            }
        }
    }
    //endregion

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the manager so the capture file path survives the activity being recreated while
        // the camera is open.
        outState.putParcelable("photo_manager", mPhotoManager);
    }

    ///////////////////////////////////////// MediaView /////////////////////////////////////////

    @Override
    public void onGetMediaSuccess(List<Media> medias) {
        // Replaces the list's contents in place because the adapter holds the same list; an empty
        // or null result swaps the grid for the empty-gallery view.
        if (medias != null && !medias.isEmpty()) {
            mMedias.clear();
            mMedias.addAll(medias);
            mAdapterGallery.notifyDataSetChanged();
            rvPhotos.setVisibility(View.VISIBLE);
            layoutEmptyGallery.setVisibility(View.GONE);
        } else {
            rvPhotos.setVisibility(View.GONE);
            layoutEmptyGallery.setVisibility(View.VISIBLE);
        }

        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshMedia() {
        mMediaRequest.executeGet(mPoi.getId());
    }

    @Override
    public void onErrorMedia() {
        // Hides the spinner from the load or upload and reports the failure on mainLayout.
        spinner.setVisibility(View.GONE);
        Snackbar.make(mainLayout, getString(R.string.error_97), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Passes the full media list, not just the 12 shown in the grid; the cast holds because
     * mMedias is created as an ArrayList.
     */
    public void openPhotoGallery() {
        if (mMedias != null) {
            final Intent galleryIntent = new Intent(this, GalleryActivity_.class);
            final Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("gallery_medias", (ArrayList<? extends Parcelable>) mMedias);
            galleryIntent.putExtras(bundle);
            startActivity(galleryIntent);
        }
    }

    //////////////////////////////////////////// GalleryPhotoAdapter ////////////////////////////////////////////

    private class GalleryPhotoAdapter extends RecyclerView.Adapter<GalleryPhotoAdapter.ViewHolder> {

        private Context mContext;
        private List<Media> mItemsList;

        public GalleryPhotoAdapter(Context context, List<Media> items) {
            super();

            mContext = context;
            mItemsList = items;
        }

        @Override
        public InsidePoiActivity.GalleryPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final InsidePoiActivity.GalleryPhotoAdapter.ViewHolder holder, int position) {
            final Media item = mItemsList.get(position);

            // Empty entries clear any pending Glide load and image on the recycled holder, so it
            // does not show a previous item's photo.
            if (item.getMedia() != null && !item.getMedia().isEmpty()) {
                Glide.with(mContext)
                        .load("https://poi-api.example" + item.getMedia())
                        .centerCrop()
                        .into(holder.photo);

                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPhotoGallery();
                    }
                });
            } else {
                Glide.clear(holder.photo);
                holder.photo.setImageDrawable(null);
            }

            // Tags the row view with its Media item.
            holder.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            // Shows at most 12 thumbnails: a list of 20 gives 12, a list of 5 gives 5.
            return mItemsList.size() <= 12 ? mItemsList.size() : 12;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView photo;

            public ViewHolder(View itemView) {
                super(itemView);

                photo = (ImageView) itemView.findViewById(R.id.photo_item_gallery);
            }
        }
    }
}
