/*
 * Chart screen for feeding records. initData reads a start time, an end time and a serializable
 * record list from the launching Intent and hands all three to FeedTimeLineAnalysisChart. It also
 * paints four legend dots with fixed solid colours. The back key and the back icon both end the
 * screen through finishWithTransition, which pairs finish with a slide-out-to-bottom animation.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.text.StringDecoder;
import app.util.DrawableUtils;

import java.util.ArrayList;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.analysis.FeedTimeLineAnalysisChart;

public class FeedTimeLineChartActivity extends BaseActivity {

    private static final String EXTRA_START_TIME = StringDecoder.decode("", "");
    private static final String EXTRA_END_TIME = StringDecoder.decode("", "");
    private static final String EXTRA_RECORDS = StringDecoder.decode("", "");
    private ImageView backButton;

    private ImageView dotTwo;
    private ImageView dotThree;
    private ImageView dotFour;
    private ImageView dotOne;
    private FeedTimeLineAnalysisChart analysisChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithTransition();
            // Returning true consumes the back key, so only the animated close runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.ivBack);
        analysisChart = findViewById(R.id.analysis_chart);
        dotTwo = findViewById(R.id.dotTwo);
        dotThree = findViewById(R.id.dotThree);
        dotFour = findViewById(R.id.dotFour);
        dotOne = findViewById(R.id.dotOne);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_feed_chart;
    }

    public String getTitleText() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initData() {

        // Each dot gets an opaque ARGB colour (alpha byte FF) as a solid drawable from
        // DrawableUtils.
        dotOne.setBackground(DrawableUtils.createSolidDrawable(0xFFF6D61C));
        dotTwo.setBackground(DrawableUtils.createSolidDrawable(0xFF8CC1FF));
        dotThree.setBackground(DrawableUtils.createSolidDrawable(0xFFBAF57F));
        dotFour.setBackground(DrawableUtils.createSolidDrawable(0xFFFFB2DC));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFromBack(FeedTimeLineChartActivity.this);
            }
        });

        // Missing extras fall back to 0 for both times and to null for the list, and these values
        // reach the chart unchanged.
        long start = getIntent().getLongExtra(EXTRA_START_TIME, 0);
        long end = getIntent().getLongExtra(EXTRA_END_TIME, 0);
        ArrayList list = (ArrayList) getIntent().getSerializableExtra(EXTRA_RECORDS);

        analysisChart.setData(start, end, list);
    }

    @Override
    public void setupStatusBar() {

    }

    private void finishWithTransition() {
        finish();
        // Called right after finish(): hold applies to the screen underneath and slide_out_bottom
        // to this one as it leaves.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }

    /**
     * Static bridge that lets the anonymous click listener reach the private close method.
     */
    static void closeFromBack(FeedTimeLineChartActivity act) {
        act.finishWithTransition();
    }
}
