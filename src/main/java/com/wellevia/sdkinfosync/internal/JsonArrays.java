/*
 * Converts a JSON array to strings and passes string arrays through ValueDecoder, one element at a
 * time, keeping the order.
 */
package com.wellevia.sdkinfosync.internal;

import org.json.JSONArray;

public abstract class JsonArrays {

  /** 数组元素逐个转为字符串 */
  public static String[] toStringArray(JSONArray jsonArray) {
    String[] strings = new String[jsonArray.length()];
    for (int i = 0; i < strings.length; i++) {
      // optString turns non-string elements into their string form instead of throwing.
      strings[i] = jsonArray.optString(i);
    }
    return strings;
  }

  /** 逐个解码 */
  public static String[] decodeAll(String[] values) {
    String[] decoded = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      // Called with false, so each value comes back as given, except that null becomes an empty
      // string.
      decoded[i] = ValueDecoder.decode(values[i], false);
    }
    return decoded;
  }
}
