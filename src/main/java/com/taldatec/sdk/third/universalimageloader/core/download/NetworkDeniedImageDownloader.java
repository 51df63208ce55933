/*
 * Wraps another ImageDownloader and refuses http and https URIs by throwing IllegalStateException,
 * with no call to the wrapped downloader.
 */
package com.taldatec.sdk.third.universalimageloader.core.download;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class NetworkDeniedImageDownloader
  implements ImageDownloader
{
  private final ImageDownloader wrappedDownloader;

  public NetworkDeniedImageDownloader(ImageDownloader wrappedImageDownloader)
  {
    this.wrappedDownloader = wrappedImageDownloader;
  }

  public InputStream getStream(String imageUri, Object extra)
    throws IOException
  {
    // Every other scheme falls through the switch to the wrapped downloader, which receives the
    // same URI and extra.
    switch (ImageDownloader.Scheme.ofUri(imageUri))
    {
    case HTTP:
    case HTTPS:
      throw new IllegalStateException();
    }
    return this.wrappedDownloader.getStream(imageUri, extra);
  }
}
