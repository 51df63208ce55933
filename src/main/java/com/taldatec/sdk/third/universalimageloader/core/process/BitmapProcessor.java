/*
 * Contract for transforming a Bitmap, returning the resulting Bitmap.
 */
package com.taldatec.sdk.third.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor
{
    public Bitmap process(Bitmap bitmap);
}
