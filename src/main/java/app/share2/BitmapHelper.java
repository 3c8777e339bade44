package app.share2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import app.text.StringDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for Bitmap manipulation and image processing
 */
public class BitmapHelper {
    
    /**
     * Calculate the optimal inSampleSize for decoding a bitmap to fit the target size
     * @param reqWidth required width
     * @param reqHeight required height
     * @param pictureWidth actual picture width
     * @param pictureHeight actual picture height
     * @return optimal sample size (power of 2)
     */
    public static int calcInSampleSize(int reqWidth, int reqHeight, int pictureWidth, int pictureHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        
        if (pictureHeight > reqHeight || pictureWidth > reqWidth) {
            final int halfHeight = pictureHeight / 2;
            final int halfWidth = pictureWidth / 2;
            while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }
    
    /**
     * Create a bitmap, retrying after garbage collection if creation fails
     * @param width bitmap width
     * @param height bitmap height
     * @param config bitmap config
     * @return created bitmap or null
     */
    public static Bitmap createBitmapSafe(int width, int height, Config config) {
        Bitmap bm = null;
        boolean hasError = false;
        
        try {
            bm = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
            hasError = true;
        }
        
        if (bm == null || hasError) {
            System.gc();
            System.gc();
            try {
                bm = Bitmap.createBitmap(width, height, config);
                hasError = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        if (bm == null || hasError) {
            System.gc();
            System.gc();
            try {
                bm = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        return bm;
    }
    
    /**
     * Rotate a bitmap by specified degrees
     * @param src source bitmap
     * @param angle rotation angle in degrees
     * @return rotated bitmap, or null if the source is null or the angle is not a multiple of 90
     */
    public static Bitmap rotateBitmap(Bitmap src, int angle) {
        if (src == null || angle % 90 != 0) return null;
        
        int w, h;
        if (angle % 180 != 0) {
            w = src.getHeight();
            h = src.getWidth();
        } else {
            w = src.getWidth();
            h = src.getHeight();
        }
        
        Matrix m = new Matrix();
        m.postTranslate(-src.getWidth() / 2.0f, -src.getHeight() / 2.0f);
        m.postRotate(angle);
        m.postTranslate(w / 2.0f, h / 2.0f);
        
        return transformBitmap(src, m);
    }
    
    /**
     * Apply a matrix transformation to a bitmap
     * @param src source bitmap
     * @param m transformation matrix
     * @return transformed bitmap
     */
    public static Bitmap transformBitmap(Bitmap src, Matrix m) {
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        RectF rectF = new RectF(0, 0, srcWidth, srcHeight);
        
        Config config = src.getConfig();
        if (config == null) config = Config.ARGB_8888;
        
        Bitmap dstBitmap = null;
        
        if (m == null || m.isIdentity()) {
            dstBitmap = Bitmap.createBitmap(srcWidth, srcHeight, config);
            Canvas canvas = new Canvas(dstBitmap);
            canvas.drawBitmap(src, srcRect, rectF, null);
            return dstBitmap;
        }
        
        RectF deviceRectF = new RectF();
        m.mapRect(deviceRectF, rectF);
        
        int width = Math.round(deviceRectF.width());
        int height = Math.round(deviceRectF.height());
        
        dstBitmap = createBitmapSafe(width, height, config);
        if (dstBitmap == null) return src;
        
        Canvas canvas = new Canvas(dstBitmap);
        canvas.translate(-deviceRectF.left, -deviceRectF.top);
        canvas.concat(m);
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, srcRect, rectF, paint);
        
        return dstBitmap;
    }
    
    /**
     * Get EXIF rotation information from image URI
     * @param context Android context
     * @param uri image URI
     * @return rotation angle in degrees (0, 90, 180, or 270)
     */
    public static int getExifRotation(Context context, Uri uri) {
        int deg = 0;
        InputStream imageStream = null;
        
        try {
            imageStream = context.getContentResolver().openInputStream(uri);
            if (imageStream != null) {
                ExifInterface exif = new ExifInterface(imageStream);
                int ori = exif.getAttributeInt(StringDecoder.decode("",""),
                        ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        deg = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        deg = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        deg = 270;
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return deg;
    }
    
    /**
     * Decode bitmap from URI with safe error handling
     * @param context Android context
     * @param uri image URI
     * @param opts bitmap options
     * @return decoded bitmap or null
     */
    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options opts) {
        InputStream imageStream = null;
        try {
            imageStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, opts);
            imageStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Decode bitmap from URI with retry on OutOfMemoryError
     * @param context Android context
     * @param uri image URI
     * @param opts bitmap options
     * @param tries number of retry attempts
     * @return decoded bitmap
     * @throws OutOfMemoryError if decoding fails after retries
     */
    public static Bitmap decodeWithRetry(Context context, Uri uri, BitmapFactory.Options opts
            , int tries) throws OutOfMemoryError {
        Bitmap bitmap = null;
        do {
            try {
                bitmap = decodeUri(context, uri, opts);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                opts.inSampleSize *= 2;
                tries--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) { // no permissions
                e.printStackTrace();
                return null;
            } catch (Exception e) { // other possible exceptions
                e.printStackTrace();
                return null;
            }
        } while (bitmap == null && tries >= 0);
        if (bitmap == null)
            throw new OutOfMemoryError();
        return bitmap;
    }
    
    /**
     * Decode a scaled bitmap from URI with automatic rotation correction
     * @param context Android context
     * @param destSize destination size; the larger of this and dstWidth is used
     * @param dstWidth destination width
     * @param uri source image URI
     * @param config bitmap config
     * @return decoded and scaled bitmap
     */
    public static Bitmap decodeScaledBitmap(Context context, int destSize, int dstWidth,
            Uri uri, Config config) {
        try {
            final int reqSize = Math.round(Math.max(destSize, dstWidth));
            Options opts = new Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = config;
            decodeUri(context, uri, opts);
            int pictureHeight = opts.outHeight;
            int pictureWidth = opts.outWidth;
            if (pictureWidth < 0 || pictureHeight < 0) {
                return null;
            }
            opts.inSampleSize = calcInSampleSize(reqSize, reqSize, pictureWidth, pictureHeight);
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = decodeWithRetry(context, uri, opts, 2);
            if (bitmap == null) return null;
            int extraDeg = getExifRotation(context, uri);
            if (extraDeg != 0) {
                Bitmap shot = rotateBitmap(bitmap, extraDeg);
                if (shot != null && shot != bitmap) {
                    bitmap.recycle();
                    bitmap = shot;
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Save bitmap to file
     * @param bitmap Bitmap to save
     * @param file Output file
     * @return true if successful
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return false;
        
        boolean retSt = false;
        if (file.exists()) file.delete();
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            retSt = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retSt;
    }
}
