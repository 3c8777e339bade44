/*
 * Debug menu tap action that opens DebugAdShowPageActivity from the activity passed in at
 * construction; the tapped view is used only for a null check.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.text.StringDecoder;

import kotlin.jvm.internal.Intrinsics;

import simple.babytracker.newbornfeeding.babycare.activity.DebugAdShowPageActivity;

public final class OpenAdShowPageAction  extends DebugMenu.ClickItemBase {
    private final Activity activity;
    OpenAdShowPageAction(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, StringDecoder.decode("", ""));

        // Started from the stored activity, not from the view's context.
        Intent intent = new Intent(activity, DebugAdShowPageActivity.class);
        activity.startActivity(intent);
    }
}
