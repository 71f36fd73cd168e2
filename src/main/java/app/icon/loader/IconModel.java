package app.icon.loader;

import com.bumptech.glide.load.Key;

/**
 * Any class which wants to make a loader request should implement the interface.
 */
@SuppressWarnings("unused")
public interface IconModel extends Key {

  /**
   * Get the package name
   *
   * @return the package name
   */
  String getPackageName();

}
