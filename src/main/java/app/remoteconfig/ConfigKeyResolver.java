/*
 * Turns a ConfigKey into the first existing key name by asking a KeyChecker about each candidate.
 * Candidates run from the most specific base, which is all non-empty segments joined by
 * underscores with an optional prefix, down to shorter bases. Each base is tried with every
 * postfix before it is tried bare.
 */
package app.remoteconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigKeyResolver {
   public KeyChecker checker;

   /**
    * For prefix p, segments a,,b and postfix x it tries p_a_b_x, p_a_b, p_a_x and p_a, then
    * returns null; with postfixRequired only p_a_b_x is tried. A null checker gives null, and a
    * non-empty whole key is returned without being checked.
    */
   public static String resolveKey(ConfigKey key, KeyChecker checker, boolean existByBuild, boolean postfixRequired) {
      if (checker == null) {
         return null;
      } else {
         String wholeKey = key.key;
         if (!TextUtils.isEmpty(wholeKey)) {
            return wholeKey;
         } else {
            String[] segments = key.segments;
            int length;
            // Empty segments are dropped; a lone empty segment leaves nothing to resolve.
            if (segments != null && segments.length > 0) {
               if (segments.length == 1) {
                  if (TextUtils.isEmpty(segments[0])) {
                     segments = null;
                  }
               } else {
                  List<String> temp = new ArrayList();
                  String[] filteredSegments = segments;
                  length = segments.length;

                  for(int n = 0; n < length; ++n) {
                     String segment = filteredSegments[n];
                     if (!TextUtils.isEmpty(segment)) {
                        temp.add(segment);
                     }
                  }

                  // A new array: the key's own segments stay as they were.
                  filteredSegments = (String[])temp.toArray(new String[0]);
                  segments = filteredSegments;
               }
            } else {
               segments = null;
            }

            if (segments != null && segments.length > 0) {
               String prefix = key.prefix;
               String[] list = key.postfix;

               // Shortens the base by one segment each pass; at zero segments the base is empty
               // and the method returns null.
               for(length = segments.length; length >= 0; --length) {
                  String basekey = "";

                  for(int i = 0; i < length; ++i) {
                     if (!TextUtils.isEmpty(segments[i])) {
                        if (!TextUtils.isEmpty(basekey)) {
                           basekey = basekey + "_";
                        }

                        basekey = basekey + segments[i];
                     }
                  }

                  if (TextUtils.isEmpty(basekey)) {
                     return null;
                  }

                  if (!TextUtils.isEmpty(prefix)) {
                     basekey = prefix + "_" + basekey;
                  }

                  if (list != null && list.length > 0) {
                     String[] postfixes = list;
                     int postfixCount = list.length;

                     for(int index = 0; index < postfixCount; ++index) {
                        String _postfix = postfixes[index];
                        String tmpKey = basekey + "_" + _postfix;
                        if (checker.check(tmpKey, existByBuild)) {
                           return tmpKey;
                        }
                     }

                     // When postfixes exist and postfixRequired is set, neither the bare base nor
                     // any shorter base is tried.
                     if (postfixRequired) {
                        return null;
                     }
                  }

                  if (checker.check(basekey, existByBuild)) {
                     return basekey;
                  }
               }

               return null;
            } else {
               return null;
            }
         }
      }
   }

   public ConfigKeyResolver(KeyChecker keyChecker) {
      this.checker = keyChecker;
   }

   /**
    * resolveKey passes its existByBuild argument to each call unchanged.
    */
   public interface KeyChecker {
      boolean check(String key, boolean existByBuild);
   }
}
