/*
 * Grid adapter that shows one photo per Media entry. getView reuses a row when one is given, or
 * inflates a new one and caches its ScaledImageView in a ViewHolder tag. It then loads the media
 * path, prefixed with a fixed host string, into that view through Glide. A click on a photo
 * reports that photo's list index to the OnGalleryClickListener passed to the constructor.
 */
package com.daldavio.sweepin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.bridge.OnGalleryClickListener;
import com.daldavio.sweepin.custom.ScaledImageView;
import com.daldavio.sweepin.json.medias.Media;
import com.bumptech.glide.Glide;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter
{

    private Context context;
    private int layoutResourceId;
    private List<Media> medias;
    private OnGalleryClickListener photoListener;

    public GalleryAdapter(Context mContext, int layoutResourceId, List<Media> medias, OnGalleryClickListener listener)
    {
        super(mContext, layoutResourceId, medias);

        this.photoListener = listener;
        this.layoutResourceId = layoutResourceId;
        this.context = mContext;
        this.medias = medias;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so constructing the adapter
            // with a non-Activity context fails here with a ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.photo = (ScaledImageView) row.findViewById(R.id.photo);

            row.setTag(holder);
        }
        else {
            // A recycled row already carries the holder set on first inflation, which avoids a
            // second findViewById call.
            holder = (ViewHolder)row.getTag();
        }

        Media media = medias.get(position);

        Glide.with(context).load("https://media-host.example" + media.getMedia()).into(holder.photo);
        // A fresh listener is set on every bind, so a recycled row reports the position it now
        // shows, not the one it was first created for.
        holder.photo.setOnClickListener(new PhotoOnClickListener(position));


        return row;
    }


    static class ViewHolder {
        ScaledImageView photo;
    }

    /**
     * Holds the index captured at bind time and forwards it to the adapter's photoListener when
     * clicked.
     */
    private class PhotoOnClickListener implements View.OnClickListener {

        private int positionMedia;

        private PhotoOnClickListener(int positionMedia){
            this.positionMedia = positionMedia;
        }

        @Override
        public void onClick(View view) {
            photoListener.onPhotoClick(positionMedia);
        }
    }
}
