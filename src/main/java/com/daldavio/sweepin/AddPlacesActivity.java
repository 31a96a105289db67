/*
 * Searches places as the user types and lets them follow or unfollow each result. Every edit of
 * the search field sends a signed GET through the app's Volley queue. onResponse flattens each
 * partner's pois into Notif rows in mListPlaces, the list the adapter wraps. A tapped follow
 * button records its row in mSelectedNotif and calls FollowRequest, whose outcome comes back to
 * onFollowSuccess or onFollowError. The spinner is shown before each request and hidden again in
 * each of the four callbacks.
 */
package com.daldavio.sweepin;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldavio.sweepin.json.list_of_places.BaseListOfPlaces;
import com.daldavio.sweepin.json.notifs.Notif;
import com.daldavio.sweepin.request.GsonRequest;
import com.daldavio.sweepin.request.Header;
import com.daldavio.sweepin.request.api.FollowRequest;
import com.daldavio.sweepin.util.Constants;
import com.daldavio.sweepin.util.MyPrefs_;
import com.daldavio.sweepin.util.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.pelrivia.sdk.json.model.partner.Partner;
import com.pelrivia.sdk.json.model.partner.Poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Searches places by name as the user types, and follows or unfollows them from the result rows.
 * The answer has the directory's shape: partners, each with its pois, one row per poi.
 */
public class AddPlacesActivity extends BaseActivity implements TextWatcher, FollowRequest.FollowView,
        Response.Listener<BaseListOfPlaces>, Response.ErrorListener {

    /**
     * Created by AddPlacesActivity_ before onCreate runs; used to sign search requests and handed
     * to FollowRequest.
     */
    protected MyPrefs_ myPrefs;

    /**
     * This and the other view fields are set by AddPlacesActivity_ when the content view is set,
     * and stay null until then.
     */
    protected Toolbar toolbar;

    protected EditText etSearchPlaces;

    protected ListView lvPlaces;

    protected ProgressBar spinner;

    /**
     * The adapter wraps this same list instance, so it is only cleared and filled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Notif> mListPlaces;
    private PlacesAdapter mAdapter;
    private FollowRequest mFollowRequest;
    /**
     * Null until the first follow tap; onFollowSuccess toggles this row.
     */
    private Notif mSelectedNotif;

    /**
     * Runs once the views are bound. The text listener is added last, so afterTextChanged cannot
     * fire before the list, adapter and FollowRequest exist.
     */
    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mListPlaces = new ArrayList<>();
        mAdapter = new PlacesAdapter(this, mListPlaces);
        lvPlaces.setAdapter(mAdapter);
        // Passing this as the FollowView routes each follow result to onFollowSuccess or
        // onFollowError.
        mFollowRequest = new FollowRequest(getApplication(), myPrefs, this);
        etSearchPlaces.addTextChangedListener(this);
    }

    /**
     * Empty because only afterTextChanged is used; the same holds for onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit asks again; the signed URL holds the encoded text.
        String url = Constants.access().getWS_AUTOCOMPLETE_POIS() + Uri.encode(s.toString());
        // Typing "ab" sends two requests, for "a" and "ab"; each answer clears and refills the
        // rows, so the list shows whichever answer arrives last.
        spinner.setVisibility(View.VISIBLE);
        // The header is built over "GET&" followed by the full URL, including the encoded search
        // text. This activity is both the success and the error listener.
        GsonRequest<BaseListOfPlaces> request = new GsonRequest<>(Request.Method.GET, url, BaseListOfPlaces.class,
                Header.getInstance().makeHeader(this, "GET&" + url, myPrefs), this, this);
        ((SweepinApp) getApplication()).getRequestQueue().add(request);
    }

    @Override
    public void onResponse(BaseListOfPlaces data) {
        // Each answer replaces the rows of the previous search.
        mListPlaces.clear();
        // With no partners the list stays empty, and the notify below still removes the previous
        // rows.
        List<Partner> partners = data.getData().getPartners();
        if (partners != null) {
            for (Partner p : partners) {
                if (p.getPois() != null) {
                    for (Poi poi : p.getPois()) {
                        // Two partners, one with three pois and one with one, give four rows; each
                        // row carries its partner's logo and its own poi's name and campaigns.
                        mListPlaces.add(new Notif(poi.getName(), p.getLogo(), poi, poi.getCampaigns()));
                    }
                }
            }
        }
        spinner.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The list is not cleared here, so the rows of the previous search stay on screen.
        spinner.setVisibility(View.GONE);
        Snackbar.make(lvPlaces, getString(R.string.error_unreachable), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onFollowSuccess() {
        // Flips the row chosen last: 1 becomes 0, and any other value becomes 1.
        mSelectedNotif.getPoi().setFollowed(mSelectedNotif.getPoi().getFollowed() == 1 ? 0 : 1);
        mAdapter.notifyDataSetChanged();
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onFollowError() {
        // The followed flag is left as it was, so the button keeps its old look.
        spinner.setVisibility(View.GONE);
        Snackbar.make(lvPlaces, getString(R.string.error_follow_place), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Resource id 0 is enough because getView inflates its own row layout.
     */
    private class PlacesAdapter extends ArrayAdapter<Notif> {

        public PlacesAdapter(Context ctx, List<Notif> items) {
            super(ctx, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final so the click listener below acts on the row it was bound with.
            final Notif item = getItem(position);

            // Rows share the layout of the followed places list.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_subscription_list, parent, false);
            }
            ImageView imagePoi = (ImageView) convertView.findViewById(R.id.image_poi);
            TextView namePoi = (TextView) convertView.findViewById(R.id.name_poi);
            ImageButton btnFollow = (ImageButton) convertView.findViewById(R.id.btn_subscription);

            // A null logo clears an image left behind by a recycled row.
            Glide.with(getContext()).load(item.getLogo() != null ? "https://shareapp.example" + item.getLogo() : null).into(imagePoi);
            namePoi.setText(item.getNotifName());

            // Only the value 1 shows the followed button; any other value shows the follow button.
            if (item.getPoi().getFollowed() == 1) {
                Utils.displayPlaceFollowedButton(getContext(), btnFollow);
            } else {
                Utils.displayFollowButton(getContext(), btnFollow);
            }

            // A new listener is set on every bind, so a recycled row acts on its current item and
            // not on the one it showed before.
            btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the request so that onFollowSuccess knows which row to flip.
                    mSelectedNotif = item;
                    spinner.setVisibility(View.VISIBLE);
                    // Follows unless the place is already followed.
                    mFollowRequest.executePostPoi(Collections.singletonList(item.getPoi().getId()),
                            item.getPoi().getFollowed() != 1);
                }
            });

            return convertView;
        }
    }
}
