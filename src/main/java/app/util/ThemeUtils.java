/*
 * Reads AppCompat color attributes from the context's current theme, so the results follow
 * whatever theme that context applies.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.R;

public abstract class ThemeUtils {

  public static int getAccentColor(Context context) {
    TypedValue colorAccent = new TypedValue();
    // resolveRefs true follows references to the final color; if the theme lacks the attribute,
    // data stays 0.
    context.getTheme().resolveAttribute(R.attr.colorAccent, colorAccent, true);
    return colorAccent.data;
  }

  public static int getPrimaryColor(Context context) {
    TypedValue colorPrimary = new TypedValue();
    context.getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true);
    return colorPrimary.data;
  }

  public static int getPrimaryDarkColor(Context context) {
    TypedValue colorPrimaryDark = new TypedValue();
    context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, colorPrimaryDark, true);
    return colorPrimaryDark.data;
  }
}
