package app.feedback;

import android.app.Activity;

import kotlin.Unit;

import callback.FeedbackListener;

import feedback.util.FeedbackDialogs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Entry point for the feedback dialog. Callers use the Companion instance; the outer class holds
 * no state of its own.
 */
public final class FeedbackHelper {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private static Unit provideDefault() {
            return Unit.INSTANCE;
        }

        /**
         * All three arguments must be non-null. The dialog gets an empty string as its third
         * argument, and its callback always returns Unit.INSTANCE.
         */
        public final void showFeedbackDialog(Activity context, String feedbackContent, FeedbackListener feedbackListener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(feedbackContent, "feedbackContent");
            Intrinsics.checkNotNullParameter(feedbackListener, "feedbackListener");
            // 16 is the default-argument mask for the omitted fifth parameter
            FeedbackDialogs.Companion.show(FeedbackDialogs.Companion, context, feedbackContent, "", feedbackListener, null, () -> provideDefault(), 16, null);
        }

        private Companion() {
        }
    }
}
