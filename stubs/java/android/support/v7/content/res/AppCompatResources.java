// Stand-in for the support library's AppCompatResources, which Facebook's LoginButton (built
// against the support library) calls; the app has AndroidX's, and this hands the call on to it.
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {

    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
    }
}
