package com.taldatec.sdk.third.universalimageloader.core.process;

import android.graphics.Bitmap;

public abstract interface BitmapProcessor
{
    /**
     * Takes a bitmap and returns the processed bitmap used from then on.
     */
    public abstract Bitmap process(Bitmap paramBitmap);
}
