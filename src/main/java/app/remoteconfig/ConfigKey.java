/*
 * Describes a config key either as one whole key string or as a prefix, ordered segments and
 * candidate postfixes, which ConfigKeyResolver joins with underscores. toString renders only the
 * parts that are set, for logs.
 */
package app.remoteconfig;

import android.text.TextUtils;

public class ConfigKey {
   public String key;
   public String prefix;
   public String[] segments;
   public String[] postfix;

   /**
    * The copy shares the segments and postfix arrays with desc, so replace an array rather than
    * edit it in place.
    */
   public ConfigKey(ConfigKey desc) {
      this.key = desc.key;
      this.prefix = desc.prefix;
      this.segments = desc.segments;
      this.postfix = desc.postfix;
   }

   public ConfigKey(String key) {
      this.key = key;
   }

   public ConfigKey(String prefix, String[] segments) {
      this.prefix = prefix;
      this.segments = segments;
   }

   /**
    * Both string arguments are ignored: prefix becomes null and postfix a one-element array
    * holding null.
    */
   public ConfigKey(String ignoredPrefix, String[] segments, String ignoredPostfix) {
      this.prefix = null;
      this.segments = segments;
      this.postfix = new String[]{null};
   }

   /**
    * Example: with key null, prefix ads and segments a,b the result is [Prefix: ads][Segments:
    * a,b]; with nothing set it is an empty string.
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      if (this.key != null) {
         sb.append("[Key: ").append(this.key).append("]");
      }

      if (this.prefix != null) {
         sb.append("[Prefix: ").append(this.prefix).append("]");
      }

      if (this.postfix != null && this.postfix.length > 0) {
         sb.append("[Postfix: ").append(TextUtils.join(",", this.postfix)).append("]");
      }

      if (this.segments != null && this.segments.length > 0) {
         sb.append("[Segments: ").append(TextUtils.join(",", this.segments)).append("]");
      }

      return sb.toString();
   }

}
