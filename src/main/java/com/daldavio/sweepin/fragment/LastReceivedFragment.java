/*
 * Shows recently received campaigns near the user's last known location as a vertical list that
 * grows as the user scrolls. executeRequest sends the feed request. The response comes back as an
 * EventBus event, sticky in the success case, and rebuilds the whole list from partners, their
 * points of interest and their campaigns. Near the bottom, the scroll listener raises the page
 * count and requests again, while isRequestLoading keeps requests from overlapping.
 */
package com.daldavio.sweepin.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.adapter.LastNotifsReceivedAdapter;
import com.daldavio.sweepin.bridge.OnAnimationListener;
import com.daldavio.sweepin.json.last_received.BaseLastReceivedFeed;
import com.daldavio.sweepin.json.last_received.LastReceivedError;
import com.daldavio.sweepin.request.api.LastReceivedFeedRequest;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.MyPrefs_;
import com.google.android.gms.maps.model.LatLng;
import com.pelrivia.sdk.PelriviaAnimationActivity;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.json.model.partner.Partner;
import com.pelrivia.sdk.json.model.partner.Poi;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LastReceivedFragment extends BaseFragment implements OnAnimationListener {
	
	protected static MyPrefs_ myPrefs;
	
	protected RelativeLayout lastReceivedLayout;
	protected RecyclerView rvLastReceived;
	private LinearLayoutManager mLayoutManager;
	private LastNotifsReceivedAdapter mAdapter;
	private List<Campaign> mListLastReceived;
	private LastReceivedFeedRequest mRequest;
	protected TextView tvEmptyDeals;
	protected ProgressBar spinner;

	/**
	 * Number of rows from the end at which the next page is requested.
	 */
	private int visibleThreshold = 3;
	private int lastVisibleItem, totalItemCount;
	private int currentPage = 1;
	private boolean isRequestLoading = false;
	/**
	 * The total partner count reported by the feed and the partner count in the last response;
	 * paging stops once the two match.
	 */
	private int mTotalPartners, mCurrentPartners;

	@Override
	public void setAfterViews() {
		// Registered here and unregistered in onDestroy. Because the success subscription is
		// sticky, the last posted feed is delivered as soon as the fragment registers.
		EventBus.getDefault().register(this);

		mRequest = new LastReceivedFeedRequest(getActivity().getApplication(), myPrefs);
		mListLastReceived = new ArrayList<>();
		
		mAdapter = new LastNotifsReceivedAdapter(getActivity(), mListLastReceived, this);
		mLayoutManager = new LinearLayoutManager(getActivity());

		rvLastReceived.setLayoutManager(mLayoutManager);
		rvLastReceived.addOnScrollListener(mRecyclerViewOnScrollListener);
		rvLastReceived.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		executeRequest();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(sticky = true)
	public void onEventMainThread(BaseLastReceivedFeed data) {
		mTotalPartners = data.getData().getTotalCount();

		// Each response replaces the whole list, because every request asks for all items from
		// page 1 up to the current size.
		if (mListLastReceived != null && mListLastReceived.size() > 0) {
			mListLastReceived.clear();
		}

		List<Partner> partners = data.getData().getPartners();

		if (partners != null && !partners.isEmpty()) {
			mCurrentPartners = partners.size();

			tvEmptyDeals.setVisibility(View.GONE);
			for (Partner p : partners) {
				List<Poi> pois = p.getPois();
				if (pois != null && !pois.isEmpty()) {
					for (Poi poi : pois) {
						List<Campaign> animations = poi.getCampaigns();
						if (animations != null && !animations.isEmpty()) {
							for (Campaign animation : animations) {
								// Campaigns are flattened into one list, and each is tagged with
								// its point of interest; points of type coordinates-point take the
								// partner's name.
								if (poi.getType() != null && poi.getType().equals("coordinates-point")) {
									poi.setName(p.getName());
								}
								animation.setPoi(poi);
								mListLastReceived.add(animation);
							}
						}
					}
				}
			} 
		} else {
			tvEmptyDeals.setVisibility(View.VISIBLE);
		}
		
		spinner.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		isRequestLoading = false;
	}

	@Subscribe
	public void onEvent(LastReceivedError error) {
		spinner.setVisibility(View.GONE);
		isRequestLoading = false;
	}

	public void executeRequest() {
		// Without location permission nothing is sent, and the loading flag stays false.
		if (myPrefs.isAccessLocationGranted().get()) {
			isRequestLoading = true;
			spinner.setVisibility(View.VISIBLE);
			LatLng latLng = PelriviaConfig.getLastKnownLocation(getActivity());
			// The request always asks for page 1 with a size of fifteen per page reached. On page
			// 3 the size is 45, so the list is fetched again from the start.
			mRequest.executeGet(Constants.access().getWS_FEED()
					+ "/" + latLng.latitude + "/" + latLng.longitude + "?lastNotifs&page=1&size=" + currentPage * 15);
		}
	}

	private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// More is loaded only when no request is running, the list has items and the feed
			// reports more partners than were received.
			if (!isRequestLoading && mListLastReceived != null && !mListLastReceived.isEmpty() && mTotalPartners != mCurrentPartners) {
				totalItemCount = mLayoutManager.getItemCount();
				lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

				// With 30 items and a threshold of 3, a request starts once the last visible
				// position reaches 27.
				if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
					currentPage++;

					executeRequest();
				}
			}
		}
	};

	@Override
	public void onClickAnimation(Campaign anim) {
		Intent intent = new Intent(getActivity(), PelriviaAnimationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ArrayList<Campaign> anims = new ArrayList<>();
		anims.add(anim);
		// The activity receives a one-element list holding the tapped campaign, plus that
		// campaign's favorite value for its action button.
		intent.putExtra("anims", anims);
		intent.putExtra("action_button_value", anim.getFavorite());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
	}
}
