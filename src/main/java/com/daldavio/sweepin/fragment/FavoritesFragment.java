/*
 * Shows the user's favorite campaigns in a two-column grid with pull-to-refresh. refreshFavorites
 * starts a load on resume, on a swipe or on a tap on the reconnection text. The results arrive in
 * onReceiveFavorites or onErrorCallbackFavorites, which switch between the grid, an empty-state
 * layout and the reconnection text. The fragment and its adapter share one list object: the
 * fragment refills that list and then notifies the adapter. A row tap goes from the view holder to
 * the adapter and then to the fragment, which was passed in as the animation listener.
 */
package com.daldavio.sweepin.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.bridge.OnCustomClick;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelrivia.sdk.bridge.OnAnimationListener;
import com.pelrivia.sdk.fragment.BaseFavoritesFragment;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FavoritesFragment extends BaseFavoritesFragment implements
        SwipeRefreshLayout.OnRefreshListener {
	
	private RecyclerView mRecycler;
	private FavoritesAdapter mAdapter;
	/**
	 * The adapter receives this same list instance, so clearing or filling it here changes what
	 * the grid shows once notifyDataSetChanged is called.
	 */
	private List<Campaign> mListFavorites;
	private SwipeRefreshLayout mRefreshLayout;
	private TextView mTvReconnection;
	private LinearLayout mLayoutNoFavorites;
	
	public static FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fav_fragment, container, false);
		
		mRecycler = (RecyclerView) v.findViewById(R.id.recycler_fav);
		mTvReconnection = (TextView) v.findViewById(R.id.reconnection);
		mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		mRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary);
		mRefreshLayout.setOnRefreshListener(this);
		mLayoutNoFavorites = (LinearLayout) v.findViewById(R.id.layout_no_favorites);
		
		// Tapping the reconnection text retries the same load that a swipe would start.
		mTvReconnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshFavorites();
			}
		});
		
		mTvReconnection.setVisibility(View.GONE);
		mRecycler.setVisibility(View.VISIBLE);
		
		// The list is created before the adapter so that the adapter stores this exact list
		// instead of falling back to its own empty one.
		mListFavorites = new ArrayList<>();
		mAdapter = new FavoritesAdapter(getActivity(), mListFavorites, this);
		
		mRecycler.setAdapter(mAdapter);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The call is posted instead of made directly, so the spinner is set after the messages
		// already queued for the view, such as its first layout pass.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
			}
		});
		
		refreshFavorites();
	}
	
	@Override
	public void onRefresh() {
		refreshFavorites();
	}
	
	@Override
	public void onReceiveFavorites(List<Campaign> favorites) {
		super.onReceiveFavorites(favorites);
		
		mTvReconnection.setVisibility(View.GONE);
		mRecycler.setVisibility(View.VISIBLE);
		
		// The list is cleared before it is refilled, so a null or empty result leaves the grid
		// empty and shows the no-favorites layout in its place.
		mListFavorites.clear();
		
		if (favorites != null && favorites.size() > 0) {
			mLayoutNoFavorites.setVisibility(View.GONE);
			mListFavorites.addAll(favorites);
		} else {
			mLayoutNoFavorites.setVisibility(View.VISIBLE);
		}
		
		mAdapter.notifyDataSetChanged();
		mRefreshLayout.setRefreshing(false);
	}
	
	@Override
	public void onErrorCallbackFavorites() {
		super.onErrorCallbackFavorites();
		
		// On failure the grid is hidden and only the reconnection text stays visible, until a
		// later success hides it again.
		mRefreshLayout.setRefreshing(false);
		mTvReconnection.setVisibility(View.VISIBLE);
		mRecycler.setVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start and replaces the layout manager with a fresh two-column grid
		// each time.
		mRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
	}
	
	private class FavoritesAdapter extends
			RecyclerView.Adapter<FavoritesAdapter.AnimationViewHolder>
			implements OnCustomClick {
		
		private List<Campaign> animations;
		private Context mContext;
		private OnAnimationListener listener;
		
		/**
		 * A null list gives the adapter a private empty list that the fragment cannot fill; the
		 * fragment here always passes its own list.
		 */
		public FavoritesAdapter(Context context, List<Campaign> animations,
				OnAnimationListener listener) {
			mContext = context;
			this.listener = listener;
			if (animations == null) {
				this.animations = new ArrayList<>();
			} else {
				this.animations = animations;
			}
		}
		
		@Override
		public AnimationViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_fav, parent, false);
			return new AnimationViewHolder(itemView, this);
		}

		
		@Override
		public void onBindViewHolder(final AnimationViewHolder holder,
				int position) {
			// Audio, video and web-view templates load the image as a bitmap with a fallback
			// drawable for their type. Any other template loads the plain image over a white
			// placeholder, or plain white if the campaign has no image path.
			final Campaign animation = animations.get(position);
			final String url = "https://media.example" + animation.getImage();
			
			if(animation.getTemplateType().equals("audio-notification")){
				loadImageFullSize(url, holder, R.drawable.default_audio);
			} else if (animation.getTemplateType().equals("video-notification")){
				loadImageFullSize(url, holder, R.drawable.default_video);
			} else if (animation.getTemplateType().equals("webview-notification")){
				loadImageFullSize(url, holder, R.drawable.default_webview);
			} else {
				if (animation.getImage() != null && !animation.getImage().isEmpty()) {
					holder.image.setVisibility(View.VISIBLE);
					Glide.with(mContext).load(url).placeholder(android.R.color.white).into(holder.image);
					// The content background colour must be a string that Color.parseColor
					// accepts; otherwise the call throws.
					holder.image.setBackgroundColor(Color.parseColor(animation.getContentBackgroundColor()));
				} else {
					Glide.with(mContext).load(android.R.color.white).into(holder.image);
				}
			}
			
			if (animation.getTopbarTitle() != null
					&& !animation.getTopbarTitle().isEmpty()) {
				holder.topbarTitle.setVisibility(View.VISIBLE);
				holder.topbarTitle.setText(animation.getTopbarTitle());
			} else {
				holder.topbarTitle.setVisibility(View.GONE);
			}
			
			// Time left is counted in whole hours until the end date, truncated by long division.
			// At 50 hours the days branch gives 50/24 = 2 days. At 5 hours the hours branch is
			// used. At 30 minutes, or with an end date already past, the text shows less than one
			// hour.
			try {
				Calendar now = Calendar.getInstance();
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar endDate = new GregorianCalendar();
				endDate.setTime(formater.parse(animation.getEndDate()));
				
				// hours left until the end date
				int result = Math.round(
						(endDate.getTimeInMillis() - now.getTimeInMillis()) / (60*60*1000L));
				if(result < 1){
					holder.timeleft.setText(String.format(mContext.getString(R.string.timeleft),mContext.getString(R.string.less_than_one_hour)));
				} else if(result / 24 < 1){
					holder.timeleft.setText(String.format(mContext.getString(R.string.timeleft),String.format(mContext.getResources().getQuantityString(R.plurals.hours, result),result)));
				} else {
					holder.timeleft.setText(String.format(mContext.getString(R.string.timeleft),String.format(mContext.getResources().getQuantityString(R.plurals.days,Math.round(TimeUnit.HOURS.toDays(result))),Math.round(TimeUnit.HOURS.toDays(result)))));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loads into a bitmap target bound to the row's image, so a recycled row drops its earlier
		 * load; the given drawable shows while loading and is set again on failure. ALL caches both
		 * the source and the resized image on disk.
		 */
		private void loadImageFullSize(String url, final AnimationViewHolder holder, final int resource) {
			Glide
			.with(mContext)
			.load(url)
			.asBitmap()
			.placeholder(resource)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(new BitmapImageViewTarget(holder.image) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
					holder.image.setImageBitmap(resource);
				}
				
				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
					holder.image.setImageDrawable(ContextCompat.getDrawable(mContext, resource));
				}
			});
		}
		
		/**
		 * Holds the row's views, looked up once, and reports taps back to the adapter by position.
		 */
		public class AnimationViewHolder extends RecyclerView.ViewHolder
        		implements View.OnClickListener {
			
			protected ImageView image;
			protected TextView topbarTitle;
			protected OnCustomClick myListener;
			protected TextView timeleft;

			public AnimationViewHolder(View itemView, OnCustomClick listener) {
				super(itemView);
				itemView.setOnClickListener(this);
				this.myListener = listener;
				image = (ImageView) itemView.findViewById(R.id.image);
				topbarTitle = (TextView) itemView.findViewById(R.id.topbar_title);
				timeleft = (TextView) itemView.findViewById(R.id.timeleft);
			}
			
			@Override
			public void onClick(View v) {
				// getAdapterPosition returns NO_POSITION while the row is being removed or
				// rebound; onClickAt checks for that value.
				myListener.onClickAt(getAdapterPosition());
			}
		}
		
		@Override
		public int getItemCount() {
			return animations.size();
		}
		
		@Override
		public void onClickAt(int position) {
			// Ignores taps on rows that have no current adapter position, and otherwise passes the
			// tapped campaign to the fragment given as listener.
			if (position != RecyclerView.NO_POSITION) {
				listener.onClickAnimation(animations.get(position));
			}
		}
	}
}
