/*
 * Turns the image described by an ImageDecodingInfo into a Bitmap; read failures surface as
 * IOException.
 */
package com.taldatec.sdk.third.universalimageloader.core.decode;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public interface ImageDecoder
{
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException;
}
