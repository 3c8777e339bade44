/*
 * Debug menu tap action that opens a new OptionsDialog using the tapped view's context.
 */
package app.share;

import android.view.View;

import app.text.StringDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class ShowDialogAction  extends DebugMenu.ClickItemBase{

    ShowDialogAction() {
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));

        new OptionsDialog(view.getContext()).showDialog();
    }
}
