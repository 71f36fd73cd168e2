/*
 * RequestOptions subclass whose option setters call the parent and cast the result back to
 * IconRequestOptions. Its clone, autoClone and lock keep that type as well. The casts rely on the
 * parent returning this instance or a clone of it, and a clone keeps the runtime class.
 * IconRequestManager converts plain options into this class through copyFrom.
 */
package app.icon.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The class contains a set of options for loading Icon.
 */
@SuppressWarnings("unused")
public final class IconRequestOptions extends RequestOptions implements Cloneable {

  @Override
  public RequestOptions apply(BaseRequestOptions o) {
    // Options that are set in o replace the ones already set here; options o leaves unset keep
    // their current values.
    return (IconRequestOptions) super.apply(o);
  }

  @Override
  public RequestOptions autoClone() {
    // After autoClone, later setter calls work on a copy rather than on this instance, and that
    // copy is still an IconRequestOptions.
    return (IconRequestOptions) super.autoClone();
  }

  @Override
  public RequestOptions clone() {
    // clone() goes through BaseRequestOptions.clone() and casts, so a clone keeps this subclass type.
    return (IconRequestOptions) super.clone();
  }

  @Override
  public RequestOptions decode(Class resourceClass) {
    return (IconRequestOptions) super.decode(resourceClass);
  }

  @Override
  public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (IconRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public RequestOptions downsample(DownsampleStrategy strategy) {
    return (IconRequestOptions) super.downsample(strategy);
  }

  @Override
  public RequestOptions lock() {
    super.lock();
    // The parent locks this instance in place, so returning this is the same object. After
    // locking, setters throw unless auto-cloning is on.
    return this;
  }

  @Override
  public RequestOptions optionalCenterCrop() {
    return (IconRequestOptions) super.optionalCenterCrop();
  }

  @Override
  public RequestOptions optionalCenterInside() {
    return (IconRequestOptions) super.optionalCenterInside();
  }

  @Override
  public RequestOptions optionalFitCenter() {
    return (IconRequestOptions) super.optionalFitCenter();
  }

  @Override
  public RequestOptions override(int width, int height) {
    // Sizes are in pixels; for example override(96, 96) asks Glide for a 96 by 96 result.
    return (IconRequestOptions) super.override(width, height);
  }

  @Override
  public RequestOptions priority(Priority priority) {
    return (IconRequestOptions) super.priority(priority);
  }

  @Override
  public RequestOptions set(Option option, Object value) {
    return (IconRequestOptions) super.set(option, value);
  }

  @Override
  public RequestOptions signature(com.bumptech.glide.load.Key signature) {
    return (IconRequestOptions) super.signature(signature);
  }

  @Override
  public RequestOptions skipMemoryCache(boolean skip) {
    return (IconRequestOptions) super.skipMemoryCache(skip);
  }

  @Override
  public RequestOptions useAnimationPool(boolean only) {
    return (IconRequestOptions) super.useAnimationPool(only);
  }

  /**
   * Applies the given options to this instance.
   */
  public IconRequestOptions copyFrom(BaseRequestOptions<?> options) {
    // Same path as apply; copyFrom only narrows the return type so callers need no cast.
    return (IconRequestOptions) super.apply(options);
  }
}
