package com.prisalor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisalor.utils.ImageDownloader.BitmapRequester;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class with images utils methods
 * 
 */
public class ImageUtils {
    
  public static final int ImageSize = 100;
  
  static final long MAX_BITMAP_SIZE = 450000; // 1x450kb bitmap
  static final long MAX_STORAGE_SIZE = 2250000; // 5x450kb bitmaps
  
  // structure to maintain ordering of bitmap requests for cache 
  static List<String> imageCacheRequestedOrder = new LinkedList<String>();
  // image cache
  static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
  // overall size of the storage
  static long overallSize = 0;
  
  /**
   * Returns null when the bitmap is already cached; otherwise returns the started download.
   */
  public static ImageDownloader updateImage(String imageUrl, ImageView imageView, ProgressBar progressBar) {
      
    ImageDownloader requestObject = null;
    Bitmap bitmap = restoreBitmap(imageUrl);
    
    // The progress bar shows until a bitmap is available.
    switchVisibility(progressBar, imageView);
    
    if( bitmap == null ) {
      requestObject = requestBitmap(getImageViewBitmapSetter(imageView, progressBar), 50, 50, imageUrl);
    }
    else {
        switchVisibility(imageView, progressBar);
    }
    // With no cached bitmap this is null, which clears any image left in the view.
    imageView.setImageBitmap(bitmap);
    
    return requestObject;
  }
  
  
  public static Bitmap getBitmapByPath(String path, int h, int w) {
    
    Options opt = new Options();
    // read the size first, then shrink by a factor that keeps the picture at least h by w
    opt.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, opt);
    opt.inSampleSize = Math.max(1, Math.min(opt.outHeight / h, opt.outWidth / w));
    opt.inJustDecodeBounds = false;
    
    return BitmapFactory.decodeFile(path, opt);
  }
  
  
  private static ImageDownloader requestBitmap(final BitmapRequester requester, int h, int w, final String url) {
    // create the interface for newly requested bitmap.
    return new ImageDownloader(url, h, w, new BitmapRequester() {
      public void onBitmap(Bitmap b) {
        // The bitmap is cached before the caller sees it, so a later request for the same URL can
        // find it in the cache.
        storeBitmap(url, b);
        requester.onBitmap(b);
      }
    });
  }
  
  private static void storeBitmap(String key, Bitmap b) {  
    if (key == null || b == null) {
      return;
    }
    
    // check a suitable image size
    // assume we convert the Bitmap to a byte array with 32 bits per pixel
    // This will give us an byteSize
    // Check if we can handle this size at all
    long currentByteSize = b.getWidth() * b.getHeight() * 4;
    // Size assumes 4 bytes per pixel: 300x300 gives 360000 and is cached, 400x400 gives 640000 and
    // is never cached.
    if (currentByteSize > MAX_BITMAP_SIZE) {
      return;
    }
    
    // check this array with current cache size
    // if we would reach the limit throw the
    // "oldest" batch out of the map
    while (overallSize + currentByteSize > MAX_STORAGE_SIZE
      && imageCacheRequestedOrder.size() > 0) {
      // Index 0 holds the least recently requested key, so eviction removes the oldest entries
      // first until the new bitmap fits or the order list is empty.
      String removeKey = imageCacheRequestedOrder.remove(0);
      // get the image in order to maintain the current image size
      Bitmap removeBitmap = cache.get(removeKey);
      // release it from the cache
      cache.remove(removeKey);
      if (removeBitmap != null) {
        long removeBitmapByteSize = removeBitmap.getWidth() * removeBitmap.getHeight() * 4;
        overallSize -= removeBitmapByteSize;
      }
    }
    
    // increase the cache size
    overallSize += currentByteSize;
    
    Log.d("ImageCache", String.format("current size of cache: %d", overallSize));
    
    // store the bitmap
    Bitmap replaced = cache.put(key, b);
    // Only a key's first insert is appended, so each key appears once in the order list.
    if (replaced == null) {
      // if there is no other image with this key, insert it to the array as last element
      imageCacheRequestedOrder.add(key);
    } else {
      // the replaced bitmap no longer counts
      overallSize -= replaced.getWidth() * replaced.getHeight() * 4;
    }
  }
  
  
  private static Bitmap restoreBitmap(String key) {
    Bitmap result = cache.get(key);
    
    if (result == null) {
      return null;
    }
    else {
      // since we requested this bitmap recently, push it at last
      imageCacheRequestedOrder.remove(key);
      imageCacheRequestedOrder.add(key);
    }
    
    return result;
  }
  
  
  private static BitmapRequester getImageViewBitmapSetter(
      final ImageView imageView, final ProgressBar progressBar) {    
    return new BitmapRequester() {
      public void onBitmap(Bitmap b) {
        imageView.setImageBitmap(b);
        switchVisibility(imageView, progressBar);
      }
    };
  }
  
  
  private static void switchVisibility(View toShow, View toHide) {
    // If either view is null, neither view changes.
    if (toHide != null && toShow != null) {
      toHide.setVisibility(View.GONE);
      toShow.setVisibility(View.VISIBLE);
    }
  }
}
