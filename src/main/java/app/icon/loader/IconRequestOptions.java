package app.icon.loader;

import d.c.a.f_2;
import d.c.a.m.g_2;
import d.c.a.m.n.k_2;
import d.c.a.m.p.c.l_2;

/**
 * The class contains a set of options for loading Icon.
 */
@SuppressWarnings("unused")
public final class IconRequestOptions extends d.c.a.q.e_2 implements Cloneable {

  @Override
  public d.c.a.q.a_2 b(d.c.a.q.a_2 o) {
    // Each override casts the superclass result to this class, so chained calls fail fast with
    // ClassCastException if super ever returns another type.
    return (IconRequestOptions) super.b(o);
  }

  @Override
  public d.c.a.q.a_2 c() {
    return (IconRequestOptions) super.c();
  }

  @Override
  public Object clone() {
    // clone() goes through d_6() of the superclass and casts, so a clone keeps this subclass type.
    return (IconRequestOptions) super.d_6();
  }

  @Override
  public d.c.a.q.a_2 d_6() {
    return (IconRequestOptions) super.d_6();
  }

  @Override
  public d.c.a.q.a_2 e(Class resourceClass) {
    return (IconRequestOptions) super.e(resourceClass);
  }

  @Override
  public d.c.a.q.a_2 f(k_2 diskCacheStrategy) {
    return (IconRequestOptions) super.f(diskCacheStrategy);
  }

  @Override
  public d.c.a.q.a_2 g(l_2 strategy) {
    return (IconRequestOptions) super.g(strategy);
  }

  @Override
  public d.c.a.q.a_2 i() {
    // Unlike the other overrides this does not delegate to super; it sets v directly on this
    // instance and returns it, so no copy is made.
    v = true;
    return this;
  }

  @Override
  public d.c.a.q.a_2 j() {
    return (IconRequestOptions) super.j();
  }

  @Override
  public d.c.a.q.a_2 k() {
    return (IconRequestOptions) super.k();
  }

  @Override
  public d.c.a.q.a_2 l() {
    return (IconRequestOptions) super.l();
  }

  @Override
  public d.c.a.q.a_2 n(int width, int height) {
    return (IconRequestOptions) super.n(width, height);
  }

  @Override
  public d.c.a.q.a_2 o(f_2 priority) {
    return (IconRequestOptions) super.o(priority);
  }

  @Override
  public d.c.a.q.a_2 q(g_2 option, Object value) {
    return (IconRequestOptions) super.q(option, value);
  }

  @Override
  public d.c.a.q.a_2 r(d.c.a.m.f_2 signature) {
    return (IconRequestOptions) super.r(signature);
  }

  @Override
  public d.c.a.q.a_2 s(boolean skip) {
    return (IconRequestOptions) super.s(skip);
  }

  @Override
  public d.c.a.q.a_2 v(boolean only) {
    return (IconRequestOptions) super.v(only);
  }

  /**
   * Applies the given options to this instance.
   */
  public IconRequestOptions copyFrom(d.c.a.q.a_2<?> options) {
    // Same path as b; copyFrom only narrows the return type so callers need no cast.
    return (IconRequestOptions) super.b(options);
  }
}
