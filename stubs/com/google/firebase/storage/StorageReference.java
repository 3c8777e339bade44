// Stand-in for Cloud Storage for Firebase's StorageReference (firebase-storage is not served): an
// object path of the local store (see FirebaseStorage); uploads write its file, reads give it back.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files are read and written on the caller's thread, and failures are plain IO exceptions, not
 * Firebase's StorageException with its error codes.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString);
    }

    public String getPath() {
        return path;
    }

    File file() {
        return new File(storage.root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    /**
     * The whole content is read into memory before the task exists, where Firebase streams it from
     * the Uri in the background.
     */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = storage.context.getContentResolver().openInputStream(uri)) {
            return new UploadTask(this, readAll(in));
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("The maximum allowed buffer size was exceeded."));
        }
        try (InputStream in = new FileInputStream(file)) {
            return Tasks.forResult(readAll(in));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        if (!file.delete()) {
            return Tasks.forException(new IOException("Could not delete " + path));
        }
        return Tasks.forResult(null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
