/*
 * Wraps a BitmapDrawable as a resource. Its size is the byte size of the drawable's bitmap. On
 * recycle, the bitmap goes back to a BitmapPool rather than being kept by the drawable.
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.util.Util;

/**
 * A resource wrapping a {@link BitmapDrawable} whose bitmap is handed back to the pool on recycle.
 */
public class BitmapDrawableResource extends DrawableResource<BitmapDrawable> {
  /**
   * Pool that receives the bitmap in recycle. It is supplied by the caller, who also keeps using
   * it.
   */
  private final BitmapPool bitmapPool;

  public BitmapDrawableResource(BitmapDrawable drawable,
      BitmapPool bitmapPool) {
    super(drawable);
    this.bitmapPool = bitmapPool;
  }

  @Override
  public int getSize() {
    return Util.getBitmapByteSize(drawable.getBitmap());
  }

  @Override
  public void recycle() {
    // Only the bitmap is handed back. The drawable still references it, so the drawable should not
    // be drawn after recycle.
    bitmapPool.put(drawable.getBitmap());
  }
}
