/*
 * Switch entry for the debug menu: the switch state comes from NotificationHelper.isDeviceEnabled,
 * and each user toggle is written through saveSessionFlag, both using the view's context.
 */
package app.share;

import android.view.View;

import app.text.StringDecoder;
import app.util.NotificationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchItemTwo extends DebugMenu.SwitchItemBase {
    SwitchItemTwo() {
    }

    @Override
    public boolean isToggled(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        // Read on every bind, so the switch always shows the stored value.
        return NotificationHelper.isDeviceEnabled(view.getContext());
    }

    @Override
    public void onToggle(View view, boolean checked) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        NotificationHelper.saveSessionFlag(view.getContext(), checked);
    }
}
