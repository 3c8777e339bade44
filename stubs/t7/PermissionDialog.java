// Stand-in for the permission prompt of the maker's share library (com.zjlib xsharelib, not
// served): a plain dialog saying that a permission is needed, whose button hands the click to the
// caller's listener (which asks for the permission or opens the app settings) and closes.
package t7;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PermissionDialog extends Dialog {

    public PermissionDialog(Activity activity, final View.OnClickListener onAllow) {
        super(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setText("This needs a permission.");
        content.addView(message);
        TextView allow = new TextView(activity);
        allow.setPadding(0, padding, 0, 0);
        allow.setText("Allow");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onAllow != null) {
                    onAllow.onClick(v);
                }
            }
        });
        content.addView(allow);
        setContentView(content);
    }
}
