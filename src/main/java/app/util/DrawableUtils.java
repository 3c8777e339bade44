/*
 * Builds oval and rounded-rectangle GradientDrawables through one private shape helper, tints
 * drawable resources, draws drawables into ARGB_8888 bitmaps and loads baby photos with Glide.
 * Most public methods forward their arguments to another method here, so a change in shape or
 * createRoundedDrawable reaches all of them. Photo loading shows the placeholder directly when the
 * baby id or the path is empty, and otherwise has Glide load the reference from BabyImageStorage.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;

import app.babycare.BabyImageStorage;
import app.babycare.BabyManager;

/**
 * Shapes, tinted icons and bitmaps drawn in code, and the loading of baby photos kept in storage.
 */
public class DrawableUtils {

    private static GradientDrawable shape(int shapeType, int fillColor, float cornerRadius, int strokeColor, float strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        drawable.setColor(fillColor);
        // Corner radius is used only for rectangles; ovals have none.
        if (shapeType == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(cornerRadius);
        }
        // A stroke is set only for a positive width, which is cut to whole pixels: 1.5 gives 1.
        if (strokeWidth > 0) {
            drawable.setStroke((int) strokeWidth, strokeColor);
        }
        return drawable;
    }

    private static float onePixelLine() {
        // One density-independent pixel in device pixels, at least 1; shape later cuts it to an
        // int, so density 2.75 gives a 2-pixel border.
        return Math.max(1f, Resources.getSystem().getDisplayMetrics().density);
    }

    // Filled circles

    public static GradientDrawable createBackground(int color) {
        // A filled oval without a border; the zero radius and zero stroke width are not used.
        return shape(GradientDrawable.OVAL, color, 0, 0, 0);
    }

    public static GradientDrawable createColorDrawable(int color) {
        return createBackground(color);
    }

    public static GradientDrawable createSolidDrawable(int color) {
        return createBackground(color);
    }

    public static GradientDrawable getSolidDrawable(int color) {
        return createBackground(color);
    }

    public static GradientDrawable solidDrawable(int color) {
        return createBackground(color);
    }

    public static GradientDrawable fromColor(int color) {
        return createBackground(color);
    }

    public static GradientDrawable createIconBackground(int color, int size) {
        // size is not used; the drawable takes the bounds of whatever it is drawn in.
        return createBackground(color);
    }

    // Circles with a ring

    public static GradientDrawable createOutlinedDrawable(int fillColor, int strokeWidth, int strokeColor) {
        // Same as createBackground with a ring of strokeWidth pixels in strokeColor.
        return shape(GradientDrawable.OVAL, fillColor, 0, strokeColor, strokeWidth);
    }

    public static GradientDrawable createIconBackground(int fillColor, int strokeWidth, int strokeColor) {
        return createOutlinedDrawable(fillColor, strokeWidth, strokeColor);
    }

    // Rounded rectangles

    public static GradientDrawable createRoundedDrawable(int color, float cornerRadius) {
        return shape(GradientDrawable.RECTANGLE, color, cornerRadius, 0, 0);
    }

    public static GradientDrawable createRoundedDrawable(int fillColor, int cornerRadius, int strokeColor) {
        // The border is always one density pixel wide, from onePixelLine.
        return shape(GradientDrawable.RECTANGLE, fillColor, cornerRadius, strokeColor, onePixelLine());
    }

    public static GradientDrawable createRoundedDrawable(int fillColor, float cornerRadius, int strokeColor, int strokeWidth) {
        return shape(GradientDrawable.RECTANGLE, fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    public static GradientDrawable createRoundedBackground(int color, float cornerRadius) {
        return createRoundedDrawable(color, cornerRadius);
    }

    public static GradientDrawable createRoundedBackground(int fillColor, int cornerRadius, int strokeColor) {
        return createRoundedDrawable(fillColor, cornerRadius, strokeColor);
    }

    public static GradientDrawable createBackground(int fillColor, int cornerRadius, int strokeColor) {
        return createRoundedDrawable(fillColor, cornerRadius, strokeColor);
    }

    public static GradientDrawable createBackground(int fillColor, float cornerRadius, int strokeColor, int strokeWidth) {
        return createRoundedDrawable(fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    public static GradientDrawable createStrokeDrawable(int fillColor, float cornerRadius, int strokeColor, int strokeWidth) {
        return createRoundedDrawable(fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    public static GradientDrawable createFramedDrawable(int fillColor, float cornerRadius, int strokeColor, int strokeWidth) {
        return createRoundedDrawable(fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    public static GradientDrawable createFrameDrawable(int fillColor, float strokeWidth, int strokeColor, int cornerRadius) {
        // Note the argument order: strokeWidth comes before strokeColor and cornerRadius comes
        // last, unlike the createRoundedDrawable overloads.
        return shape(GradientDrawable.RECTANGLE, fillColor, cornerRadius, strokeColor, strokeWidth);
    }

    public static GradientDrawable createFrameDrawable(Context context, int frameColor, float cornerRadius, float strokeWidth) {
        // The fill is always white; context is not used.
        return shape(GradientDrawable.RECTANGLE, Color.WHITE, cornerRadius, frameColor, strokeWidth);
    }

    public static GradientDrawable createSelectionDrawable(Context context, boolean selected, int color, float strokeWidth) {
        // Transparent fill; a border is drawn only when selected, so an unselected drawable draws
        // nothing.
        return shape(GradientDrawable.RECTANGLE, Color.TRANSPARENT, 0, color, selected ? strokeWidth : 0);
    }

    // Tinted resources

    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource; wrap lets the tint work through DrawableCompat.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable tintedDrawable(Context context, int drawableRes, int color) {
        return getTintedDrawable(context, drawableRes, color);
    }

    public static Drawable createRoundedBackground(Context context, int drawableRes, int color) {
        // Returns a tinted resource, the same as getTintedDrawable.
        return getTintedDrawable(context, drawableRes, color);
    }

    // Bitmaps

    public static Bitmap getBitmap(Drawable drawable, int width, int height) {
        // width and height must both be above zero or createBitmap throws
        // IllegalArgumentException; setBounds below also changes the bounds of the drawable passed
        // in.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, int drawableRes, int width, int height) {
        return getBitmap(ContextCompat.getDrawable(context, drawableRes), width, height);
    }

    /** A filled circle with a ring, four ring widths across. */
    public static Bitmap createRingBitmap(int fillColor, int strokeWidth, int strokeColor) {
        // strokeWidth 3 gives a 12 x 12 bitmap; at least 1 x 1 for zero or negative widths.
        int size = Math.max(1, strokeWidth * 4);
        return getBitmap(createOutlinedDrawable(fillColor, strokeWidth, strokeColor), size, size);
    }

    public static Bitmap createCenteredBitmap(Bitmap source, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Centres the source: a 100-pixel source in 120 pixels is offset by 10, and a larger
        // source gets a negative offset and is cut equally on both sides.
        new Canvas(bitmap).drawBitmap(source, (width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f, null);
        return bitmap;
    }

    // Photos kept in storage under the baby's id

    public static void loadImage(ImageView imageView, String babyId, String imagePath, int placeholder) {
        // An empty id or path skips Glide and shows the placeholder at once.
        if (TextUtils.isEmpty(babyId) || TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(placeholder);
            return;
        }
        // The Glide request follows the view's lifecycle and shows the placeholder until the image
        // is loaded.
        Glide.with(imageView)
                .load(BabyImageStorage.getImageReference(babyId, imagePath))
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void loadImage(ImageView imageView, String imagePath, int placeholder) {
        // The baby id is the one cached by BabyManager for this view's context.
        loadImage(imageView, BabyManager.getCachedBabyId(imageView.getContext()), imagePath, placeholder);
    }

    public static void loadBabyIcon(ImageView imageView, String babyId, String imagePath, int placeholder) {
        // Same as loadImage with the same arguments; loadIcon below does the same.
        loadImage(imageView, babyId, imagePath, placeholder);
    }

    public static void loadIcon(ImageView imageView, String babyId, String imagePath, int placeholder) {
        loadImage(imageView, babyId, imagePath, placeholder);
    }
}
