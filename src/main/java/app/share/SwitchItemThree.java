/*
 * Switch entry for the debug menu: the switch shows NotificationHelper.isAccountEnabled for the
 * view's context, and each user toggle stores the new value with setAccountEnabled.
 */
package app.share;

import android.view.View;

import app.text.StringDecoder;
import app.util.NotificationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchItemThree  extends DebugMenu.SwitchItemBase {
    SwitchItemThree() {
    }

    @Override
    public boolean isToggled(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        // Read on every bind, so the switch always shows the stored value.
        return NotificationHelper.isAccountEnabled(view.getContext());
    }

    @Override
    public void onToggle(View view, boolean checked) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        NotificationHelper.setAccountEnabled(view.getContext(), checked);
    }
}
