/*
 * Lists the places the user follows, one row for each place of each partner returned by the feed,
 * under a header with buttons for tastes and for adding places. requestSubscriptions fetches the
 * rows, and they arrive through the event bus in onEventMainThread, which rebuilds the whole list
 * each time. Paging grows the requested size in steps of 15 instead of asking for later pages, so
 * each response replaces the previous one. A row's button confirms and then unfollows through
 * FollowRequest, whose callbacks drop the row and fetch again. Tapping the row opens the place
 * screen, and its follow state is checked on return.
 */
package com.daldavio.sweepin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavio.sweepin.AddPlacesActivity_;
import com.daldavio.sweepin.InsidePoiActivity_;
import com.daldavio.sweepin.R;
import com.daldavio.sweepin.TastesActivity_;
import com.daldavio.sweepin.custom.ProgressBarCustom;
import com.daldavio.sweepin.json.notifs.Notif;
import com.daldavio.sweepin.json.subscription.BaseSubscription;
import com.daldavio.sweepin.json.subscription.SubscriptionError;
import com.daldavio.sweepin.request.api.FollowRequest;
import com.daldavio.sweepin.request.api.SubscriptionRequest;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.MyPrefs_;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.json.model.partner.Partner;
import com.pelrivia.sdk.json.model.partner.Poi;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class SubscribtionFragment extends BaseFragment implements FollowRequest.FollowView {

    @ViewById
    protected ListView lvSubscription;

    @ViewById
    protected RelativeLayout layoutSubscription;

    @ViewById
    protected ProgressBarCustom spinner;

    /**
     * requestSubscriptions reads the location-access flag from these preferences, and
     * FollowRequest is given them as well.
     */
    @Pref
    protected static MyPrefs_ myPrefs;

    /**
     * Backs the adapter directly, so each change must be followed by notifyDataSetChanged.
     */
    private List<Notif> mListSubscriptions;
    private ViewGroup mHeaderList;
    private SubscriptionAdapter mAdapter;
    /**
     * Row last tapped, either to unfollow it or to open it; the confirm dialog, onFollowSuccess
     * and the return from the place screen all read it.
     */
    private Notif mSelectedNotif;
    private FollowRequest mFollowRequest;
    /**
     * Number of 15-row steps requested so far; each request asks page 1 for mCurrentPage × 15
     * rows.
     */
    private int mCurrentPage = 1;
    /**
     * True while the empty-state view sits as the last child of the header.
     */
    private boolean mHasNoSub = false;

    public static SubscribtionFragment newInstance() {
        return new SubscribtionFragment_();
    }

    @AfterViews
    public void setAfterViews() {
        mListSubscriptions = new ArrayList<>();

        lvSubscription.setHeaderDividersEnabled(false);
        lvSubscription.setFooterDividersEnabled(false);
        // The header is added before setAdapter, because older ListView versions reject headers
        // added afterwards.
        addHeaderToListView();

        mAdapter = new SubscriptionAdapter(getActivity(), mListSubscriptions);
        lvSubscription.setAdapter(mAdapter);
        mFollowRequest = new FollowRequest(getActivity().getApplication(), myPrefs, this);

        lvSubscription.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                final int lastItem = firstVisibleItem + visibleItemCount;

                if (mListSubscriptions != null) {
                    // Load more only when the last response filled the current size exactly and
                    // the bottom is visible. For example, with mCurrentPage 1 and 15 rows,
                    // reaching the end asks for 30; if 22 come back, 22 ≠ 30 and paging stops. The
                    // list keeps its old size until the response arrives, so later scroll events
                    // no longer match and do not raise the page again.
                    if (mListSubscriptions.size() == (mCurrentPage * 15) && lastItem >= totalItemCount) {
                        mCurrentPage++;//Loadmore
                        requestSubscriptions();
                    }
                }
            }
        });

        requestSubscriptions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 99 is the place screen: the returned follow state is compared with the row's, and a
        // change removes the row and fetches again. The extra defaults to the current value, so a
        // missing extra counts as no change.
        if (requestCode == 99 && data != null && mSelectedNotif != null) {

            int isFollow = data.getIntExtra("follow_from_inside", mSelectedNotif.getPoi().getFollowed());
            if (isFollow != mSelectedNotif.getPoi().getFollowed()) {
                mListSubscriptions.remove(mSelectedNotif);
                mAdapter.notifyDataSetChanged();
                requestSubscriptions();
            }
        } else if (requestCode == 10) {
            spinner.setVisibility(View.VISIBLE);
            requestSubscriptions();
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                boolean tasteFromSettings = data.getBooleanExtra("taste_extra", false);

                if (tasteFromSettings) {
                    requestSubscriptions();
                }
            }
        }
    }

    public void requestSubscriptions() {
        // Without the location-access flag nothing is fetched and the spinner is left as it was.
        // The path carries the last known latitude and longitude.
        if (myPrefs.isAccessLocationGranted().get()) {
            spinner.setVisibility(View.VISIBLE);
            SubscriptionRequest mRequest = new SubscriptionRequest(getActivity().getApplication(), myPrefs);
            // With mCurrentPage 2 the query is page=1&size=30&follow=true, so the whole list so
            // far is fetched again.
            mRequest.executeGet(Constants.access().getWS_FEED() + "/" +
                    PelriviaConfig.getLastKnownLocation(getActivity()).latitude + "/" +
                    PelriviaConfig.getLastKnownLocation(getActivity()).longitude +
                    "?page=1&size=" + mCurrentPage*15 + "&follow=true");
        }
    }

    @Subscribe
    public void onEventMainThread(BaseSubscription data) {
        // Each response replaces the list rather than adding to it, which matches the size-based
        // paging.
        if (mListSubscriptions != null && mListSubscriptions.size() > 0) {
            mListSubscriptions.clear();
        }

        // Partners without places add nothing; each place becomes a row with the place's name and
        // the partner's logo.
        List<Partner> partners = data.getData().getPartners();
        if (partners != null && !partners.isEmpty()) {
            for (Partner p : partners) {

                List<Poi> pois = p.getPois();
                if (pois != null && !pois.isEmpty()) {
                    for (Poi poi : pois) {
                        mListSubscriptions.add(new Notif(poi.getName(), p.getLogo(), poi, poi.getCampaigns()));
                    }
                }
            }
        }

        spinner.setVisibility(View.GONE);

        // Drop the previous empty-state view before deciding again, so the header never holds more
        // than one.
        if (mHasNoSub) {
            mHasNoSub = false;
            mHeaderList.removeViewAt(mHeaderList.getChildCount() - 1);
        }
        if (mListSubscriptions.isEmpty())
            displayEmptySubscriptions();

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowSuccess() {

        // Removes the row chosen in the confirmation dialog, so mSelectedNotif must still point to
        // that row. The list is then asked for again, so that it holds a full page while more rows
        // follow and paging goes on.
        mListSubscriptions.remove(mSelectedNotif);
        mAdapter.notifyDataSetChanged();
        spinner.setVisibility(View.GONE);
        requestSubscriptions();
    }

    @Override
    public void onFollowError() {

        // The snackbar needs the activity's content view; without it, only the spinner is hidden.
        if (getActivity().findViewById(android.R.id.content) != null)
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_technic), Snackbar.LENGTH_SHORT).show();

        spinner.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(SubscriptionError error) {
        spinner.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getActivity().getText(R.string.error_subscription), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the list header with buttons that open tastes (request code 11) and adding places
     * (request code 10); their results come back in onActivityResult.
     */
    private void addHeaderToListView()
    {
        mHeaderList = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.item_subscription_header, lvSubscription, false);

        Button btnTaste = (Button)mHeaderList.findViewById(R.id.btn_taste);
        btnTaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                startActivityForResult(new Intent(getActivity(), TastesActivity_.class), 11);
                getActivity().overridePendingTransition(R.anim.enter_fading_in, R.anim.exit_activity_anim);
            }
        });

        Button btnAddPlaces = (Button)mHeaderList.findViewById(R.id.btn_add_place);
        btnAddPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(getContext(), AddPlacesActivity_.class), 10);
                getActivity().overridePendingTransition(R.anim.enter_fading_in, R.anim.exit_activity_anim);
            }
        });

        lvSubscription.addHeaderView(mHeaderList);
    }

    private void displayEmptySubscriptions() {
        mHasNoSub = true;
        // Inflated against the header for its layout params but attached by hand, so it becomes
        // the last child that onEventMainThread later removes.
        ViewGroup emptyList = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.item_empty_subscription, mHeaderList, false);
        mHeaderList.addView(emptyList);
    }

    /**
     * Asks for confirmation before unfollowing mSelectedNotif. Yes shows the spinner and posts its
     * single poi id with false, and the outcome comes back through onFollowSuccess or
     * onFollowError.
     */
    private void displayConfirmDialog() {
        View confirmView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_confirm_delete_subscription, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(confirmView);

        TextView dialogTitle = (TextView)confirmView.findViewById(R.id.confirm_title);
        dialogTitle.setText(getString(R.string.delete_subscriptions));

        TextView dialogText = (TextView)confirmView.findViewById(R.id.confirm_message);
        dialogText.setText(String.format(getString(R.string.delete_sub_poi_message), mSelectedNotif.getPoi().getName()));

        Button positiveBtn = (Button) confirmView.findViewById(R.id.confirm_yes);
        positiveBtn.setText(getString(R.string.yes));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                spinner.setVisibility(View.VISIBLE);
                List<Integer> poiIds = new ArrayList<>();
                poiIds.add(mSelectedNotif.getPoi().getId());
                mFollowRequest.executePostPoi(poiIds, false);
            }
        });

        Button negativeBtn = (Button) confirmView.findViewById(R.id.confirm_cancel);
        negativeBtn.setText(getString(R.string.no));
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private class SubscriptionAdapter extends ArrayAdapter<Notif> {
        private Context mContext;

        public SubscriptionAdapter(Context ctx, List<Notif> items) {

            super(ctx, 0, items);
            mContext = ctx;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Notif item = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subscription_list, parent, false);
            }
            LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.layout_content_subscriptions);
            final ImageView imagePoi = (ImageView)convertView.findViewById(R.id.image_poi);
            TextView namePoi = (TextView)convertView.findViewById(R.id.name_poi);
            ImageButton btnFollow = (ImageButton)convertView.findViewById(R.id.btn_subscription);

            // Prefer the partner logo, then the place image; either one is a path appended to a
            // fixed host.
            String url = "";
            if (item.getLogo() != null && !item.getLogo().isEmpty())
                url = item.getLogo();
            else if (item.getPoi().getImage() != null && !item.getPoi().getImage().isEmpty())
                url = item.getPoi().getImage();

            if (!url.isEmpty()) {
                Glide.with(mContext).load("https://shareapp.example" + url).asBitmap().thumbnail(0.1f).centerCrop().into(new BitmapImageViewTarget(imagePoi) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);

                        circularBitmapDrawable.setCircular(true);

                        imagePoi.setImageDrawable(circularBitmapDrawable);
                    }
                });
            } else {
                // Loading a transparent colour clears any image left over in a recycled row and
                // replaces any pending load on that view.
                Glide.with(mContext).load(android.R.color.transparent).into(imagePoi);
            }

            namePoi.setText(item.getNotifName());

            // Ask for confirmation before unfollowing this poi
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSelectedNotif = item;
                    displayConfirmDialog();
                }
            });

            // Listeners are set again on every bind because rows are recycled, and each captures
            // the item for this position. The place is passed as Gson JSON, and request code 99
            // brings its follow state back.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSelectedNotif = item;
                    Intent intent = new Intent(getActivity(), InsidePoiActivity_.class);
                    intent.putExtra("inside_from_follow", true);
                    intent.putExtra("notif", new Gson().toJson(item));

                    startActivityForResult(intent, 99);
                    getActivity().overridePendingTransition(R.anim.enter_fading_in, R.anim.exit_activity_anim);
                }
            });

            return convertView;
        }
    }
}
