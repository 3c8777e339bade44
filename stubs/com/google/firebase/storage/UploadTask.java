// Stand-in for Cloud Storage for Firebase's UploadTask (firebase-storage is not served): the upload
// to the local store (see FirebaseStorage) writes the object's file when the task is made, so the
// task is complete when it is returned and cancel() then has nothing left to stop.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Unlike Firebase's UploadTask, this extends Task directly, so calls it does not override, such as
 * addOnCompleteListener or continueWith, reach Task's defaults, which throw
 * UnsupportedOperationException, and there is no progress, pause or resume.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }

    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>(cancellation.getToken());
    private final Task<TaskSnapshot> task = source.getTask();

    /**
     * The file is written on the caller's thread during construction, and a write failure fails
     * the task with the IOException itself rather than a StorageException.
     */
    UploadTask(StorageReference reference, byte[] bytes) {
        File file = reference.file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            source.trySetResult(new TaskSnapshot(reference));
        } catch (IOException e) {
            source.trySetException(e);
        }
    }

    UploadTask(Exception failure) {
        source.trySetException(failure);
    }

    /** Cancels the upload if it is still running; false when it has already ended. */
    public boolean cancel() {
        if (task.isComplete()) {
            return false;
        }
        cancellation.cancel();
        return true;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return task.addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return task.addOnFailureListener(activity, listener);
    }
}
