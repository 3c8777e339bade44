package app.share2;

import android.content.Context;

import java.io.File;

/**
 * Folders the image picker keeps its files in.
 */
public class StorageUtils {

    /**
     * The app's private files folder when internal is true, else its external files folder (the
     * private one when there is no external storage); created when missing.
     */
    public static String getStorageDir(Context context, boolean internal) {
        File dir = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
