/*
 * Lists nearby points of interest, one row per point with image, name, address, distance and city,
 * and opens a detail screen when a row is tapped. Requests go through ListOfPlacesRequest with the
 * last known location and a size of twenty per page reached. Results come back through the
 * DirectoryView callbacks, which rebuild the shared list and notify the adapter. Scrolling to the
 * end of a full page asks for a larger size, and swipe-to-refresh repeats the current request.
 */
package com.daldavio.sweepin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavio.sweepin.InsidePoiActivity_;
import com.daldavio.sweepin.R;
import com.daldavio.sweepin.custom.ProgressBarCustom;
import com.daldavio.sweepin.json.notifs.Notif;
import com.daldavio.sweepin.request.api.ListOfPlacesRequest;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.json.model.partner.Partner;
import com.pelrivia.sdk.json.model.partner.Poi;

import java.util.ArrayList;
import java.util.List;

public class ListOfPlacesFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, ListOfPlacesRequest.DirectoryView {
	
	protected static MyPrefs_ myPrefs;
	
	protected ListView lvPois;
	protected ProgressBarCustom spinner;
	protected SwipeRefreshLayout mSwipeLayout;
	private ListOfPlacesAdapter mAdapter;
	private List<Notif> mListNotifs;
	/**
	 * Pages reached so far; each request asks for mCurrentPage * 20 items from the start.
	 */
	private int mCurrentPage = 1;
	
	public static ListOfPlacesFragment newInstance() {
		return new ListOfPlacesFragment_();
	}
	
	@Override
	public void setAfterViews() {

	    // Tints the spinner's indeterminate drawable with the primary colour.
	    spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.primary), PorterDuff.Mode.MULTIPLY);
		mListNotifs = new ArrayList<>();
		mAdapter = new ListOfPlacesAdapter(getActivity(), mListNotifs);
		lvPois.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		lvPois.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int item = firstVisibleItem + visibleItemCount;
				// More is requested only when the last load filled every page, so a short result
				// ends paging. Page 1 returning 20 items moves to page 2 with a size of 40; if
				// that returns 33, the count no longer matches. Raising mCurrentPage at once also
				// keeps repeated scroll events from sending the same request twice.
				if (mListNotifs != null && mListNotifs.size() == mCurrentPage * 20 && item >= totalItemCount) {
					mCurrentPage++;
					spinner.setVisibility(View.VISIBLE);
					executeRequest();
				}
			}
		});

		lvPois.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startInsideActivity(mListNotifs.get(position));
			}


		});
		
		mSwipeLayout.setColorSchemeResources(R.color.primary, R.color.primary);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setRefreshing(false);
		spinner.setVisibility(View.VISIBLE);
		executeRequest();
	}
	
	@Override
	public void onRefresh() {
		// Without location permission the refresh indicator is stopped at once, since no request
		// would stop it.
		if (myPrefs.isAccessLocationGranted().get())
			executeRequest();
		else
			mSwipeLayout.setRefreshing(false);
	}
	
	// UPDATE VIEW (callback request)
	@Override
	public void onGetDirectorySuccess(List<Partner> partners) {
		// Callbacks can arrive after the fragment is detached; the isAdded check keeps them from
		// touching its views and resources.
		if (isAdded()) {
			if (mListNotifs != null && mListNotifs.size() > 0) {
				mListNotifs.clear();
			}


			if (partners != null && !partners.isEmpty()) {
				for (Partner p : partners) {
					List<Poi> pois = p.getPois();
					if (pois != null && !pois.isEmpty()) {
						for (Poi poi : pois) {
							// Each point becomes one row, named after the point and carrying the
							// partner's logo and the point's campaigns.
							Notif anim = new Notif(poi.getName(), p.getLogo(), poi, poi.getCampaigns());
							mListNotifs.add(anim);
						}
					}
				}
			}
			
			if (mSwipeLayout != null) {
				mSwipeLayout.setRefreshing(false);
			}
			
			spinner.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onGetDirectoryError() {
		if (isAdded()) {
			spinner.setVisibility(View.GONE);
			mSwipeLayout.setRefreshing(false);
			// The snackbar is attached to the activity's content view and is skipped if that view
			// is absent.
			if (getActivity().findViewById(android.R.id.content) != null) {
				Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_unreachable),
						Snackbar.LENGTH_SHORT).show();
			}
		}
	}
	
	// EXECUTE REQUEST

	private void executeRequest() {
		if (myPrefs.isAccessLocationGranted().get()) {
			// Each load builds a new request object with this fragment as its callback.
			ListOfPlacesRequest request = new ListOfPlacesRequest(getActivity().getApplication(), myPrefs, this);
			request.executeGet(
					PelriviaConfig.getLastKnownLocation(getActivity()).latitude,
					PelriviaConfig.getLastKnownLocation(getActivity()).longitude, false, mCurrentPage * 20);
		} else {
			spinner.setVisibility(View.GONE);
		}
	}

	private void startInsideActivity(Notif notif) {
		Intent i = new Intent(getActivity(), InsidePoiActivity_.class);
		// The row is passed to the detail screen as a JSON string under the key notif.
		i.putExtra("notif", new Gson().toJson(notif));
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
	}
	
	// ADAPTER
	private class ListOfPlacesAdapter extends ArrayAdapter<Notif> {
		
		private Context mContext;
		
		public ListOfPlacesAdapter(Context ctx, List<Notif> items) {
			super(ctx, 0, items);
			mContext = ctx;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView when one is given, but the child views are looked up again on
			// every bind.
			Notif item = getItem(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_pois, parent, false);
			}

			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);
			ImageView imagePoi = (ImageView) convertView
					.findViewById(R.id.image_poi);
			TextView namePoi = (TextView) convertView
					.findViewById(R.id.name_poi);
			TextView addressPoi = (TextView) convertView
					.findViewById(R.id.address_poi);
			
			TextView distancePoi = (TextView) convertView
					.findViewById(R.id.distance_poi);

			
			Glide
			.with(mContext)
			.load("https://media.example" + item.getPoi().getImage())
			.placeholder(android.R.color.transparent)
			.into(imagePoi);
			
			namePoi.setText(item.getPoi().getName());
			addressPoi.setText(item.getPoi().getAddress());
			String distance;
			// Distance is treated as kilometres. Above 1 it is shown rounded by
			// Utils.roundDistance; otherwise it is converted to whole metres, so 0.42 shows as
			// 420.
			if(item.getPoi().getDistance() > 1){
				distance = String.format(getResources().getString(R.string.away_km).toUpperCase(), Utils.roundDistance(item.getPoi().getDistance()));
			} else {
				distance = String.format(getResources().getString(R.string.away_m).toUpperCase(), Math.round(item.getPoi().getDistance() * 1000));
			}
			
			distancePoi.setText(distance + " " + item.getPoi().getCity());
			
			return convertView;
		}
	}
}
