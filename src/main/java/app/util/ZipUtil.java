/*
 * Prepares a directory under the app's files directory and writes a file or directory tree into a
 * zip archive. zipFiles opens the output and hands each top-level file to addToZip, which recurses
 * into directories and builds entry names from a path prefix, so the tree's layout is kept inside
 * the archive. IO errors are printed and not thrown, so callers get no sign that an archive is
 * incomplete.
 */
package app.util;

import android.content.Context;

import app.text.StringDecoder;

import com.zjlib.xsharelib.utils.XShareFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    public static final String folderName =
            StringDecoder.decode("", "");

    /**
     * Appends a decoded subpath to the files directory, creates it with its parents when missing,
     * and returns its absolute path whether or not creation worked.
     */
    public static String getFilesDirPath(Context context, boolean ignore) {
        context = XShareFileProvider.l(context);
        File filesDir = new File(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("", ""));
        if (!filesDir.exists()) {
            filesDir.mkdirs();
            if (!filesDir.isDirectory()) {
                filesDir.mkdirs();
            }
        }
        return filesDir.getAbsolutePath();
    }

    /**
     * A single file becomes one entry under its own name; for a directory, each child goes in at
     * the top level, so a folder holding a.txt and sub with b.txt gives a.txt and a sub-prefixed
     * b.txt, without the folder's own name.
     */
    public static void zipFiles(String sourcePath, String zipPath) {
        ZipOutputStream zipOutputStream = null;
        try {
            File zipFile = new File(zipPath);
            File sourceFile = new File(sourcePath);
            // Opening the stream replaces any file already at zipPath.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            if (sourceFile.isFile()) {
                addToZip(zipOutputStream, sourceFile, "");
            } else {
                File[] files = sourceFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addToZip(zipOutputStream, files[i], "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also writes the archive's closing records, which are needed for
            // the zip to be read.
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pathPrefix is the entry path of file's parent inside the archive, growing by each directory
     * name plus a decoded separator on the way down.
     */
    private static void addToZip(ZipOutputStream zipOutputStream, File file, String pathPrefix) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String childPath = pathPrefix + file.getName() +
                            StringDecoder.decode("", "");
                    addToZip(zipOutputStream, files[i], childPath);
                }
            } else {
                // Copies in 4096-byte reads, writing only the count read each time so the last
                // partial buffer adds no stray bytes.
                byte[] bytes = new byte[4096];
                int length;
                fileInputStream = new FileInputStream(file);
                zipOutputStream.putNextEntry(new ZipEntry(pathPrefix + file.getName()));
                while ((length = fileInputStream.read(bytes)) != -1) {
                    zipOutputStream.write(bytes, 0, length);
                }
                zipOutputStream.closeEntry();
            }
        } catch (IOException e) {
            // Errors are caught per file, so the caller goes on to add the remaining files.
            e.printStackTrace();
        } finally {
            try {
                // The input stream is closed in every case, including after a read error.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
