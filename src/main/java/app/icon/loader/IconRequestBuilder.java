package app.icon.loader;

import android.content.Context;
import android.net.Uri;

import d.c.a.f_2;
import d.c.a.h_2;
import d.c.a.i_2;
import d.c.a.m.g_2;
import d.c.a.m.n.k_2;
import d.c.a.m.p.c.l_2;

import java.util.ArrayList;

/**
 * the Icon Request Builder!
 */
@SuppressWarnings("unused")
public class IconRequestBuilder<TranscodeType> extends h_2<TranscodeType> implements Cloneable {

  public IconRequestBuilder(d.c.a.c_2 glide, i_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public h_2 D(Uri uri) {
    // Sets the model and the K flag directly instead of delegating; both must be set together for
    // every model overload.
    H = uri;
    K = true;
    return this;
  }

  @Override
  public h_2 E(Object model) {
    H = model;
    K = true;
    return this;
  }

  @Override
  public h_2 F(String model) {
    H = model;
    K = true;
    return this;
  }

  @Override
  public d.c.a.q.a_2 b(d.c.a.q.a_2 requestOptions) {
    // b is routed to y_3 rather than super.b, so both entry points apply options the same way.
    return (IconRequestBuilder) super.y_3(requestOptions);
  }

  @Override
  public h_2 y_3(d.c.a.q.a_2 requestOptions) {
    return (IconRequestBuilder) super.y_3(requestOptions);
  }

  @Override
  public IconRequestBuilder<TranscodeType> clone() {
    return (IconRequestBuilder) super.clone();
  }

  @Override
  public d.c.a.q.a_2 d_6() {
    // d_6 delegates to clone() so copies made through either name stay IconRequestBuilder.
    return clone();
  }

  @Override
  public d.c.a.q.a_2 e(Class resourceClass) {
    return (IconRequestBuilder) super.e(resourceClass);
  }

  @Override
  public d.c.a.q.a_2 f(k_2 diskCacheStrategy) {
    return (IconRequestBuilder) super.f(diskCacheStrategy);
  }

  @Override
  public d.c.a.q.a_2 g(l_2 downsampleStrategy) {
    return (IconRequestBuilder) super.g(downsampleStrategy);
  }

  @Override
  public d.c.a.q.a_2 j() {
    return (IconRequestBuilder) super.j();
  }

  @Override
  public d.c.a.q.a_2 k() {
    return (IconRequestBuilder) super.k();
  }

  @Override
  public d.c.a.q.a_2 l() {
    return (IconRequestBuilder) super.l();
  }

  @Override
  public d.c.a.q.a_2 n(int width, int height) {
    return (IconRequestBuilder) super.n(width, height);
  }

  @Override
  public d.c.a.q.a_2 o(f_2 priority) {
    return (IconRequestBuilder) super.o(priority);
  }

  @Override
  public d.c.a.q.a_2 q(g_2 option, Object value) {
    return (IconRequestBuilder) super.q(option, value);
  }

  @Override
  public d.c.a.q.a_2 r(d.c.a.m.f_2 signature) {
    return (IconRequestBuilder) super.r(signature);
  }

  @Override
  public d.c.a.q.a_2 s(boolean skip) {
    return (IconRequestBuilder) super.s(skip);
  }

  @Override
  public d.c.a.q.a_2 v(boolean only) {
    return (IconRequestBuilder) super.v(only);
  }

  @Override
  public h_2 x(d.c.a.q.d_2 requestListener) {
    // A null listener is ignored rather than stored.
    if (requestListener != null) {
      // The listener list is created lazily on first add and later listeners are appended, so
      // several can accumulate on one builder.
      if (I == null) {
        I = new ArrayList<>();
      }
      I.add(requestListener);
    }
    return this;
  }
}
