/*
 * Loads TrueType fonts from assets/fonts by base name and caches each Typeface in a static map, so
 * repeat requests for a name return the same object.
 */
package net.zalvotix.androidresub.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class CustomFonts {

    private static Map<String, Typeface> fontMap = new HashMap<>();

    public static Typeface getFontNamed(Context c, String name) throws Exception {
        if (fontMap.containsKey(name)) {
            return fontMap.get(name);
        }
        // The application context is used for the asset lookup. For example, name Roboto reads
        // fonts/Roboto.ttf.
        final Typeface typeface = Typeface.createFromAsset(c.getApplicationContext().getAssets(),
                "fonts/" + name + ".ttf");
        fontMap.put(name, typeface);
        return typeface;
    }
}
