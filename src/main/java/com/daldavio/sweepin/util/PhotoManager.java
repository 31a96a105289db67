package com.daldavio.sweepin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the camera app into a new file and reads it back sampled and upright. Only
 * the file path is parcelled; the activity is not, so a restored instance is handed its activity
 * again.
 */
public class PhotoManager implements Parcelable {

    /**
     * Request code of the camera intent, matched in the activity's onActivityResult.
     */
    public static final int REQUEST_TAKE_PHOTO = 10;
    private static final int REQUEST_STORAGE_PERMISSION = 20;
    /**
     * Photos are sampled down by powers of two until neither side exceeds this many pixels.
     */
    private static final int MAX_SIZE = 1024;

    private Activity mActivity;
    private String mFilePath;

    public PhotoManager(Activity activity) {
        mActivity = activity;
    }

    protected PhotoManager(Parcel in) {
        mFilePath = in.readString();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Opens the camera once storage may be written, asking for the permission first if needed.
     * handlePhotoPermissions continues after the answer.
     */
    public void askForStoragePermission() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            takePhoto();
        }
    }

    public void handlePhotoPermissions(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private void takePhoto() {
        try {
            File file = createImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full-size photo into the file behind this uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
                    mActivity.getApplicationContext().getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty JPEG file in the app's external pictures folder and keeps its path.
     */
    public File createImageFile() throws IOException {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        mFilePath = file.getAbsolutePath();
        return file;
    }

    /**
     * Decodes the photo at path with a power-of-two sample size, then rotates it as its EXIF
     * orientation says, so a 4000x3000 portrait shot comes back as 1000x750 turned upright.
     * Returns null when the file cannot be decoded.
     */
    public Bitmap handleSamplingAndRotationBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIZE
                || options.outHeight / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int degrees;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoManager> CREATOR = new Creator<PhotoManager>() {
        @Override
        public PhotoManager createFromParcel(Parcel in) {
            return new PhotoManager(in);
        }

        @Override
        public PhotoManager[] newArray(int size) {
            return new PhotoManager[size];
        }
    };
}
