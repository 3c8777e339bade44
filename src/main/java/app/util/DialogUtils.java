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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class DialogUtils {

    /**
     * Creates the base dialog builder.
     */
    public static F0.f_2.d_2 createBaseDialogBuilder(Context context) {
        F0.f_2.d_2 builder = new F0.f_2.d_2(context)
                .o(2131099732)
                .k(2131099732)
                .e(0xDE1F1F1F)
                .t(0xFF1F1F1F);
        return builder;
    }

    public static F0.f_2.d_2 createPickerDialog(final Activity activity) {

        F0.f_2.d_2 builder = createBaseDialogBuilder(activity);
        builder.a(DialogInterface.BUTTON_POSITIVE);
        builder.g(2131886303, 0, false, new F0.f_2.f_3() {
            @Override
            public void a(F0.f_2 dialog, CharSequence input) {
                String msg = input.toString();
                FeedbackHelper.startFeedback(activity, msg);
            }
        });
        builder.i(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        builder.p(2131886311);
        builder.l(2131886796);
        builder.c(false);
        builder.s(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dialog instanceof F0.f_2) {
                    View view = ((F0.f_2) dialog).h();
                    if (view instanceof TextView) {
                        TextView inputView = (TextView) view;
                        inputView.setGravity(android.view.Gravity.TOP);
                        inputView.setMinLines(5);
                    }
                }
            }
        });
        return builder;
    }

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
            final androidx.appcompat.widget.N_2 popup = new androidx.appcompat.widget.N_2(context);
            final WeakReference<androidx.appcompat.widget.N_2> popupRef = new WeakReference<>(popup);
            popup.D(anchor);
            int contentWidth = measureMaxTextWidth(context, 2131558581, items);
            int anchorWidth = anchor.getWidth();
            if (contentWidth > anchorWidth) {
                popup.R(contentWidth);
                popup.f(anchorWidth - contentWidth);
            }
            popup.l(ScreenUtil.dpToPx(context, 8));
            popup.J(true);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 2131558581, items);
            popup.p(adapter);

            popup.L(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Context theContext = contextRef.get();
                    if (theContext != null) {
                        listener.onItemPicked(position);
                    }

                    androidx.appcompat.widget.N_2 thePopup = popupRef.get();
                    if (thePopup != null) {
                        thePopup.dismiss();
                    }
                }
            });
            Drawable drawable = ContextCompat.getDrawable(context, 2131231327);
            popup.a(drawable);
            popup.c();
            AbsListView list = popup.j();
            if (list != null) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }
            if (selectedIndex >= 0 && selectedIndex < items.length) {
                popup.Q(selectedIndex);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface ItemPickListener {
        void onItemPicked(int itemIndex);
    }
}
