package app.icon.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import d.c.a.h_2;
import d.c.a.i_2;
import d.c.a.n.m;

/**
 * The main entry to manager the Icon Request, that's a simple derivative of
 * {@link i_2}.
 */
@SuppressWarnings("unused")
public class IconRequestManager extends i_2 {

  public IconRequestManager(d.c.a.c_2 glide,
      d.c.a.n.h_2 lifecycle, m requestManagerTreeNode,
      Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  public h_2 l(Class resourceClass) {
    // Every typed request goes through here, so all builders from this manager are
    // IconRequestBuilder.
    return new IconRequestBuilder<>(c, this, resourceClass, d_5);
  }

  @Override
  public h_2 m() {
    // Bitmap requests start from l(Bitmap.class) and apply the shared options i_2.n.
    return (IconRequestBuilder) l(Bitmap.class).y_3(i_2.n);
  }

  @Override
  public h_2 n() {
    return (IconRequestBuilder) super.n();
  }

  @Override
  public h_2 p(Uri uri) {
    h_2 request = n();
    h_2 builder = (IconRequestBuilder) request;
    // Sets the model fields on the builder from n() directly, matching IconRequestBuilder.D.
    builder.H = uri;
    builder.K = true;
    return (IconRequestBuilder) request;
  }

  @Override
  public void s(d.c.a.q.e_2 toSet) {
    // Options of any other type are copied into an IconRequestOptions first, so stored options
    // always have this subclass type.
    if (!(toSet instanceof IconRequestOptions)) {
      toSet = new IconRequestOptions().copyFrom(toSet);
    }
    super.s(toSet);
  }


}
