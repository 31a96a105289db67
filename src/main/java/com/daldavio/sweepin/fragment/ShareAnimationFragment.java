/*
 * Shows a campaign's share screen with Facebook and Twitter buttons, coloured from the campaign's
 * own colours. The framework calls onCreate, onCreateView and onViewCreated in that order.
 * onCreate sets up the Facebook SDK and share dialog, onCreateView inflates the views and hides
 * both buttons, and onViewCreated fetches the campaign and, when there is one, fills in the texts
 * and click handlers. The Facebook button shows at once, but the Twitter button shows only after
 * Glide finishes or fails loading the campaign image. The loaded image's JPEG bytes are what
 * openTwitter writes to a file and attaches to the tweet.
 */
package com.daldavio.sweepin.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.util.PhotoManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelrivia.sdk.fragment.ShareFragment;
import com.pelrivia.sdk.util.SharedCampaign;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAnimationFragment extends ShareFragment {

    protected LinearLayout layoutContent;
    protected TextView shareTwitter;
    protected TextView shareFacebook;

    /**
     * Created in onCreateView, and onActivityResult passes every result to it.
     */
    private CallbackManager callbackManager;
    private SharedCampaign data;
    private ShareDialog shareDialog;
    private String title;
    private String description;
    /**
     * Reset in onCreateView and set only after the image bytes have been written to the file.
     */
    private boolean isFileSaved = false;
    /**
     * JPEG of the campaign image, set only when Glide delivers the bitmap, so it stays null if the
     * load fails; closed in onDestroy.
     */
    private ByteArrayOutputStream bytes;

    public ShareAnimationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise the SDK only once, before the ShareDialog below is built.
        if (! FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        shareDialog = new ShareDialog(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = getSharedCampaign();

        // Without a campaign, both buttons stay hidden as onCreateView left them.
        if (data != null)
            onDisplayInAnimation();
    }

    /**
     * Scales each channel by 0.9, truncates the result and drops alpha; for example, red 200,
     * green 100 and blue 99 give 180, 90 and 89 (99 × 0.9 = 89.1). The input must be a string
     * Color.parseColor accepts, or it throws.
     */
    private int getDarkerColor(String colorData) {

        double factor = 0.9;
        int color = Color.parseColor(colorData);
        int r = Color.red(color);
        int b = Color.blue(color);
        int g =  Color.green(color);

        return Color.rgb((int)(r * factor), (int)(g * factor), (int)(b * factor));
    }

    public void onDisplayInAnimation() {

        layoutContent.setBackgroundColor(getDarkerColor(data.getBackgroundColor()));

        // Any type other than "promotion" is treated as a game; the two branches differ only in
        // the title's opening string and the description's last string.
        if (data.getType().equals("promotion")) {
            title = getResources().getString(R.string.get_promotion) + " " + getResources().getString(R.string.at) + " : " + data.getTitle();
            description = getResources().getString(R.string.sweepin_screenshot) + " " + getResources().getString(R.string.upon) + getResources().getString(R.string.your);
        } else {

            title = getResources().getString(R.string.win_game) + " " + getResources().getString(R.string.at) + " : " + data.getTitle();
            description = getResources().getString(R.string.sweepin_screenshot) + " " + getResources().getString(R.string.upon) + getResources().getString(R.string.our);
        }

        //URL of image to share on Facebook
        final Uri uri;

        // Fall back to a fixed logo image when the campaign has no image URL, so the link card
        // always carries an image.
        if (data.getImageUrl() != null && !data.getImageUrl().isEmpty())
            uri = Uri.parse(data.getImageUrl());
        else
            uri = Uri.parse("https://shareapp.example/img/logo-640x400.png");

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the share dialog cannot show link content here, the tap does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(title)
                            .setImageUrl(uri)
                            .setContentDescription(description)
                            .setContentUrl(Uri.parse("https://www.shareapp.example"))
                            .build();

                    shareDialog.show(linkContent);
                }
            }
        });

        shareFacebook.setTextColor(Color.parseColor(data.getTextColor()));
        shareFacebook.setVisibility(View.VISIBLE);

        // Both callbacks bind the Twitter button, so it appears even when the image fails to load;
        // only the success path fills bytes.
        Glide.with(getActivity()).load(data.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                bytes = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality; the bytes stay in memory until
                // openTwitter writes them out.
                resource.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                shareTwitter(data);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                shareTwitter(data);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_animation, container, false);

        callbackManager = CallbackManager.Factory.create();

        shareFacebook = (TextView)v.findViewById(R.id.icon_facebook_share);
        shareTwitter = (TextView)v.findViewById(R.id.icon_twitter_share);
        layoutContent = (LinearLayout)v.findViewById(R.id.layout_content);

        // FontAwesome
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),  "fontawesome-webfont.ttf");
        shareFacebook.setTypeface(font);
        shareTwitter.setTypeface(font);

        // Both buttons start hidden and are shown only once the campaign is bound.
        shareFacebook.setVisibility(View.GONE);
        shareTwitter.setVisibility(View.GONE);

        isFileSaved = false;

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the stored image bytes to a new file from PhotoManager, then opens the tweet composer
     * with the title and description. When the write completed, it also attaches the file through
     * the FileProvider authority formed from the package name plus ".fileprovider". An IOException
     * or NullPointerException is printed, and the composer is not opened.
     */
    private void openTwitter() {
        try {
            File file;
            PhotoManager photoManager = new PhotoManager(getActivity());

            file = photoManager.createImageFile();

            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            isFileSaved = true;
            fo.close();

            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                    .text(title + "\n" + description);

            if (isFileSaved)
                builder.image(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".fileprovider", file));
            builder.show();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the Twitter button once the image step is done. A tap checks the read-storage
     * permission, asking for it with request code 3 when missing, and otherwise goes straight to
     * openTwitter. The button takes the campaign's text colour and becomes visible.
     */
    private void shareTwitter(final SharedCampaign data) {

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                } else
                    openTwitter();
            }
        });

        shareTwitter.setTextColor(Color.parseColor(data.getTextColor()));
        shareTwitter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only request code 3, the Twitter storage request, is handled. A denial or an empty
        // result, as when the request is interrupted, leaves the composer closed until the user
        // taps again.
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openTwitter();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {

        try {
            // bytes is null when the image never loaded, hence the check.
            if (bytes != null)
                bytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
