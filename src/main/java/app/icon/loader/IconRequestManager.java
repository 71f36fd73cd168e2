/*
 * RequestManager that makes every request builder an IconRequestBuilder. as() creates one, and
 * asBitmap, asDrawable and load(Uri) go through the parent, which builds its builders through
 * as(); that is why their casts hold. setRequestOptions likewise turns any RequestOptions into
 * IconRequestOptions before storing them.
 */
package app.icon.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The main entry to manager the Icon Request, that's a simple derivative of
 * {@link RequestManager}.
 */
@SuppressWarnings("unused")
public class IconRequestManager extends RequestManager {

  public IconRequestManager(com.bumptech.glide.Glide glide,
      com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode,
      Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  public RequestBuilder as(Class resourceClass) {
    return new IconRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  public RequestBuilder asBitmap() {
    // Bitmap requests start from as(Bitmap.class) and apply the shared options DECODE_TYPE_BITMAP.
    return (IconRequestBuilder) super.asBitmap();
  }

  @Override
  public RequestBuilder asDrawable() {
    return (IconRequestBuilder) super.asDrawable();
  }

  @Override
  public RequestBuilder load(Uri uri) {
    RequestBuilder request = super.load(uri);
    return (IconRequestBuilder) request;
  }

  @Override
  public void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
    if (!(toSet instanceof IconRequestOptions)) {
      // A plain RequestOptions is copied into a new IconRequestOptions, so the manager's default
      // options keep the subclass. An instance that already has the subclass is stored as given.
      toSet = new IconRequestOptions().copyFrom(toSet);
    }
    super.setRequestOptions(toSet);
  }


}
