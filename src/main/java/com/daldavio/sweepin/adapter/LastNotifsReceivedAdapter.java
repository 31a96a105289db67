/*
 * RecyclerView adapter that shows received campaigns as cards. Each card gets an image, a tinted
 * colour bar, a title, a POI name and a time-left label. onBindViewHolder loads the campaign
 * image, or the POI image when the campaign has none, and derives one accent colour from the
 * campaign's top-bar colours. It formats the remaining hours as an hours or days string, and
 * routes card clicks to the OnAnimationListener given to the constructor. The adapter reads the
 * caller's list directly, so its size and order drive getItemCount and the binding positions.
 */
package com.daldavio.sweepin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.bridge.OnAnimationListener;
import com.daldavio.sweepin.util.Utils;
import com.bumptech.glide.Glide;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LastNotifsReceivedAdapter extends RecyclerView.Adapter<LastNotifsReceivedAdapter.ViewHolder>
{
    private List<Campaign> mListNotifs;

    private Context mContext;
    private OnAnimationListener mAnimationListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView layoutItem;
        public View viewColor;
        public ImageView image;
        public TextView title;
        public TextView poiName;
        public TextView timeleft;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutItem = (CardView) itemView.findViewById(R.id.layout_last_notifs);
            image = (ImageView) itemView.findViewById(R.id.image_notifs);
            viewColor = itemView.findViewById(R.id.view_color_top);
            title = (TextView) itemView.findViewById(R.id.text_title_layout_notifs);
            poiName = (TextView) itemView.findViewById(R.id.text_name_poi);
            timeleft = (TextView) itemView.findViewById(R.id.text_timeleft_red);
        }
    }

    public LastNotifsReceivedAdapter(Context ctx, List<Campaign> listNotifs, OnAnimationListener animationListener){
        mContext = ctx;
        mListNotifs = listNotifs;
        mAnimationListener = animationListener;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public LastNotifsReceivedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.linearlayoutmanager_notifs, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element


        final Campaign itemAnim = mListNotifs.get(position);

        // An image string that is null or empty falls back to the POI image; both are appended to
        // the same fixed host prefix.
        if (itemAnim.getImage() != null && !itemAnim.getImage().isEmpty()){
            Glide.with(mContext).load("https://media-host.example" + itemAnim.getImage()).into(holder.image);
        }else{
            Glide.with(mContext).load("https://media-host.example" + itemAnim.getPoi().getImage()).into(holder.image);
        }

        int color;

        // The top-bar background is used as the accent when it is dark, otherwise the font colour
        // is used; Color.parseColor throws IllegalArgumentException on a malformed colour string.
        if (Utils.isColorDark(Color.parseColor(itemAnim.getTopbarBackgroundColor()))){
            color = Color.parseColor(itemAnim.getTopbarBackgroundColor());
        }else{
            color = Color.parseColor(itemAnim.getTopbarFontColor());
        }

        // An alpha of 170 out of 255 makes the bar about 67% opaque over the image.
        holder.viewColor.setBackgroundColor(ColorUtils.setAlphaComponent(color, 170));
        holder.title.setText(itemAnim.getTitle());
        holder.title.setTextColor(color);

        holder.poiName.setText(itemAnim.getPoi().getName());

        // Time left is in hours, as the HOURS-to-days conversion below shows: 0 gives the "less
        // than 1h" text, 1 to 23 give an hour count, because 23 / 24 is 0 in integer division, and
        // 24 or more give days.
        if (itemAnim.getTimeLeft() < 1){
            holder.timeleft.setText( String.format(mContext.getString(R.string.ends_in), mContext.getString(R.string.less_than_1h)));
        }else if (itemAnim.getTimeLeft() / 24 < 1){
            holder.timeleft.setText( String.format(mContext.getString(R.string.ends_in),
                    String.format(mContext.getResources().getQuantityString(R.plurals.hours, itemAnim.getTimeLeft()), itemAnim.getTimeLeft())));
        }else{
            // toDays truncates, so 47 hours shows as 1 day and 50 hours as 2 days; the same count
            // selects the plural form and fills the placeholder.
            holder.timeleft.setText( String.format(mContext.getString(R.string.ends_in),
                    String.format(mContext.getResources().getQuantityString(R.plurals.days, Math.round(TimeUnit.HOURS.toDays(itemAnim.getTimeLeft()))),
                            Math.round(TimeUnit.HOURS.toDays(itemAnim.getTimeLeft())))));
        }

        // The click passes the campaign captured for this position.
        holder.layoutItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mAnimationListener.onClickAnimation(itemAnim);
            }
        });

        // The bound campaign is also attached to the row view as its tag.
        holder.itemView.setTag(itemAnim);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mListNotifs.size();
    }
}
