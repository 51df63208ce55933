/*
 * Wraps another ImageDownloader and, for http and https URIs only, puts the returned stream inside
 * a FlushedInputStream; streams for every other scheme are returned exactly as the wrapped
 * downloader gave them.
 */
package com.taldatec.sdk.third.universalimageloader.core.download;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class SlowNetworkImageDownloader
  implements ImageDownloader
{
  private final ImageDownloader wrappedDownloader;

  public SlowNetworkImageDownloader(ImageDownloader wrappedImageDownloader)
  {
    this.wrappedDownloader = wrappedImageDownloader;
  }

  public InputStream getStream(String imageUri, Object extra)
    throws IOException
  {
    InputStream origStream;
    // The wrapped downloader is called first for every scheme, so its exceptions propagate before
    // the scheme is checked.
    InputStream stream = origStream = this.wrappedDownloader.getStream(imageUri, extra);
    
    switch (Scheme.ofUri(imageUri))
    {
    	case HTTP:
    	case HTTPS:
    		stream = new FlushedInputStream(origStream);
    		break;
    	default:
    			stream = origStream;
    }
    return stream;
  }
}
