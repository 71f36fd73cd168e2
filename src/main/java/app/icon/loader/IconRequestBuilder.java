/*
 * Subclass of Glide's RequestBuilder whose overrides call the parent and hand back the builder
 * typed as IconRequestBuilder, so chained option calls keep the subclass. The load overloads and
 * addListener return this directly; the rest cast the parent's result. Those casts hold only while
 * the parent returns this builder or a clone of it, and any other object would throw
 * ClassCastException. IconRequestManager.as creates these builders, so its requests all start
 * here.
 */
package app.icon.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.ArrayList;

/**
 * the Icon Request Builder!
 */
@SuppressWarnings("unused")
public class IconRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  public IconRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
    // The arguments are the same as for RequestBuilder; transcodeClass is the final resource type
    // asked for, such as Bitmap or Drawable.
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public RequestBuilder load(Uri uri) {
    super.load(uri);
    return this;
  }

  @Override
  public RequestBuilder load(Object model) {
    // Object models such as an IconModel go through this overload; Glide then picks a ModelLoader
    // registered for the model's class.
    super.load(model);
    return this;
  }

  @Override
  public RequestBuilder load(String model) {
    super.load(model);
    return this;
  }

  @Override
  public RequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions requestOptions) {
    return (IconRequestBuilder) super.apply(requestOptions);
  }

  @Override
  public IconRequestBuilder<TranscodeType> clone() {
    // A clone keeps its runtime class, so the cast narrows the copy back to this builder type.
    // Callers can then branch a shared builder without losing the subclass.
    return (IconRequestBuilder) super.clone();
  }

  @Override
  public RequestBuilder decode(Class resourceClass) {
    return (IconRequestBuilder) super.decode(resourceClass);
  }

  @Override
  public RequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (IconRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public RequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
    return (IconRequestBuilder) super.downsample(downsampleStrategy);
  }

  @Override
  public RequestBuilder optionalCenterCrop() {
    return (IconRequestBuilder) super.optionalCenterCrop();
  }

  @Override
  public RequestBuilder optionalCenterInside() {
    return (IconRequestBuilder) super.optionalCenterInside();
  }

  @Override
  public RequestBuilder optionalFitCenter() {
    return (IconRequestBuilder) super.optionalFitCenter();
  }

  @Override
  public RequestBuilder override(int width, int height) {
    // Sizes are in pixels; for example override(48, 48) asks for a 48 by 48 result instead of
    // measuring the target view.
    return (IconRequestBuilder) super.override(width, height);
  }

  @Override
  public RequestBuilder priority(Priority priority) {
    return (IconRequestBuilder) super.priority(priority);
  }

  @Override
  public RequestBuilder set(Option option, Object value) {
    return (IconRequestBuilder) super.set(option, value);
  }

  @Override
  public RequestBuilder signature(com.bumptech.glide.load.Key signature) {
    // A signature is added to the cache key, so changing it makes Glide load the icon again
    // instead of reusing a cached one.
    return (IconRequestBuilder) super.signature(signature);
  }

  @Override
  public RequestBuilder skipMemoryCache(boolean skip) {
    return (IconRequestBuilder) super.skipMemoryCache(skip);
  }

  @Override
  public RequestBuilder useAnimationPool(boolean only) {
    return (IconRequestBuilder) super.useAnimationPool(only);
  }

  @Override
  public RequestBuilder addListener(com.bumptech.glide.request.RequestListener requestListener) {
    // A null listener is skipped rather than passed to the parent, so callers can pass an optional
    // listener without checking it first.
    if (requestListener != null) {
      super.addListener(requestListener);
    }
    return this;
  }
}
