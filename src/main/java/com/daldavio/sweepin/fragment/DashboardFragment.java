/*
 * Shows a location-based feed of campaigns, one row per point of interest, with four filter tabs,
 * a parallax header, pull-to-refresh, scroll-triggered loading of more rows and follow/unfollow
 * buttons. Once views are injected, setAfterViews builds the tabs, registers the location, refresh
 * and scroll listeners, creates the two request objects, then the list and header. Feed loads
 * start from a tab selection, a scroll near the end, or a location update. onResume and onRefresh
 * ask for that update, and onLocationChange answers it. FeedRequest answers with onGetPartners or
 * onGetPartnersError, and FollowRequest with onFollowSuccess or onFollowError.
 */
package com.daldavio.sweepin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavio.sweepin.DashboardActivity;
import com.daldavio.sweepin.InsidePoiActivity_;
import com.daldavio.sweepin.R;
import com.daldavio.sweepin.json.notifs.Notif;
import com.daldavio.sweepin.request.api.FeedRequest;
import com.daldavio.sweepin.request.api.FollowRequest;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.bridge.OnLocationChangeListener;
import com.pelrivia.sdk.json.model.partner.Partner;
import com.pelrivia.sdk.json.model.partner.Poi;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@EFragment(R.layout.fragment_dashboard)
public class DashboardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FeedRequest.FeedView, FollowRequest.FollowView, ObservableScrollViewCallbacks,
        OnLocationChangeListener {

    @ViewById
    protected RecyclerView rvCampaigns;
    @ViewById
    protected SwipeRefreshLayout mSwipeLayout;
    @ViewById
    protected TabLayout mTabLayout;
    /**
     * Static, so every instance of this fragment shares one preferences object.
     */
    @Pref
    protected static MyPrefs_ myPrefs;

    /**
     * Backing list for the adapter: one Notif per point of interest that has at least one
     * campaign, rebuilt in full by each onGetPartners.
     */
    private List<Notif> mListAnimations;
    private FeedRequest mRequest;
    private ParallaxRecyclerAdapter<Notif> mAdapter;
    private LinearLayoutManager mLinearManager;
    private int mCurrentFilterColor = R.color.blue;
    private TextView tvHelloUser;
    private ImageView imageHome;
    private DashboardActivity mActivity;
    private FollowRequest mFollowRequest;
    /**
     * Set together with mCurrentFollowButton on each follow click so onFollowSuccess knows which
     * row to update; a second click before the answer replaces both.
     */
    private Notif mSelectedNotif;
    private ViewGroup mHeaderList;
    private ImageButton mCurrentFollowButton;
    /**
     * Query suffix for the active filter, rebuilt by handleFilters before every feed request.
     */
    private String urlParameters = "";

    /**
     * Rows left below the last visible one at which the next, larger load starts.
     */
    private int visibleThreshold = 3;
    private int totalItemCount;
    private int lastVisibleItem;

    // number of partners on all current campaigns
    private int mTotalPartners;
    // current page
    private int currentPage = 1;
    /**
     * Number of partners in the last answer; when it equals mTotalPartners, scrolling stops asking
     * for more.
     */
    private int mCurrentPartners;
    /**
     * Set when a feed request is sent and cleared by both result callbacks, so scrolling cannot
     * queue overlapping loads.
     */
    private boolean isRequestLoading = false;
    private LinearLayout layoutNoNotifs;
    /**
     * Last direction passed to animateFiltersView, so the tab bar animation starts only when the
     * direction changes.
     */
    private boolean areFiltersVisible = false;

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView
            .OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops, the tabs slide back into place.
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                animateFiltersView(false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive dy moves the tab bar down by its own height; any other value slides it
            // back.
            animateFiltersView(dy > 0);

            if (!isRequestLoading) {
                // Loads more only when some rows are shown and the server's total count is higher
                // than the partners already received.
                if (mListAnimations != null && !mListAnimations.isEmpty()
                        && mTotalPartners != mCurrentPartners) {

                    totalItemCount = mLinearManager.getItemCount();
                    lastVisibleItem = mLinearManager.findLastVisibleItemPosition();

                    // Example: 20 items with item 17 the last visible one gives 20 <= 17 + 3, so
                    // the next page is requested.
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Raising the page makes requestPartners ask for a larger page size,
                        // currentPage * 20, not for the next slice.
                        currentPage++;
                        // load more items
                        requestPartners(false);
                    }
                }
            }
        }
    };

    public static DashboardFragment newInstance() {
        // Returns the subclass generated by AndroidAnnotations, which does the view and preference
        // injection.
        return new DashboardFragment_();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (DashboardActivity) context;
    }

    @AfterViews
    protected void setAfterViews() {

        // Tabs are built first, before the request objects exist.
        addFilters();
        PelriviaConfig.setOnLocationChangeListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        rvCampaigns.addOnScrollListener(mRecyclerViewOnScrollListener);

        mFollowRequest = new FollowRequest(getActivity().getApplication(), myPrefs, this);
        mRequest = new FeedRequest(getActivity().getApplication(), myPrefs, this);

        initRecyclerView();
        initHelloUser();
    }

    private void initRecyclerView() {
        mLinearManager = new LinearLayoutManager(getActivity());
        mLinearManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCampaigns.setLayoutManager(mLinearManager);
        // Item changes do not change the list's own size, so the layout can skip remeasuring it.
        rvCampaigns.setHasFixedSize(true);
        mListAnimations = new ArrayList<>();

        // Use header list
        mHeaderList = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.view_home_header, rvCampaigns, false);

        // Get access to the header content
        imageHome = (ImageView) mHeaderList.findViewById(R.id.image_home);
        tvHelloUser = (TextView) mHeaderList.findViewById(R.id.text_hello_user);
        // The "no notifications" message sits in the header, so it stays visible even when the
        // list has no rows.
        layoutNoNotifs  = (LinearLayout) mHeaderList.findViewById(R.id.layout_no_notifs);

        mAdapter = new ParallaxRecyclerAdapter<Notif>(mListAnimations) {
            @Override
            public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder,
                                             ParallaxRecyclerAdapter<Notif> adapter,
                                             int position) {

                // The position is used as a direct index into mListAnimations.
                final Notif item = mListAnimations.get(position);
                final DashboardViewHolder holder = (DashboardViewHolder) viewHolder;

                // First item
                if (position == 0) {
                    // Only the first row shows the extra layout at its top.
                    holder.layoutFirstItem.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutFirstItem.setVisibility(View.GONE);
                }

                // Last item

                if (mListAnimations.size() - 1 == position)  holder.vBottom.setVisibility(View.GONE);
                else holder.vBottom.setVisibility(View.VISIBLE);

                if (item.getPoi() != null && item.getPoi().getImage() != null &&
                        !item.getPoi().getImage().isEmpty()) {
                    // The image field holds only a path, appended to a fixed host; a 10% thumbnail
                    // loads first and the placeholder shows until the image is ready.
                    Glide.with(getActivity())
                            .load("https://images.example" + item.getPoi().getImage())
                            .placeholder(R.drawable.placeholder_poi)
                            .thumbnail(0.1f)
                            .dontTransform()
                            .into(holder.imagePoi);
                } else {
                    Glide.with(getActivity())
                            .load(R.drawable.placeholder_poi)
                            .into(holder.imagePoi);
                }

                holder.namePoi.setText(item.getNotifName());

                // Calling get(0) here needs a non-empty list, which onGetPartners ensures by
                // adding only points with campaigns.
                if (item.getAnimations().size() > 1) {
                    holder.titleNotif.setText(getString(R.string.scanaroma_several_anim));
                } else {
                    holder.titleNotif.setText(item.getAnimations().get(0).getTitle());
                }

                // A followed value of 0 means not followed; any other value shows the followed
                // look.
                if (item.getPoi().getFollowed() == 0) {
                    Utils.displayFollowButton(getActivity(), holder.btnFollow);
                } else {
                    Utils.displayPlaceFollowedButton(getActivity(), holder.btnFollow);
                }

                holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectedNotif = item;
                        mCurrentFollowButton = holder.btnFollow;
                        List<Integer> listPoiIds = new ArrayList<>();
                        listPoiIds.add(item.getPoi().getId());
                        mActivity.setSpinnerVisibility(true);
                        // Sends true (follow) unless the place is followed with value 1; the
                        // spinner stays on until a follow callback hides it.
                        mFollowRequest.executePostPoi(listPoiIds, item.getPoi().getFollowed() != 1);
                    }
                });

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInsideActivity(item);
                    }
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup,
                                                                  ParallaxRecyclerAdapter<Notif>
                                                                          adapter,
                                                                  int viewType) {

                return new DashboardViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_dashboard,
                        viewGroup, false));
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<Notif> parallaxRecyclerAdapter) {
                return mListAnimations.size();
            }
        };

        // Puts the inflated header above the rows, where it scrolls with a parallax effect.
        mAdapter.setParallaxHeader(mHeaderList, rvCampaigns);
        rvCampaigns.setAdapter(mAdapter);
    }

    /**
     * Holds the views of one item_dashboard row so binding does not search for them again.
     */
    static class DashboardViewHolder extends RecyclerView.ViewHolder {
        ImageView imagePoi;
        LinearLayout itemLayout;
        TextView namePoi;
        TextView titleNotif;
        ImageButton btnFollow;
        View vBottom;
        LinearLayout layoutFirstItem;

        public DashboardViewHolder(View view) {
            super(view);

            vBottom = view.findViewById(R.id.v_bottom);
            layoutFirstItem = (LinearLayout) view.findViewById(R.id.layout_first_item);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            imagePoi = (ImageView) view.findViewById(R.id.image_poi_notif);
            btnFollow = (ImageButton) view.findViewById(R.id.btn_follow);
            titleNotif = (TextView) view.findViewById(R.id.text_notif_title);
            namePoi = (TextView) view.findViewById(R.id.text_notif_par_name);
        }
    }

    private void addFilters() {

        // Unselected tab text is light grey; the selected text color is set again on each
        // selection.
        mTabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.light_grey), ContextCompat.getColor(getActivity(), R.color.blue));
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.blue));

        final TabLayout.Tab mFilterAll = mTabLayout.newTab();
        mFilterAll.setText(getString(R.string.home_all_campaigns))
                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_all));
        if (mFilterAll.getIcon() != null) {
            // Only the first tab starts tinted; the others start grey, matching its initial
            // selection.
            mFilterAll.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.blue), PorterDuff.Mode.MULTIPLY));
        }

        final TabLayout.Tab mFilterPromo = mTabLayout.newTab();
        mFilterPromo.setText(getResources().getString(R.string.home_promotions))
                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_coupon));
        if (mFilterPromo.getIcon() != null) {
            mFilterPromo.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY));
        }

        final TabLayout.Tab mFilterEvents = mTabLayout.newTab();
        mFilterEvents.setText(getResources().getString(R.string.home_events))
                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_event));
        if (mFilterEvents.getIcon() != null) {
            mFilterEvents.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY));
        }

        final TabLayout.Tab mFilterCulture = mTabLayout.newTab();
        mFilterCulture.setText(getResources().getString(R.string.home_culture))
                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_culture));
        if (mFilterCulture.getIcon() != null) {
            mFilterCulture.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY));
        }

        // Tab positions 0 to 3 are what selectTabColors and handleFilters switch on, so reordering
        // these calls changes the colors and query filters.
        mTabLayout.addTab(mFilterAll, 0);
        mTabLayout.addTab(mFilterPromo, 1);
        mTabLayout.addTab(mFilterEvents, 2);
        mTabLayout.addTab(mFilterCulture, 3);

        /**
         * Control tab states when clicked
         */

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps to the top so the new filter's results are seen from their start.
                if (mListAnimations != null && !mListAnimations.isEmpty()) {
                    rvCampaigns.scrollToPosition(0);
                }
                final int color = selectTabColors(tab.getPosition());
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), color), PorterDuff.Mode.MULTIPLY));
                }
                mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), color));
                mTabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.light_grey), ContextCompat.getColor(getActivity(), color));
                // The "all" tab gets a dark blue second bar color; the other tabs use their filter
                // color for both bars.
                mActivity.setTopBarsColors(color, tab.getPosition() == 0 ? R.color.dark_blue_back : color);
                mActivity.setSpinnerVisibility(true);
                // Passing true resets paging to the first 20 results for the new filter.
                requestPartners(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey),
                            PorterDuff.Mode.MULTIPLY));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Marks "all campaigns" as the current tab, for which handleFilters adds no type
        // parameter.
        mFilterAll.select();
    }

    /**
     * Maps a tab position to its color resource and keeps it in mCurrentFilterColor; positions
     * outside 0 to 3 give blue.
     */
    private int selectTabColors(int position) {
        mCurrentFilterColor = R.color.blue;
        switch (position) {
            case 0:
                mCurrentFilterColor = R.color.all;
                break;
            case 1:
                mCurrentFilterColor = R.color.orange_promo;
                break;
            case 2:
                mCurrentFilterColor = R.color.orange_image;
                break;
            case 3:
                mCurrentFilterColor = R.color.green;
                break;
            default:
                mCurrentFilterColor = R.color.blue;
                break;
        }
        return mCurrentFilterColor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results arrive later through onLocationChange, so the spinner is shown now and hidden by
        // the feed callbacks.
        if (myPrefs.isAccessLocationGranted().get()) {
            PelriviaConfig.requestLocationUpdate();
            mActivity.setSpinnerVisibility(true);
        }
    }

    @Override
    public void onRefresh() {

        // With no location provider no update will come, so the pull indicator is stopped right
        // away.
        if (Utils.providerType.equals("no_location")) {
            mSwipeLayout.setRefreshing(false);
        }

        mActivity.setSpinnerVisibility(false);

        if (myPrefs.isAccessLocationGranted().get()) {

            // Resetting page and total makes the next answer replace the list with the first 20
            // results.
            currentPage = 1;
            mTotalPartners = 0;

            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(true);
            }
            PelriviaConfig.requestLocationUpdate();
        }
    }

    @Override
    public void onLocationChange() {
        // Skips updates while the fragment is not shown, so a hidden fragment sends no feed
        // requests.
        if (isVisible()) {
            requestPartners(false);
        }
    }

    @Override
    public void onGetPartners(int totalCount, List<Partner> partners) {

        // The answer may arrive after the fragment left its activity; stopping here keeps
        // getActivity and resources from being used.
        if (!isAdded()) return;

        // The whole list is replaced, which matches requests that always fetch from page 1 with a
        // growing size.
        if (mListAnimations != null && mListAnimations.size() > 0) {
            mListAnimations.clear();
        }

        mTotalPartners = totalCount;

        if (partners != null && !partners.isEmpty()) {
            // Counts partners, not rows, since that is what mTotalPartners is compared against.
            mCurrentPartners = partners.size();
            for (Partner p : partners) {
                List<Poi> pois = p.getPois();
                if (pois != null && !pois.isEmpty()) {
                    for (Poi poi : pois) {
                        List<Campaign> animations = poi.getCampaigns();
                        if (animations != null && !animations.isEmpty()) {
                            // Points with no campaigns are skipped, so a partner with 3 points of
                            // which 1 has campaigns adds 1 row.
                            Notif anim = new Notif(poi.getName(), p.getLogo(), poi, animations);
                            mListAnimations.add(anim);
                        }
                    }
                }
            }
        } else {
            mCurrentPartners = 0;
        }

        // Hides both refresh indicators and releases the loading flag only after the adapter is
        // notified.
        mAdapter.notifyDataSetChanged();

        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }

        mActivity.setSpinnerVisibility(false);
        isRequestLoading = false;

        // Shows the empty message inside the header when no row was built.
        if (mListAnimations == null || mListAnimations.size() == 0) {
            layoutNoNotifs.setVisibility(View.VISIBLE);
        } else {
            layoutNoNotifs.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetPartnersError() {

        if (!isAdded()) return;

        // Hides both progress indicators and releases the loading flag, leaving the current list
        // unchanged.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }

        mActivity.setSpinnerVisibility(false);
        isRequestLoading = false;
    }

    @Override
    public void onFollowSuccess() {

        if (!isAdded()) return;

        // Flips the stored state locally (1 to 0, anything else to 1) instead of reading it back
        // from the server.
        int isFollowed = mSelectedNotif.getPoi().getFollowed() == 1 ? 0 : 1;
        mSelectedNotif.getPoi().setFollowed(isFollowed);

        // Redraws only the button saved at click time.
        if (mSelectedNotif.getPoi().getFollowed() == 0) {
            Utils.displayFollowButton(getActivity(), mCurrentFollowButton);
        } else {
            Utils.displayPlaceFollowedButton(getActivity(), mCurrentFollowButton);
        }

        mActivity.setSpinnerVisibility(false);
    }

    @Override
    public void onFollowError() {

        if (!isAdded()) return;

        mActivity.setSpinnerVisibility(false);
        // The Snackbar is attached to the activity's content view and is skipped when that view is
        // missing.
        if (getActivity().findViewById(android.R.id.content) != null) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_follow_place), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Moving the header image by half the scroll distance, using integer division, makes it scroll
     * slower than the list, giving the parallax look.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Move items
        imageHome.setTranslationY(scrollY / 2);
    }

    private void startInsideActivity(Notif animation) {
        // The whole Notif is passed as Gson JSON under the "notif" key, with request code 1111.
        Intent i = new Intent(getActivity(), InsidePoiActivity_.class);
        i.putExtra("notif", new Gson().toJson( animation ));
        startActivityForResult(i, 1111);
    }

    @SuppressWarnings("deprecation")
    public void initHelloUser(){

        // Returns early if the fragment is not attached, since getResources is used below.
        if (!isAdded()) return;

        // A user who is not connected gets an empty name inserted into the greeting.
        final String userName = Utils.isUserConnected(getActivity(), myPrefs) ?
                myPrefs.firstNameUser().get() : "";

        tvHelloUser.setText(String.format(getResources().getString(
                R.string.home_hello_user), userName));

    }

    /**
     * Tab 0 sends no filter; tabs 1 to 3 add "&type=promotion", "&type=event" or "&type=culture".
     */
    private void handleFilters() {

        urlParameters = "";

        if (mTabLayout != null) {
            if (mTabLayout.getSelectedTabPosition() == 0) {
                urlParameters = "";
            } else if (mTabLayout.getSelectedTabPosition() == 1 ||
                       mTabLayout.getSelectedTabPosition() == 2 ||
                       mTabLayout.getSelectedTabPosition() == 3) {

                urlParameters += "&type=";

                if (mTabLayout.getSelectedTabPosition() == 1) {
                    urlParameters += "promotion";
                }

                if (mTabLayout.getSelectedTabPosition() == 2) {
                    urlParameters += "event";
                }

                if (mTabLayout.getSelectedTabPosition() == 3) {
                    urlParameters += "culture";
                }

            }
        }
    }

    /**
     * Sends nothing when location access is not granted, leaving the loading flag unset.
     */
    public void requestPartners(boolean isFilterSelected) {
        if (isFilterSelected) {
            currentPage = 1;
        }
        if (myPrefs.isAccessLocationGranted().get()) {
            handleFilters();
            isRequestLoading = true;
            // The URL holds latitude and longitude as path segments, then always page=1 with size
            // = currentPage * 20 plus the filter; page 3 asks for size=60.
            mRequest.executeGet(Constants.access().getWS_FEED() + "/" +
                    PelriviaConfig.getLastKnownLocation(getActivity()).latitude +"/" +
                    PelriviaConfig.getLastKnownLocation(getActivity()).longitude +
                    "?page=1&size=" + (currentPage * 20) + urlParameters);
        }
    }

    /**
     * Starts the animation only when the direction differs from the last call, so repeated scroll
     * events do not restart it.
     */
    private void animateFiltersView(boolean isScrollingUp) {
        if (areFiltersVisible != isScrollingUp) {
            areFiltersVisible = isScrollingUp;
            mTabLayout.animate()
                    .translationY(isScrollingUp ? mTabLayout.getHeight() : 0);
        }
    }
}
