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
        int i;
        // 低于 API 26 时使用深灰色
        if (Build.VERSION.SDK_INT < 26) {
            i = -12303292;
        } else {
            i = 0;
        }
        EdgeToEdge.enable(activity, SystemBarStyle.Companion.auto(0, 0), SystemBarStyle.Companion.light(0, i));
    }

    public static final void setLightStatusBars(Activity activity, boolean z) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        if (controller.isAppearanceLightStatusBars() != z) {
            controller.setAppearanceLightStatusBars(z);
        }
    }

    public static final void applyInsetsPadding(final View view, final int i, final boolean z) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (view2, insets) -> applyPaddingInsets(z, i, view, view2, insets));
        ViewCompat.requestApplyInsets(view);
    }

    public static final void applyInsetsListener(final View view, final int i, final boolean z, final Function2<? super View, ? super Insets, Unit> block) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (view2, insets) -> applyInsetsBlock(z, i, view, block, view2, insets));
        ViewCompat.requestApplyInsets(view);
    }

    public static void applyInsetsPadding$default(View view, int i, boolean z, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = defaultInsetTypes;
        }
        if ((i2 & 2) != 0) {
            z = true;
        }
        applyInsetsPadding(view, i, z);
    }

    private static final WindowInsetsCompat applyPaddingInsets(final boolean z, final int i, View view, View view2, final WindowInsetsCompat insets) {
        Insets typeInsets;
        if (z) {
            typeInsets = insets.getInsetsIgnoringVisibility(i);
        } else {
            typeInsets = insets.getInsets(i);
        }
        StringDecoder.decode("", "");
        String simpleName = view.getClass().getSimpleName();
        new StringBuilder().append("setRootViewFitSystemWindows:Activity Name: ").append(simpleName)
                .append(", insets: ").append(typeInsets);
        view2.setPadding(typeInsets.left, typeInsets.top, typeInsets.right, typeInsets.bottom);
        return insets;
    }

    private static final WindowInsetsCompat applyInsetsBlock(final boolean z, final int i, final View view, final Function2 block, final View view2, final WindowInsetsCompat insets) {
        Insets typeInsets;
        if (z) {
            typeInsets = insets.getInsetsIgnoringVisibility(i);
        } else {
            typeInsets = insets.getInsets(i);
        }
        StringDecoder.decode("", "");
        String simpleName = view.getClass().getSimpleName();
        new StringBuilder().append("setRootViewFitSystemWindows:Activity Name: ").append(simpleName)
                .append(", insets: ").append(typeInsets);
        block.invoke(view2, typeInsets);
        return insets;
    }

    public static final void applyInsetsToContent(Activity activity, final int i, final boolean z) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }
        View view = viewGroup.getChildAt(0);
        if (view == null) {
            return;
        }
        applyInsetsPadding(view, i, z);
    }

    public static final void applyInsetsToFragment(Fragment fragment, final int i, final boolean z) {
        final View root = fragment.getView();
        if (root == null) {
            return;
        }
        applyInsetsPadding(root, i, z);
    }

    public static void applyInsetsToContentDefaults(Activity activity, int i, boolean z, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = defaultInsetTypes;
        }
        if ((i2 & 2) != 0) {
            z = true;
        }
        applyInsetsToContent(activity, i, z);
    }

    public static void applyInsets(Fragment fragment, int i, boolean z, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = defaultInsetTypes;
        }
        if ((i2 & 2) != 0) {
            z = true;
        }
        applyInsetsToFragment(fragment, i, z);
    }

    public static final int systemBarTypes = WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.captionBar();
    public static final int captionBarTypes = WindowInsetsCompat.Type.navigationBars();
    public static final int defaultInsetTypes = WindowInsetsCompat.Type.systemBars();
}
