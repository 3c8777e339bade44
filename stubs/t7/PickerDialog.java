// Stand-in for the image picker dialog of the maker's share library (com.zjlib xsharelib, not
// served): a plain list dialog offering to take a photo or choose one from the gallery and, when
// the caller asks for them (an image is already set), to save that image or remove it. Each row
// hands the choice to the PickerListener; closing the dialog calls its dismiss().
package t7;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PickerDialog extends Dialog {

    public interface PickerListener {
        void onCamera();

        void onGallerySelected(PickerDialog dialog);

        void onPermissionGranted();

        void onCameraSelected(PickerDialog dialog);

        void dismiss();

        void onGallery();
    }

    private final PickerListener listener;

    public PickerDialog(Activity activity, boolean showSave, boolean showRemove, PickerListener listener) {
        super(activity);
        this.listener = listener;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        addRow(list, "Take a photo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialog.this.listener.onCamera();
                PickerDialog.this.listener.onCameraSelected(PickerDialog.this);
            }
        });
        addRow(list, "Choose from gallery", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialog.this.listener.onGallerySelected(PickerDialog.this);
            }
        });
        if (showSave) {
            addRow(list, "Save to gallery", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    PickerDialog.this.listener.onPermissionGranted();
                }
            });
        }
        if (showRemove) {
            addRow(list, "Remove photo", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    PickerDialog.this.listener.onGallery();
                }
            });
        }
        setContentView(list);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PickerDialog.this.listener.dismiss();
            }
        });
    }

    private void addRow(LinearLayout list, String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(text);
        row.setOnClickListener(onClick);
        list.addView(row);
    }

    public void close() {
        dismiss();
    }
}
