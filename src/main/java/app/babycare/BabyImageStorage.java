/*
 * Builds Firebase Storage references for a user's images from decoded path segments, the owner
 * uid, the image folder and a file name, and uses them to delete, look up or upload an image. All
 * three methods join the path pieces in the same order, so the file id that uploadImage hands to
 * UploadCallback.onUploaded is the name that getImageReference and deleteImage expect later.
 * Uploads take either a local file path or an in-memory bitmap and report the outcome only through
 * the callback; deletion reports only to the log.
 */
package app.babycare;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.text.StringDecoder;
import app.util.Logger;
import app.util.NetworkChecker;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class BabyImageStorage {

    private static final String storageRoot = StringDecoder.decode("", "");
    private static final String imageFolder = StringDecoder.decode("", "");

    /** Delete a shared image from Firebase Storage. */
    public static void deleteImage(Context context, String ownerUid, String fileName) {
        // Deletion is fire-and-forget: a null context, an empty uid or file name, or no network
        // makes it return silently, and success or failure after that is only logged, never
        // reported to the caller.
        if (context == null || TextUtils.isEmpty(ownerUid) || TextUtils.isEmpty(fileName))
            return;
        if (!NetworkChecker.isAvailable(context))
            return;

        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // The path here is built exactly as in uploadImage, so the id passed to onUploaded can be
        // used as fileName to remove the same object.
        storageRef.child(StringDecoder.decode("", "") + ownerUid + StringDecoder.decode("", "") + imageFolder + StringDecoder.decode("", "") + fileName)
                .delete()
                .addOnSuccessListener(aVoid -> Logger.logDebug(StringDecoder.decode("", "")))
                .addOnFailureListener(e -> Logger.logException(StringDecoder.decode("", ""), e));
    }

    /** Get a Firebase Storage reference for an image. */
    public static StorageReference getImageReference(String ownerUid, String fileName) {
        return FirebaseStorage.getInstance().getReference()
                .child(StringDecoder.decode("", "") + ownerUid + StringDecoder.decode("", "") + imageFolder + StringDecoder.decode("", "") + fileName);
    }

    /**
     * Upload an image file or bitmap to Firebase Storage.
     * Returns the UploadTask, or null when the input is invalid or there is no network.
     */
    public static UploadTask
    uploadImage(Context context, String ownerUid, String filePath, Bitmap bitmap, UploadCallback uploadCallback) {
        UploadCallback callback = uploadCallback;
        // Each early exit calls onFailure before returning null, so a caller that relies only on
        // the callback still hears about invalid input or a missing network.
        if (TextUtils.isEmpty(ownerUid)) {
            if (callback != null) callback.onFailure(new Exception(StringDecoder.decode("", "")));
            return null;
        }
        if (TextUtils.isEmpty(filePath) && bitmap == null) {
            if (callback != null) callback.onFailure(new Exception(StringDecoder.decode("", "")));
            return null;
        }
        if (!NetworkChecker.isAvailable(context)) {
            if (callback != null) callback.onFailure(new Exception(StringDecoder.decode("", "")));
            return null;
        }

        StorageReference storage = FirebaseStorage.getInstance().getReference();
        // A fresh random UUID names each upload, so repeated uploads of the same picture create
        // separate objects instead of overwriting one another.
        String fileId = UUID.randomUUID().toString();
        StorageReference ref = storage.child(StringDecoder.decode("", "") + ownerUid + StringDecoder.decode("", "") + imageFolder + StringDecoder.decode("", "") + fileId);

        final UploadTask uploadTask;
        // When both a file path and a bitmap are given, the file path wins and the bitmap is
        // ignored.
        if (!TextUtils.isEmpty(filePath)) {
            uploadTask = ref.putFile(Uri.fromFile(new File(filePath)));
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is encoded as JPEG at quality 100 in memory; JPEG has no alpha channel,
            // so transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            uploadTask = ref.putBytes(baos.toByteArray());
        }
        uploadTask.addOnFailureListener(e -> {
            if (callback != null) callback.onFailure(e);
        }).addOnSuccessListener(taskSnapshot -> {
            // The callback receives the generated file id, not a download URL; callers must
            // resolve it through getImageReference.
            if (callback != null) callback.onUploaded(fileId);
        });
        return uploadTask;
    }

    /** Callback for the upload result. */
    public interface UploadCallback {
        /**
         * Although the parameter is named icon, it receives the UUID file id chosen by
         * uploadImage.
         */
        void onUploaded(String icon);

        void onFailure(Exception e);
    }
}
