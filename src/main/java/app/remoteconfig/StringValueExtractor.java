/*
 * Returns the value under valueKey via optString, which gives an empty string when absent; the
 * processor argument is ignored.
 */
package app.remoteconfig;

import org.json.JSONObject;

public class StringValueExtractor implements ConditionProcessor.ValueExtractor<String> {
   @Override
   public String extract(JSONObject condition, String valueKey) {
      return condition.optString(valueKey);
   }

   public StringValueExtractor(ConditionProcessor processor) {
   }
}
