/*
 * Returns the raw JSON value stored under valueKey, or null when absent; the processor argument is
 * not kept.
 */
package app.remoteconfig;

import org.json.JSONObject;

public class ObjectValueExtractor implements ConditionProcessor.ValueExtractor<Object> {
   public ObjectValueExtractor(ConditionProcessor processor) {
   }

   @Override
   public Object extract(JSONObject condition, String valueKey) {
      return condition.opt(valueKey);
   }
}
