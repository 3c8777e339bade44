/*
 * Static helpers build two unrelated pieces of UI. One is a feedback dialog: an EditText whose
 * typed text goes to FeedbackHelper.startFeedback when OK is pressed. The other is an anchored
 * dropdown ListPopupWindow. measureMaxTextWidth sizes that dropdown, and the tapped index is sent
 * back through ItemPickListener. No state is kept between calls.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import simple.babytracker.newbornfeeding.babycare.R;

public class DialogUtils {

    /**
     * Creates the base dialog builder.
     */
    public static AlertDialog.Builder createBaseDialogBuilder(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder;
    }

    /**
     * Back presses and outside taps do not close this dialog, so OK is the only way out, and the
     * text is read at the moment OK is clicked.
     */
    public static AlertDialog createPickerDialog(final Activity activity) {

        AlertDialog.Builder builder = createBaseDialogBuilder(activity);
        final EditText input = new EditText(activity);
        input.setHint(R.string.feedback_hint);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String msg = input.getText().toString();
                FeedbackHelper.startFeedback(activity, msg);
            }
        });
        input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        builder.setTitle(R.string.feedback_title);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The shown dialog is always the AlertDialog created above, and input is an
                // EditText and so a TextView. Both checks therefore pass: the box gets top-aligned
                // text and a minimum height of five lines.
                if (dialog instanceof AlertDialog) {
                    View view = input;
                    if (view instanceof TextView) {
                        TextView inputView = (TextView) view;
                        inputView.setGravity(android.view.Gravity.TOP);
                        inputView.setMinLines(5);
                    }
                }
            }
        });
        return alertDialog;
    }

    /**
     * Measures with the paint of the inflated row layout so the font matches the real rows, then
     * adds 32dp. The layout's root must be a TextView or the cast throws. Example: longest item
     * 150px at density 2 gives 150 + 64 = 214. With no items the result is only the 32dp.
     */
    private static int measureMaxTextWidth(Context context, int layoutResId, String[] items) {
        TextView measureView = (TextView) LayoutInflater.from(context).inflate(layoutResId, null);
        Paint paint = measureView.getPaint();
        float maxWidth = 0;
        for (String s : items) {
            float w = paint.measureText(s);
            if (w > maxWidth) maxWidth = w;
        }
        int iconWidth = (int) ScreenUtil.dpToPx(measureView.getContext(), 32);
        return (int) (maxWidth + iconWidth);
    }

    public static void showDropdownList(final Context context, View anchor, String[] items, int selectedIndex, final ItemPickListener listener) {

        try {
            final WeakReference<Context> contextRef = new WeakReference<>(context);
            final ListPopupWindow popup = new ListPopupWindow(context);
            final WeakReference<ListPopupWindow> popupRef = new WeakReference<>(popup);
            popup.setAnchorView(anchor);
            int contentWidth = measureMaxTextWidth(context, R.layout.item_popup_text, items);
            int anchorWidth = anchor.getWidth();
            // A list wider than the anchor is shifted left by the difference so its right edge
            // lines up with the anchor's. Example: anchor 200, content 260 gives offset -60.
            // Otherwise the popup keeps its default width.
            if (contentWidth > anchorWidth) {
                popup.setContentWidth(contentWidth);
                popup.setHorizontalOffset(anchorWidth - contentWidth);
            }
            popup.setVerticalOffset(ScreenUtil.dpToPx(context, 8));
            popup.setModal(true);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_popup_text, items);
            popup.setAdapter(adapter);

            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The listener is called only while the context has not been collected, but
                    // the popup is dismissed after any tap.
                    Context theContext = contextRef.get();
                    if (theContext != null) {
                        listener.onItemPicked(position);
                    }

                    ListPopupWindow thePopup = popupRef.get();
                    if (thePopup != null) {
                        thePopup.dismiss();
                    }
                }
            });
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_popup_menu);
            popup.setBackgroundDrawable(drawable);
            popup.show();
            // The list view exists only after show(), so choice mode and selection are set
            // afterwards.
            AbsListView list = popup.getListView();
            if (list != null) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }
            // An out-of-range index such as -1 leaves nothing selected.
            if (selectedIndex >= 0 && selectedIndex < items.length) {
                popup.setSelection(selectedIndex);
            }

        } catch (Exception ex) {
            // Any failure is printed and swallowed, so the popup may not appear and the listener
            // is never called.
            ex.printStackTrace();
        }
    }

    /**
     * Receives the zero-based position of the tapped entry in the items array.
     */
    public interface ItemPickListener {
        void onItemPicked(int itemIndex);
    }
}
