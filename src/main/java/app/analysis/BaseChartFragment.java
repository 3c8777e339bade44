/*
 * Shared base for chart screens that show one date range. Subclasses keep `startTime`/`endTime`.
 * `bindViews` reads the view mode from the arguments and asks the attached home fragment to build
 * a menu over the chart card. `shareImage` captures a view as a bitmap and shows it in a share
 * dialog titled with the formatted range. `setHomeFragment` must be called before `bindViews` for
 * the menu to be built. The home fragment is dropped in `onDestroyView`, after which
 * `getController` returns null.
 */
package app.analysis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import java.text.SimpleDateFormat;

import app.base.BaseFragment;
import app.share.ShareImageDialog;
import app.text.StringDecoder;
import app.util.DateNavigator;
import app.util.DateTimeUtils;
import app.util.ViewUtils;

import simple.babytracker.newbornfeeding.babycare.R;

public abstract class BaseChartFragment extends BaseFragment {
    /**
     * Range bounds as millisecond times, set by subclasses when the range changes;
     * `formatDateRange` formats both for the share title.
     */
    protected long startTime, endTime;

    public int viewMode = 0;
    private CardView cardView;
    private BabyHomeFragment chartListener;
    public static final String argKey = StringDecoder.decode("", "");
    private ShareImageDialog shareRequest;
    private View shareView;
    private String shareText;
    private SimpleDateFormat dateFormat;

    /**
     * Built on first use and reused afterwards, so the day-month format is looked up once per
     * fragment instance.
     */
    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null)
            dateFormat = DateTimeUtils.getDayMonthFormat(getContext());
        return dateFormat;
    }

    public abstract String getShareTitle(Context context);

    private String formatDateRange() {
        return getDateFormat().format(startTime) + StringDecoder.decode("", "") + getDateFormat().format(endTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chartListener = null;
    }

    public abstract void refreshData();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is acted on, and only when the first result is a grant; an empty
        // result array is ignored.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                shareImage(shareView, shareText); // Retry now that permission is granted
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindViews() {
        cardView = (CardView) findView(R.id.cd_chart_wrapper);

        // A null arguments bundle throws here; the catch keeps binding going and leaves `viewMode`
        // at its current value, 0 unless set earlier.
        try {
            viewMode = getArguments().getInt(argKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The menu is skipped when no home fragment is attached or the layout has no chart card.
        if (chartListener != null && cardView != null) {
            chartListener.createMenu(getActivity(), viewMode, cardView);
        }
    }

    public DateNavigator getController() {
        // Null before `setHomeFragment` and after `onDestroyView`, so every caller has to check
        // the result.
        return chartListener == null ? null : chartListener.getDatePanel();
    }

    public void setHomeFragment(BabyHomeFragment chartListener) {
        this.chartListener = chartListener;
    }

    protected void shareImage(View view, String message) {
        // Returns silently when there is no view or the capture fails; a null or empty message
        // becomes an empty subtitle.
        if (view == null) return;

        Bitmap bitmap = ViewUtils.captureViewBitmap(view);
        if (bitmap == null) return;


        shareRequest = new ShareImageDialog.Builder()
                .setTitle(formatDateRange())
                .setSubtitle(TextUtils.isEmpty(message) ? "" : message)
                .setBitmap(bitmap)
                .show(getContext());
    }

    public View findViewById(int id) {
        return findView(id);
    }
}
