/*
 * Small helpers for views: capturing a view, or a scroll view's full content, as a bitmap; hiding
 * and showing the soft keyboard; and tinting a switch's thumb and track by checked state. The
 * methods share no state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import app.text.StringDecoder;

public class ViewUtils {

    /**
     * Renders through the view's drawing cache and returns null when no cached bitmap is
     * available.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap cachedBitmap = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap b = view.getDrawingCache();
        if(b!= null) {
          cachedBitmap  = Bitmap.createBitmap(b);
          view.setDrawingCacheEnabled(false);
         }
         return cachedBitmap;
    }


    /**
     * Height is the sum of all children's heights, so content below the visible area is included;
     * a null view or a zero total height returns null.
     */
    public static Bitmap captureScrollViewBitmap(NestedScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        if(scrollView != null) {

           for (int i = 0; i < scrollView.getChildCount(); i++) {
               h += scrollView.getChildAt(i).getHeight();
               // RGB_565 has no alpha, so the children are painted white for the capture and set
               // to transparent afterwards, which replaces whatever backgrounds they had.
               scrollView.getChildAt(i).setBackgroundColor(Color.WHITE);
           }
          if(h>0) {
           bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
           Canvas canvas = new Canvas(bitmap);
           scrollView.draw(canvas);
           for (int i = 0; i < scrollView.getChildCount(); i++) {
               scrollView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
           }
          }
         }
        return bitmap;
    }

    /**
     * Does nothing when either argument is null; any failure is printed and swallowed.
     */
    public static void hideKeyboard(Context context, View targetView) {
        if (context != null && targetView != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(StringDecoder.decode("", ""));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the window of the currently focused view. If nothing has focus, the resulting exception
     * is caught and printed, and the keyboard is left as it is.
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(StringDecoder.decode("", ""));
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ColorStateList lists the checked spec first and an empty spec that matches every state,
     * so unchecked and all other states get the off colour.
     */
    public static void tintSwitch(SwitchCompat switchCompat, int thumbColorOn, int thumbColorOff, int trackColorOn, int trackColorOff) {
        DrawableCompat.setTintList(
                switchCompat.getThumbDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                thumbColorOn,
                                thumbColorOff
                        }
                )
        );

        DrawableCompat.setTintList(
                switchCompat.getTrackDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                trackColorOn,
                                trackColorOff
                        }
                )
        );
    }

    /**
     * Unlike hideKeyboard, exceptions here reach the caller; SHOW_FORCED keeps the keyboard open
     * until it is explicitly hidden.
     */
    public static void showKeyboard(Context context, View targetView) {
        if (context != null && targetView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(StringDecoder.decode("", ""));
            if (imm != null) {
                imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED);
            }
        }
    }

}
