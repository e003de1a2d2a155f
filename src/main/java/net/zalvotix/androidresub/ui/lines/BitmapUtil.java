/*
 * Decodes a drawable resource at reduced size: a first pass reads only its dimensions, a
 * power-of-two sample factor is chosen from them, and a second pass decodes the pixels in RGB_565,
 * two bytes per pixel with no alpha.
 */
package net.zalvotix.androidresub.ui.lines;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
  private static int calculateInSampleSize(
      BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // For a 2000x1000 image requested at 400x300, the halves 1000x500 pass at factor 1, so it
      // becomes 2; at 2 the height 250 is below 300, so 2 is returned and the decode is 1000x500.
      while ((halfHeight / inSampleSize) >= reqHeight
          && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
      int reqWidth, int reqHeight) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);

    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    options.inPreferredConfig = Bitmap.Config.RGB_565;

    return BitmapFactory.decodeResource(res, resId, options);
  }
}
