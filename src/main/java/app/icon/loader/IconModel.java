package app.icon.loader;

import d.c.a.m.f_2;

/**
 * Any class which wants to make a loader request should implement the interface.
 */
@SuppressWarnings("unused")
public interface IconModel extends f_2 {

  /**
   * Get the package name
   *
   * @return the package name
   */
  String getPackageName();

}
