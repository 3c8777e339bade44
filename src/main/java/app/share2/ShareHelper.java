/*
 * Lets a host Activity take an image from the camera or the gallery and returns the result through
 * ShareListener. The picker dialogs, or a granted permission result, start a capture or pick
 * Intent under request code 2002 or 2001, and the host must forward onActivityResult and
 * onRequestPermissionsResult to this class. A successful result starts two worker threads. They
 * post a scaled Bitmap as message 101 and the image Uri as message 102 to the handler, which calls
 * the listener. The activity, the listener, the handler and the width and height saved by the show
 * methods are shared by all these paths, and release() clears them.
 */
package app.share2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.text.StringDecoder;

import com.zjlib.xsharelib.utils.XShareFileProvider;

import java.io.File;
import java.lang.ref.WeakReference;

import app.config.AppConfig;
import t7.PermissionDialog;
import t7.PickerDialog;

public class ShareHelper {
    /**
     * Cleared by release(). The instance methods that use it check it first and do nothing when it
     * is null.
     */
    private Activity activity;
    private ShareListener listener;
    /**
     * Target size for the decoded Bitmap. The show methods set it, and it is read only when a
     * result arrives, so the latest show call's values apply.
     */
    private int width;
    private int height;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs ShareHelper, and listener callbacks run there rather than on the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Message 101 carries the decoded Bitmap, with the rotate flag in arg1. A
                // non-Bitmap obj, including null from a failed decode, is dropped.
                if (msg.what == 101) {
                    if (msg.obj instanceof Bitmap) {
                        if (listener != null) {
                            listener.onBitmapReady((Bitmap) msg.obj, msg.arg1);
                        }
                    }
                }
                // Message 102 carries the captured or picked Uri. Any exception thrown by either
                // listener callback is swallowed below.
                if (msg.what == 102) {
                    if (msg.obj instanceof Uri) {
                        if (listener != null) {
                            listener.onUriReady((Uri) msg.obj);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * Passes the dismissal of a re-shown permission dialog on to listener.dismiss().
     * onRequestPermissionsResult uses it when a denied permission may still be asked for again.
     */
    private OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (listener != null) {
                listener.dismiss();
            }
        }
    };

    /**
     * With no listener, results and dialog events are dropped until showPicker supplies one.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public ShareHelper(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows PermissionDialog only when the permission is not granted yet and returns true in that
     * case; it returns false when the permission is already granted. A click either calls
     * AppUtils.openAppSettings, when openSettings is set, or requests the permission under
     * requestCode, and the answer comes back through the host's onRequestPermissionsResult.
     */
    public static boolean requestPermission(final Activity activity, final String permission, final int requestCode, final boolean openSettings, OnDismissListener listener) {
        int result = ContextCompat.checkSelfPermission(activity, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog permissionDialog = new PermissionDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openSettings) {
                        AppUtils.openAppSettings(v.getContext());
                    } else {
                        // activity is the captured parameter, not the field, so this only guards
                        // against a null passed by the caller.
                        if (activity == null) {
                            return;
                        }
                        try {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            permissionDialog.setOnDismissListener(listener);
            permissionDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Builds a FileProvider Uri for a file in the directory given by StorageUtils, with
     * AppConfig.dbName as the authority. launchCamera passes this Uri to the camera, and
     * onActivityResult rebuilds it the same way instead of reading the returned data.
     */
    private Uri createImageUri() {
        if (activity == null) {
            return null;
        }
        Context context = XShareFileProvider.l(activity);
        String path = StorageUtils.getStorageDir(context, true);
        File file = new File(path, StringDecoder.decode("", ""));
        return FileProvider.getUriForFile(context, AppConfig.dbName, file);
    }

    private void launchCamera() {
        if (activity == null) {
            return;
        }
        try {
            Intent takePictureIntent = new Intent(StringDecoder.decode("", ""));
            takePictureIntent.putExtra(StringDecoder.decode("", ""), createImageUri());
            // Lets the receiving camera app write into the FileProvider Uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.putExtra(StringDecoder.decode("", ""), 0);
            // Request code 2002 is how onActivityResult recognises a camera result.
            activity.startActivityForResult(takePictureIntent, 2002);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(StringDecoder.decode("", ""), exception.toString(), exception);
        }
    }

    private void pickImage() {
        if (activity == null) {
            return;
        }
        try {
            Intent pickPhoto = new Intent(StringDecoder.decode("", ""));
            pickPhoto.setType(StringDecoder.decode("", ""));
            // If no activity can handle the pick Intent, or if starting it throws, this falls back
            // to a chooser under the same request code, 2001.
            if (pickPhoto.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(pickPhoto, 2001);
            } else {
                launchChooser();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            launchChooser();
        }
    }

    private void launchChooser() {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setType(StringDecoder.decode("", ""));
            intent.addCategory(StringDecoder.decode("", ""));
            Intent pickIntent = Intent.createChooser(intent, null);
            // The result comes back under 2001 like a direct pick, so onActivityResult handles
            // both the same way.
            activity.startActivityForResult(pickIntent, 2001);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onPermissionGranted();
        }
    }

    /**
     * Decodes off the calling thread and posts the Bitmap as message 101. The thread holds only a
     * weak reference to the context, and it sends nothing if that context has been collected or
     * release() has nulled the handler. Any exception, including one from decoding, is swallowed
     * and no message is sent.
     */
    private void decodeBitmapAsync(Context context, final int width, final int height, final Uri uri, final int rotate) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = contextRef.get();
                    if (context != null && handler != null) {
                        Message message = Message.obtain();
                        message.what = 101;
                        message.arg1 = rotate;
                        message.obj = BitmapHelper.decodeScaledBitmap(context, width, height, uri, Bitmap.Config.ARGB_8888);
                        handler.sendMessage(message);
                    }
                } catch (Exception ignored) {

                }
            }
        }).start();
    }

    /**
     * Posts the Uri as message 102 from its own thread, with the same context and handler checks,
     * so its arrival order relative to the Bitmap message is not fixed.
     */
    private void notifyUriReady(Context context, final Uri uri) {
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = contextRef.get();
                    if (context != null && handler != null) {
                        Message message = Message.obtain();
                        message.what = 102;
                        message.obj = uri;
                        handler.sendMessage(message);
                    }
                } catch (Exception ignored) {

                }
            }
        }).start();
    }

    /**
     * Drops the activity and listener, removes pending handler messages and nulls the handler so
     * the worker threads skip posting. After this, onActivityResult and onRequestPermissionsResult
     * return false.
     */
    public void release() {
        this.activity = null;
        this.listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
    }

    /**
     * Returns true when a RESULT_OK arrives for 2001 or 2002, so the host can treat the result as
     * handled. A cancelled result, or any other code, returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return false;
        }
        if (requestCode != 2002
                && requestCode != 2001) {
            return false;
        }

        if (resultCode == activity.RESULT_OK) {
            Uri uri = null;
            // 0 for a camera photo, 1 for an image picked from the gallery
            int rotate = 0;
            if (requestCode == 2002) {
                uri = createImageUri();
                rotate = 0;
            } else if (requestCode == 2001) {
                // A gallery result without data is still reported as handled but delivers nothing.
                if (data == null) {
                    return true;
                }
                uri = data.getData();
                rotate = 1;
            }
            // Starts both worker threads with the saved width and height. A null Uri in the
            // gallery data sends nothing, yet true is still returned.
            if (uri != null) {
                decodeBitmapAsync(activity, width, height, uri, rotate);
                notifyUriReady(activity, uri);
            }
            return true;
        }

        return false;
    }

    /**
     * Handles request code 2003 and the picker codes 2001 and 2002, and checks only the first
     * grant result. For 2003, a grant only notifies the listener, and false is returned either
     * way.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
        if (activity == null) {
            return false;
        }

        if (requestCode == 2003) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    if (listener != null) {
                        listener.onPermissionGranted();
                    }
                }
            }
            return false;
        }

        if (requestCode != 2002
                && requestCode != 2001) {
            return false;
        }

        // An empty grantResults does nothing but is still reported as handled with true.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                switch (requestCode) {
                    case 2001:
                        pickImage();
                        break;
                    case 2002:
                        launchCamera();
                        break;
                }
            } else {
                // Permission denied
                boolean show = ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, permissions[0]);
                // shouldShowRequestPermissionRationale returns false, for example, after the user
                // chose not to be asked again, so openAppSettings is used. Otherwise the
                // permission dialog is shown again with the same code, and its dismissal reaches
                // listener.dismiss().
                if (!show) {
                    AppUtils.openAppSettings(activity);
                } else {
                    requestPermission(activity, permissions[0], requestCode, false, dismissListener);
                }
            }
        }

        return true;
    }

    /**
     * Saves the target size and shows a PickerDialog only while the activity is not destroyed,
     * keeping the current listener. Choosing the gallery or the camera closes the dialog and
     * starts the pick or capture, and the other dialog events go to the listener.
     */
    public void showPickerDialog(int width, int height, boolean enableCamera, boolean enableGallery) {
        if (activity != null && !activity.isDestroyed()) {
            this.width = width;
            this.height = height;
            new PickerDialog(activity, enableCamera, enableGallery, new PickerDialog.PickerListener() {
                @Override
                public void onCamera() {
                    // listener is read when the event fires, so a later showPicker or release()
                    // changes who receives it.
                    if (listener != null) {
                        listener.onCamera();
                    }
                }

                @Override
                public void onGallerySelected(PickerDialog dialog) {
                    if (dialog != null) {
                        dialog.close();
                    }
                    pickImage();
                }

                @Override
                public void onPermissionGranted() {
                    ShareHelper.this.notifyListener();
                }

                @Override
                public void onCameraSelected(PickerDialog dialog) {
                    if (dialog != null) {
                        dialog.close();
                    }
                    launchCamera();
                }

                @Override
                public void dismiss() {
                    if (listener != null) {
                        listener.dismiss();
                    }
                }

                @Override
                public void onGallery() {
                    if (listener != null) {
                        listener.onGallery();
                    }
                }
            }).show();
        }
    }

    /**
     * Works like showPickerDialog but first replaces the listener, which then also receives
     * results started from dialogs shown earlier.
     */
    public void showPicker(int width, int height, boolean enableCamera, boolean enableGallery, ShareListener listener) {
        if (activity != null && !activity.isDestroyed()) {
            this.width = width;
            this.height = height;
            this.listener = listener;
            new PickerDialog(activity, enableCamera, enableGallery, new PickerDialog.PickerListener() {
                @Override
                public void onCamera() {
                    if (ShareHelper.this.listener != null) {
                        ShareHelper.this.listener.onCamera();
                    }
                }

                @Override
                public void onGallerySelected(PickerDialog dialog) {
                    if (dialog != null) {
                        dialog.close();
                    }
                    ShareHelper.this.pickImage();
                }

                @Override
                public void onPermissionGranted() {
                    notifyListener();
                }

                @Override
                public void onCameraSelected(PickerDialog dialog) {
                    if (dialog != null) {
                        dialog.close();
                    }
                    launchCamera();
                }

                @Override
                public void dismiss() {
                    if (ShareHelper.this.listener != null) {
                        ShareHelper.this.listener.dismiss();
                    }
                }

                @Override
                public void onGallery() {
                    if (ShareHelper.this.listener != null) {
                        ShareHelper.this.listener.onGallery();
                    }
                }
            }).show();
        }
    }

    /**
     * onBitmapReady and onUriReady arrive through the handler. The other methods are called
     * directly from dialog and permission callbacks.
     */
    public interface ShareListener {
        void onCamera();

        void onUriReady(Uri uri);

        void onBitmapReady(Bitmap bitmap, int rotate);

        void onGallery();

        void dismiss();

        void onPermissionGranted();
    }
}
