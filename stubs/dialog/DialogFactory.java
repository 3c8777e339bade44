// Stand-in for the maker's dialog library (dialog.DialogFactory): its built-in "storage is low"
// dialog, which StartActivity shows when less than 10 MB are free. One message, one button; the
// button hands the click to the listener the caller set (StartActivity finishes there).
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import simple.babytracker.newbornfeeding.babycare.R;

public final class DialogFactory {

    private DialogFactory() {
    }

    public static final class DialogBuilder {
        private DialogInterface.OnClickListener listener;

        public DialogBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public void show(Activity activity) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.low_storage)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setCancelable(false)
                    .show();
        }
    }
}
