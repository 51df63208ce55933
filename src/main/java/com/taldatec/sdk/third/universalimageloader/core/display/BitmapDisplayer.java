/*
 * Contract for showing a Bitmap in an ImageView and returning the Bitmap shown.
 */
package com.taldatec.sdk.third.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer
{
    public Bitmap display(Bitmap bitmap, ImageView imageView);
}
