/*
 * Builds a list dialog of two targets and routes the tapped index to one sharing path, both using
 * the bitmap read once from the arguments. Facebook takes the bitmap itself through the SDK share
 * dialog, initialising the SDK first when needed. Twitter needs a file uri instead, so the bitmap
 * is saved as a JPEG in a file created by PhotoManager before the composer opens.
 */
package com.daldavio.sweepin.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.util.PhotoManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Offers Facebook or Twitter for the photo passed in the "image" argument. Without that argument
 * the tweet goes out without a picture.
 */
public class ShareDialogFragment extends DialogFragment {

    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // image is final so the click listener can read it; it is null without arguments or
        // without an "image" entry.
        final Bitmap image = getArguments() != null ? (Bitmap) getArguments().getParcelable("image") : null;

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_photo_title)
                .setItems(new CharSequence[]{"Facebook", "Twitter"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is Facebook as listed in setItems, and any other index goes to
                        // Twitter.
                        if (which == 0) {
                            shareOnFacebook(image);
                        } else {
                            shareOnTwitter(image);
                        }
                    }
                })
                .create();
    }

    private void shareOnFacebook(Bitmap image) {
        // The SDK is initialised with the application context only when nothing has initialised it
        // yet.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        // As for campaigns, nothing happens when no dialog can show this content.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            ShareDialog.show(getActivity(), new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setBitmap(image).build())
                    .build());
        }
    }

    /**
     * Writes the photo to a new file, exposed through the package's FileProvider, and opens the
     * tweet composer with it.
     */
    private void shareOnTwitter(Bitmap image) {
        TweetComposer.Builder builder = new TweetComposer.Builder(getActivity());
        if (image != null) {
            try {
                File file = new PhotoManager(getActivity()).createImageFile();
                FileOutputStream fo = new FileOutputStream(file);
                // The stream is closed before its file's uri is handed to the builder.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                fo.close();
                // The authority must match the package's provider declaration, package name plus
                // ".fileprovider", or getUriForFile throws.
                builder.image(FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".fileprovider", file));
            } catch (IOException e) {
                // A failed write leaves the builder without an image, so the composer still opens
                // with text only.
                e.printStackTrace();
            }
        }
        builder.show();
    }
}
