package ui.sheet

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import systembars.BarStyles
import systembars.WindowBarUtils
import theme.SheetAttrs
import theme.SheetMode

/**
 * mode is passed to BottomSheetDialog as its theme id. It is also matched against SheetMode values
 * to pick the bar styling.
 */
open class BaseBottomSheetDialog(context: Context, private val mode: Int) :
    BottomSheetDialog(context, mode) {
    private var insetsView: View? = null

    /**
     * Returns the view to which insets should be applied
     * @return The view to which insets should be applied, or null to use the sheet's content view
     */
    protected open val insetsTargetView: View?
        get() = null

    /**
     * Called to initialize the content view
     */
    protected open fun initContent() {}

    /**
     * Initializes the content once the dialog is created
     */
    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize content
        initContent()
    }

    /**
     * Displays the dialog and applies appropriate styling and insets
     */
    override fun show() {
        try {
            // super.show() must run first, because the design_bottom_sheet view and the window
            // decor exist only after the dialog is created. Errors are swallowed, so show() never
            // throws.
            super.show()
            prepareBottomSheet()
            // Handle window insets and styling
            if (edgeToEdgeEnabled) applyLightStatusBars()
        } catch (e: Error) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies status bar and navigation bar styles based on theme
     */
    private fun applyLightStatusBars() {
        val win = window ?: return
        try {
            // A window can exist while the dialog is not showing.
            if (!isShowing) return

            val targetRes = win.decorView.resources
            // DARK forces the light-bar flag and DEFAULT forces it off. Any other mode follows the
            // system night setting.
            val shouldShowLightBars = when (mode) {
                SheetMode.DARK -> true
                SheetMode.DEFAULT -> false
                else ->
                    (targetRes.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            }

            // The themed color is read only for light bars. Color.DKGRAY is the fallback when the
            // attribute is unset.
            val statusBarColor = if (shouldShowLightBars) {
                val a = win.context.obtainStyledAttributes(intArrayOf(SheetAttrs.COLOR))
                val color = a.getColor(0, Color.DKGRAY)
                a.recycle()
                color
            } else {
                Color.DKGRAY
            }

            WindowBarUtils.apply(
                win,
                BarStyles.create(Color.TRANSPARENT, Color.TRANSPARENT) { shouldShowLightBars },
                BarStyles.create(Color.TRANSPARENT, statusBarColor) { shouldShowLightBars },
            )

            val bottomSheet: FrameLayout? = findViewById(R.id.design_bottom_sheet)
            val rootLayout: View? = bottomSheet?.getChildAt(0)

            if (rootLayout != null) {
                applyInsetsListener(rootLayout)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets up window insets listener for handling system bars insets
     * @param view The view to which insets should be applied
     */
    private fun applyInsetsListener(view: View) {
        insetsView = insetsTargetView ?: view
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            onApplyWindowInsets(v, insets)
        }

        // Forces an immediate dispatch. Otherwise the listener would wait for the next insets
        // change.
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * Handles window insets by applying system bars padding and margins
     * @param view The view receiving the insets
     * @param insets The window insets to apply
     * @return The same window insets
     */
    private fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Display cutout is included, so a side notch also widens the horizontal margins.
        val systemBars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        applySystemBarInsets(view, systemBars)

        // Insets are returned unconsumed, so descendants still receive them.
        return insets
    }

    /**
     * Applies system bar insets to the view
     * @param view The view to apply insets to
     * @param systemBars The system bar insets
     */
    protected open fun applySystemBarInsets(view: View, systemBars: Insets) {
        // Apply bottom padding to ensure content isn't hidden behind navigation bar
        val targetView: View = insetsTargetView ?: view

        // Bottom padding is replaced, not added, so repeated dispatches do not accumulate. Any
        // bottom padding from the layout is lost.
        targetView.setPadding(
            targetView.paddingLeft,
            targetView.paddingTop,
            targetView.paddingRight,
            systemBars.bottom
        )

        // Apply horizontal margins to prevent content from being cut off by side insets

        val layoutParams = targetView.layoutParams as MarginLayoutParams
        // Assumes the parent supplies MarginLayoutParams. Otherwise the cast throws, and callbacks
        // after the first dispatch are outside the show() try block.
        layoutParams.leftMargin = systemBars.left
        layoutParams.rightMargin = systemBars.right
        targetView.layoutParams = layoutParams
    }

    /**
     * Prepares the bottom sheet with proper behavior and layout parameters
     */
    private fun prepareBottomSheet() {
        val bottomSheet: FrameLayout? = findViewById(R.id.design_bottom_sheet)

        bottomSheet?.let { sheet ->
            createBottomSheetBehavior(sheet)
        }
    }

    /**
     * Creates and configures the bottom sheet behavior
     * @param bottomSheet The bottom sheet layout
     */
    protected open fun createBottomSheetBehavior(bottomSheet: FrameLayout): BottomSheetBehavior<FrameLayout?> {
        // Full height is applied before BottomSheetBehavior.from reads the layout.
        if (isFullHeight) {
            val layoutParams = bottomSheet.layoutParams as MarginLayoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.layoutParams = layoutParams
        }

        val bottomSheetBehavior = BottomSheetBehavior.from<FrameLayout?>(bottomSheet)
        // With skipCollapsed set, the sheet opens fully, and dragging down dismisses it instead of
        // stopping at peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetBehavior.setSkipCollapsed(true)

        return bottomSheetBehavior
    }

    override fun dismiss() {
        try {
            val view = insetsView
            if (view != null) {
                ViewCompat.setOnApplyWindowInsetsListener(view, null)
                insetsView = null
            }

            // Any exception, including one from super.dismiss(), is swallowed.
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected open val isFullHeight: Boolean
        /**
         * Checks if the bottom sheet should take full height
         * @return true if full height is required, false otherwise
         */
        get() = true
}
