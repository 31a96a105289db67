/*
 * Callback that receives the index of a clicked gallery photo.
 */
package com.daldavio.sweepin.bridge;

public interface OnGalleryClickListener
{
    void onPhotoClick(int index);
}
