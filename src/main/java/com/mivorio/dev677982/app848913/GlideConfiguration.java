package com.mivorio.dev677982.app848913;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
  @Override
  public final void a(GlideBuilder builder) {
    // Asks Glide to prefer ARGB_8888 bitmaps: four bytes per pixel, with alpha.
    builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
  }
}
