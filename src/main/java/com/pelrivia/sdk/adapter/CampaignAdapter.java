/*
 * Feeds a list of campaigns to an AdapterView, with one row per campaign showing a circular image,
 * the POI name and the title. getView recycles rows through a ViewHolder kept in each row's tag.
 * It picks each row's image from the campaign's image path under the API base URL, or from a
 * bundled drawable chosen by template type when no path is set.
 */
package com.pelrivia.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelrivia.sdk.R;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.util.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends BaseAdapter {

    /**
     * Stored by reference, not copied, so the caller's later changes to the list show up on the
     * next redraw.
     */
    private List<Campaign> campaigns;
    private Context context;
    private LayoutInflater inflater;

    public CampaignAdapter(Context context, List<Campaign> campaigns) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (campaigns == null) {
            this.campaigns = new ArrayList<>();
        } else {
            this.campaigns = campaigns;
        }
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Throws from List.get when position is outside 0 to getCount() - 1.
     */
    public Campaign getCampaign(int position) {
        return this.campaigns.get(position);
    }

    @Override
    public int getCount() {
        return this.campaigns.size();
    }

    @Override
    public Object getItem(int position) {
        return getCampaign(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched with findViewById; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.animation_list_item, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Campaign campaign = getCampaign(position);
        // An empty path is treated like a missing one and falls through to the template
        // placeholder.
        if(campaign.getImage() != null && !campaign.getImage().isEmpty()) {
            Glide.with(context)
                    .load(ApiEndpoints.BASE_URL + campaign.getImage())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.image) {
                        // Wraps the center-cropped bitmap in a circular drawable instead of
                        // showing it square.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.image.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {

            // Template types not listed below keep this transparent color.
            int placeholder = android.R.color.transparent;
            switch (campaign.getTemplateType()) {
                case "simple-notification":
                    placeholder = R.drawable.default_notif_simple;
                    break;
                case "webview-notification":
                     placeholder = R.drawable.default_notif_webview;
                    break;
                case "rich-notification":
                    placeholder = R.drawable.default_notif_rich;
                    break;
                case "video-notification":
                    placeholder = R.drawable.default_notif_video;
                    break;
                case "audio-notification":
                    placeholder = R.drawable.default_notif_audio;
                    break;
            }
            Glide.with(context)
                    .load(placeholder)
                    .asBitmap()
                    .into(holder.image);

        }
        // Text is set on every call, so recycled rows never keep an earlier campaign's text.
        holder.poiName.setText(campaign.getPoiName());
        holder.content.setText(campaign.getTitle());


        return convertView;
    }

    /**
     * Caches the three child views of one row so that scrolling does not repeat the view lookups.
     */
    private class ViewHolder {

        ImageView image;
        TextView poiName;
        TextView content;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            poiName = (TextView) view.findViewById(R.id.poi_name);
            content = (TextView) view.findViewById(R.id.content);
        }

    }
}
