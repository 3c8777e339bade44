/*
 * Draws two per-day charts of diaper events for the range chosen in the home fragment's date
 * panel: one of exchanged diapers by kind, one of poop colours. Each range change removes the
 * previous query registration and cancels pending chart work. It then registers a new query for
 * event types 1, 4, 5 and 21. Every result is turned into both data sets on a background executor
 * and posted back through the handler to update the charts. The range listener and query
 * registration are released in `onDestroyView`.
 */
package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.BabyRepository.EventRangeCallback;
import app.text.StringDecoder;
import app.util.BackgroundExecutor;
import app.util.DateNavigator.RangeListener;
import app.util.DrawableUtils;
import app.util.WeekDays;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.analysis.DiaperAndPoopAnalysisChart;
import simple.babytracker.newbornfeeding.babycare.view.analysis.DiaperAndPoopAnalysisChart.DiaperEntry;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;

public class DiaperAndPoopFragment extends BaseChartFragment {
    private TextView titleText, peeLabel, poopLabel;
    private ImageView peeIcon, poopIcon;
    private View peeShareButton, poopShareButton, emptyView;

    private DiaperAndPoopAnalysisChart peeChart, poopChart;

    /**
     * Kept so `onDestroyView` can remove this same instance from the date panel.
     */
    private RangeListener dateRangeListener;

    /**
     * Bound to the looper of the thread that builds the fragment; chart updates are posted through
     * it so they run there.
     */
    private Handler handler = new Handler();
    /**
     * Registration of the query for the current range; replaced on each range change and removed
     * on view destruction.
     */
    private ListenerRegistration listenerRegistration;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_diaper_poop;
    }

    @Override
    public String getShareTitle(Context context) {
        return context.getString(R.string.diaper);
    }

    @Override
    public void refreshData() {
    }

    public String getSubtitle() {
        return StringDecoder.decode("", "");
    }

    // Diaper events take the event type that matches their diaper kind
    private int mapEventType(PeePoopBabyEventVo vo) {
        // Only type 21 is remapped: diaper kind 7002 becomes 5, 7000 becomes 4, 7001 becomes 1.
        // Any other kind, or any other event type, keeps its own type, so type 21 with kind 7003
        // stays 21.
        int visualEventType = vo.eventType;
        if (vo.eventType == 21) {
            if (vo.diaperTypeId == 7002) visualEventType = 5;
            else if (vo.diaperTypeId == 7000) visualEventType = 4;
            else if (vo.diaperTypeId == 7001) visualEventType = 1;
        }
        return visualEventType;
    }

    /**
     * Creates one entry per day from `startTime` through `WeekDays`, then fills the entries with
     * diaper kinds or poop colours and pads them to a common height.
     */
    private AnalysisResult buildChartData(boolean isExchangeDiapers, long startTime, long endTime, List<BabyEventDocument> events) {
        WeekDays<DiaperEntry> timeAxis = new WeekDays<>(getContext(), true, startTime, new WeekDays.ItemFactory<DiaperEntry>() {
            @Override
            public DiaperEntry create() {
                return new DiaperEntry();
            }
        });

        // The counters start from 5, so every chart has at least five slots per day. If one day
        // has 7 diapers, every day is padded to 7.
        int maxDiapersPerDay = isExchangeDiapers ? countExchangeDiapers(5, events, timeAxis) : countPoopColors(5, events, timeAxis);

        for (final DiaperEntry diaperEntry : timeAxis.getItems()) {
            // `count` keeps the real number of events before placeholders are added.
            diaperEntry.count = diaperEntry.values.size();
            if (diaperEntry.values.size() >= maxDiapersPerDay) continue;
            // Add placeholder column
            int alreadyThere = diaperEntry.values.size();
            // Placeholders go in at index 0, so real values end up at the end. With a maximum of 5
            // and values [a, b], the list becomes [-1, -1, -1, a, b].
            for (int i = 0; i < maxDiapersPerDay - alreadyThere; i++) {
                diaperEntry.values.add(0, -1);
            }
        }
        return new AnalysisResult(maxDiapersPerDay, timeAxis.getItems());
    }

    /**
     * Appends the mapped type of each exchanged diaper to its day's entry. It returns the largest
     * per-day size seen, never less than the starting value. Events whose time falls on no day of
     * the axis are skipped. The cast assumes every event of these types is a `PeePoopBabyEventVo`.
     */
    private int countExchangeDiapers(int maxDiapersPerDay, List<BabyEventDocument> events, WeekDays<DiaperEntry> timeAxis) {
        for (BabyEventDocument vo : events) {
            if (vo.eventType != 5 && vo.eventType != 4 && vo.eventType != 1 && vo.eventType != 21)
                continue;

            DiaperEntry entry = timeAxis.getItemAt(vo.eventTime);
            if (entry == null) continue;

            if (((PeePoopBabyEventVo) vo).isExchangeDiaper) {
                entry.values.add(mapEventType((PeePoopBabyEventVo) vo));
                if (maxDiapersPerDay < entry.values.size()) maxDiapersPerDay = entry.values.size();
            }
        }
        return maxDiapersPerDay;
    }

    /**
     * Unlike the exchange count, type 4 is excluded and the exchange flag is ignored; events with
     * a negative colour id add nothing.
     */
    private int countPoopColors(int maxDiapersPerDay, List<BabyEventDocument> events, WeekDays<DiaperEntry> timeAxis) {
        for (BabyEventDocument vo : events) {
            if (vo.eventType != 5 && vo.eventType != 1 && vo.eventType != 21)
                continue;

            DiaperEntry entry = timeAxis.getItemAt(vo.eventTime);
            if (entry == null) continue;

            int color = ((PeePoopBabyEventVo) vo).poopColorId;
            if (color < 0) continue;

            entry.values.add(color);
            if (maxDiapersPerDay < entry.values.size()) maxDiapersPerDay = entry.values.size();
        }
        return maxDiapersPerDay;
    }

    @Override
    public void onDestroyView() {
        // This runs before `super.onDestroyView` because the base call clears the home fragment,
        // after which `getController` returns null and the listener could not be removed.
        if (getController() != null && null != dateRangeListener)
            getController().removeRangeListener(dateRangeListener);

        if (listenerRegistration != null) listenerRegistration.remove();
        super.onDestroyView();
    }

    @Override
    public void bindViews() {
        // Super runs first so `viewMode` is read and the menu is built before these lookups.
        super.bindViews();
        peeChart = (DiaperAndPoopAnalysisChart) findView(R.id.chart_pee);
        poopChart = (DiaperAndPoopAnalysisChart) findView(R.id.chart_poop);

        titleText = (TextView) findView(R.id.title);
        peeIcon = (ImageView) findView(R.id.img_pee);
        poopIcon = (ImageView) findView(R.id.img_poop);
        peeShareButton = (ImageView) findView(R.id.btn_share_pee);
        poopShareButton = (ImageView) findView(R.id.btn_share_poop);
        emptyView = findView(R.id.empty);
        peeLabel = (TextView) findView(R.id.lb_pee);
        poopLabel = (TextView) findView(R.id.lb_poop);
    }

    @Override
    public void initViews() {
        peeChart.setupAdapter(false, R.layout.item_diaper_analysis_day);
        poopChart.setupAdapter(true, R.layout.item_diaper_poop_analysis_day);

        // One callback serves every query. Both data sets are built from the same event list off
        // the calling thread: true selects exchanged diapers, false selects poop colours.
        EventRangeCallback rangeCallback = new EventRangeCallback() {
            @Override
            public void onRangeLoaded(long startTime, long endTime, List<BabyEventDocument> events) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        final AnalysisResult peeData = buildChartData(true, startTime, endTime, events);
                        final AnalysisResult poopData = buildChartData(false, startTime, endTime, events);

                        // Chart views are only touched from the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                peeChart.setData(peeData.count, peeData.charts);
                                poopChart.setData(poopData.count, poopData.charts);
                            }
                        });
                    }
                });
            }
        };

        if (getController() != null) {
            // Without a date panel no listener is registered, and the charts never receive data.
            dateRangeListener = new RangeListener() {
                @Override
                public void onRangeChanged(long start, long end) {
                    // Ranges delivered after the fragment is detached are dropped.
                    if (!isAdded()) return;

                    startTime = start;
                    endTime = end;

                    // The old registration is removed and pending chart work is cancelled first,
                    // so results for an earlier range cannot overwrite the new one.
                    if (listenerRegistration != null) listenerRegistration.remove();

                    peeChart.cancelPending();
                    poopChart.cancelPending();

                    // These four types are the union of what the two counters accept.
                    List<Integer> types = new ArrayList<>();
                    types.add(1);
                    types.add(4);
                    types.add(5);
                    types.add(21);
                    listenerRegistration = BabyRepository.fetchEventsByTypes(getActivity(), start, end, false, types, rangeCallback);
                }
            };

            getController().addRangeListener(dateRangeListener);
        }

        titleText.setText(getString(R.string.diaper_and_poop, getString(R.string.daily_average)));
        peeIcon.setBackground(DrawableUtils.createColorDrawable(-14081035));
        poopIcon.setBackground(DrawableUtils.createColorDrawable(-4229134));
        // Both labels pick their text from `BabyManager.isBoy`.
        peeLabel.setText(BabyManager.isBoy() ? R.string.urination_text_boy : R.string.urination_text_girl);
        poopLabel.setText(BabyManager.isBoy() ? R.string.defecation_text_bosy : R.string.defecation_text_girl);

        poopShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button captures only its own chart view, with a subtitle naming that chart.
                shareImage(poopChart, getString(R.string.share_with_text, getString(R.string.defecation)));
            }
        });

        peeShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(peeChart, getString(R.string.share_with_text, getString(R.string.diaper)));
            }
        });
    }

    /**
     * Pairs the per-day slot count with the padded day entries that `setData` takes.
     */
    private static class AnalysisResult {
        List<DiaperEntry> charts;
        int count;

        public AnalysisResult(int count, List<DiaperEntry> data) {
            this.count = count;
            this.charts = data;
        }
    }
}
