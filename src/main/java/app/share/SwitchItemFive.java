/*
 * Switch entry for the debug menu: the switch shows NotificationHelper.isGuideShown for the view's
 * context, and each user toggle writes the new value with setGuideShown.
 */
package app.share;

import android.view.View;

import app.text.StringDecoder;
import app.util.NotificationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchItemFive extends DebugMenu.SwitchItemBase {

    SwitchItemFive() {
    }

    @Override
    public boolean isToggled(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        // Read on every bind, so the switch always shows the stored value.
        return NotificationHelper.isGuideShown(view.getContext());
    }

    @Override
    public void onToggle(View view, boolean checked) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));
        NotificationHelper.setGuideShown(view.getContext(), checked);
    }
}
