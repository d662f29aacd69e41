/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers, up to a bounded depth.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;


public class ActivityUtils {
  @Nullable
  public static Activity fromContext(@Nullable Context context) {
    // Allows up to five getBaseContext steps before giving up.
    return findActivity(context, 5);
  }

  // unwraps ContextWrappers at most depth times looking for the Activity
  @Nullable
  public static Activity findActivity(@Nullable Context context, int depth) {
    if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      // Depth counts unwraps. An Activity under two wrappers needs depth 2; with depth 1 the
      // second wrapper is reached at depth 0, so the result is null.
      if (depth <= 0) {
        return null;
      } else {
        return findActivity(((ContextWrapper) context).getBaseContext(), depth - 1);
      }
    }
    return null;
  }
}
