// Stand-in for Cloud Storage for Firebase's FirebaseStorage (firebase-storage is not served): the
// objects are files under the app's files folder, in "firebase-storage/<object path>", kept on the
// device. The application context is taken from the running app, as Firebase's init provider does.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Context context;
    final File root;

    private FirebaseStorage(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "firebase-storage");
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                instance = new FirebaseStorage(application);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No running application for FirebaseStorage", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
