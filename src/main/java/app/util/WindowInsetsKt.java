/*
 * Edge-to-edge helpers that enable edge-to-edge with fixed system bar styles and switch status bar
 * icon appearance. They also install window-insets listeners that either pad a view by chosen
 * inset types or pass those insets to a callback. The methods taking defaultsMask fill in defaults
 * before delegating: bit 1 swaps typeMask for defaultInsetTypes, bit 2 forces ignoreVisibility to
 * true, and marker is ignored. Every listener returns the insets unconsumed, so child views still
 * receive them.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import app.text.StringDecoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WindowInsetsKt {
    public static final void enableEdgeToEdge(AppCompatActivity activity) {
        int darkScrim;
        // 低于 API 26 时使用深灰色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            darkScrim = -12303292;
        } else {
            darkScrim = 0;
        }
        // The status bar style adapts to the theme with transparent scrims, while the navigation
        // bar uses the light style with darkScrim.
        EdgeToEdge.enable(activity, SystemBarStyle.Companion.auto(0, 0), SystemBarStyle.Companion.light(0, darkScrim));
    }

    public static final void setLightStatusBars(Activity activity, boolean light) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // Writes only when the current appearance differs.
        if (controller.isAppearanceLightStatusBars() != light) {
            controller.setAppearanceLightStatusBars(light);
        }
    }

    public static final void applyInsetsPadding(final View view, final int typeMask, final boolean ignoreVisibility) {
        if (view == null) {
            return;
        }
        // Replaces any listener already on the view. requestApplyInsets triggers a dispatch, so
        // padding is applied now rather than at the next insets change.
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> applyPaddingInsets(ignoreVisibility, typeMask, view, target, insets));
        ViewCompat.requestApplyInsets(view);
    }

    public static final void applyInsetsListener(final View view, final int typeMask, final boolean ignoreVisibility, final Function2<? super View, ? super Insets, Unit> block) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> applyInsetsBlock(ignoreVisibility, typeMask, view, block, target, insets));
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * For example, defaultsMask 3 gives systemBars insets with visibility ignored, while
     * defaultsMask 0 keeps both arguments as passed.
     */
    public static void applyInsetsPadding$default(View view, int typeMask, boolean ignoreVisibility, int defaultsMask, Object marker) {
        if ((defaultsMask & 1) != 0) {
            typeMask = defaultInsetTypes;
        }
        if ((defaultsMask & 2) != 0) {
            ignoreVisibility = true;
        }
        applyInsetsPadding(view, typeMask, ignoreVisibility);
    }

    private static final WindowInsetsCompat applyPaddingInsets(final boolean ignoreVisibility, final int typeMask, View view, View target, final WindowInsetsCompat insets) {
        Insets typeInsets;
        // Ignoring visibility keeps space reserved for bars even while they are hidden.
        if (ignoreVisibility) {
            typeInsets = insets.getInsetsIgnoringVisibility(typeMask);
        } else {
            typeInsets = insets.getInsets(typeMask);
        }
        StringDecoder.decode("", "");
        String simpleName = view.getClass().getSimpleName();
        new StringBuilder().append("setRootViewFitSystemWindows:Activity Name: ").append(simpleName)
                .append(", insets: ").append(typeInsets);
        // Sets absolute padding, discarding whatever padding the layout declared, so repeated
        // dispatches do not accumulate.
        target.setPadding(typeInsets.left, typeInsets.top, typeInsets.right, typeInsets.bottom);
        return insets;
    }

    private static final WindowInsetsCompat applyInsetsBlock(final boolean ignoreVisibility, final int typeMask, final View view, final Function2 block, final View target, final WindowInsetsCompat insets) {
        Insets typeInsets;
        if (ignoreVisibility) {
            typeInsets = insets.getInsetsIgnoringVisibility(typeMask);
        } else {
            typeInsets = insets.getInsets(typeMask);
        }
        StringDecoder.decode("", "");
        String simpleName = view.getClass().getSimpleName();
        new StringBuilder().append("setRootViewFitSystemWindows:Activity Name: ").append(simpleName)
                .append(", insets: ").append(typeInsets);
        // The callback receives the chosen Insets and decides what to do with them; nothing is
        // applied to the view here.
        block.invoke(target, typeInsets);
        return insets;
    }

    public static final void applyInsetsToContent(Activity activity, final int typeMask, final boolean ignoreVisibility) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }
        // The first child of the content frame is the layout set with setContentView. If there is
        // none, nothing is installed.
        View view = viewGroup.getChildAt(0);
        if (view == null) {
            return;
        }
        applyInsetsPadding(view, typeMask, ignoreVisibility);
    }

    public static final void applyInsetsToFragment(Fragment fragment, final int typeMask, final boolean ignoreVisibility) {
        // getView is null before the fragment's view exists or after it is destroyed, and in that
        // case this is a no-op.
        final View root = fragment.getView();
        if (root == null) {
            return;
        }
        applyInsetsPadding(root, typeMask, ignoreVisibility);
    }

    public static void applyInsetsToContentDefaults(Activity activity, int typeMask, boolean ignoreVisibility, int defaultsMask, Object marker) {
        if ((defaultsMask & 1) != 0) {
            typeMask = defaultInsetTypes;
        }
        if ((defaultsMask & 2) != 0) {
            ignoreVisibility = true;
        }
        applyInsetsToContent(activity, typeMask, ignoreVisibility);
    }

    public static void applyInsets(Fragment fragment, int typeMask, boolean ignoreVisibility, int defaultsMask, Object marker) {
        if ((defaultsMask & 1) != 0) {
            typeMask = defaultInsetTypes;
        }
        if ((defaultsMask & 2) != 0) {
            ignoreVisibility = true;
        }
        applyInsetsToFragment(fragment, typeMask, ignoreVisibility);
    }

    /**
     * Status bars combined with the caption bar.
     */
    public static final int systemBarTypes = WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.captionBar();
    /**
     * Navigation bars only.
     */
    public static final int captionBarTypes = WindowInsetsCompat.Type.navigationBars();
    public static final int defaultInsetTypes = WindowInsetsCompat.Type.systemBars();
}
