package com.minoto.uilib.model.glide;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Base of the app's bitmap transformations. Each subclass gives its own transform, equals,
 * hashCode and disk cache key, so that Glide caches each distinct transformation apart.
 */
public abstract class BaseBitmapTransformation extends BitmapTransformation {
}
