/*
 * Renders one pager page as a daily summary of a baby's events for a date derived from the page
 * offset and the birth time. createItemView must run first: it inflates the page, fills the
 * per-slot view lists and, through setupList, attaches the adapter, the loader listener and the
 * three slot click handlers. bindItem then resolves the date and registers a day query whose
 * results go through loader.setData, selectSlot and updateTotals. For today only, loadEvents adds
 * three category queries that feed refreshSlot, which shows each slot's latest event time.
 * Selecting a slot refilters the loader's events into showEvents, which builds hour-grouped rows
 * for SlotAdapter.
 */
package app.tracker.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.StringDecoder;

import app.babycare.BabyEventUtils;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.Sentinels;

import app.base.SafeClickListener;

import app.util.BabyEventLogger;
import app.util.DateTimeUtils;
import app.util.EventRefresher;
import app.util.ListenerRegistry;
import app.util.Logger;
import app.util.SleepTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.view.ViewPager2;
import simple.babytracker.newbornfeeding.babycare.view.ScrollRecyclerView;
import simple.babytracker.newbornfeeding.babycare.view.TrackerRecyclerView;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

/**
 * Each instance keeps references to the single root view it inflated, and all slot-indexed state
 * assumes exactly three slots, 0 to 2.
 */
public class DailySummaryCard extends ViewPager2.PageRenderer {

    /**
     * birthTime is combined with the pager offset in bindItem to compute the page date, and
     * widthProvider sets the root width again on every bind.
     */
    public DailySummaryCard(Activity activity, long birthTime, WidthProvider widthProvider) {
        this.activity = activity;
        this.birthTime = birthTime;
        this.widthProvider = widthProvider;
    }

    private ScrollRecyclerView recyclerView;
    private View loadingView;
    /**
     * slotViews and the four lists after it are indexed by slot 0 to 2 in the order bindViews adds
     * them, and every loop over them assumes exactly three entries.
     */
    private List<View> slotViews = new ArrayList<>();
    private List<ImageView> checkIcons = new ArrayList<>();
    private List<AppCompatTextView> countTexts = new ArrayList<>();
    private List<TextView> timeTexts = new ArrayList<>();
    private List<View> placeholderViews = new ArrayList<>();
    /**
     * Stays null until the first bindItem, which assigns it only after onDateChanged has compared
     * the previous value with the new date.
     */
    private Date selectedDate = null;
    /**
     * showEvents sets this to false once rows are shown and back to true when the list is empty,
     * and onDateChanged reads it to decide whether a same-day rebind shows the hint.
     */
    private boolean needsReload = true;
    /**
     * Holds the current day's events and per-slot timestamps, filters events by slot and reports
     * reloads through the listener set in setupList.
     */
    private EventRefresher loader = new EventRefresher();
    private Activity activity;
    private TextView hintText;
    private ImageView hintIcon;
    private TextView headerText;
    private TextView secondaryTotalText;
    private View footerView;
    private TextView totalText;
    private View rootView;
    private LinearLayout hintLayout;
    private long birthTime;
    private WidthProvider widthProvider;
    private SlotAdapter adapter;
    /**
     * A value of -1 means no slot is selected, so the list is unfiltered and all three slots are
     * drawn at full opacity.
     */
    private int selectedSlot = -1;
    private LinearLayout contentLayout;
    /**
     * An entry is true while its slot shows a last-event time, and any true entry keeps the footer
     * visible.
     */
    private boolean[] slotActive = {false, false, false};
    private boolean hasAnyEvent = false;
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat shortDateFormat;
    /**
     * Holds the value BabyManager.getCachedBabyId returned at the last date change, and a
     * different non-empty value forces a reload and a selection reset.
     */
    private String lastLocale;
    /**
     * feedTypes, diaperTypes and sleepTypes are only the query filters in loadEvents; refreshSlot
     * and updateTotals test the same type numbers inline, so editing a list here does not change
     * those checks.
     */
    private static final List<Integer> feedTypes = new ArrayList<>(Arrays.asList(3, 2, 6));
    private static final List<Integer> diaperTypes = new ArrayList<>(Arrays.asList(4, 1, 5, 21));
    private static final List<Integer> sleepTypes = new ArrayList<>(Arrays.asList(9, 8));

    public int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * Slot 0 and slot 1 get their own drawables, and every other index, including 2, falls through
     * to slot 2's drawable.
     */
    private int getSlotBackground(int slot) {
        if (slot == 0) return R.drawable.bg_summary_slot_0;
        if (slot == 1) return R.drawable.bg_summary_slot_1;
        return R.drawable.bg_summary_slot_2;
    }

    private class SlotAdapter extends RecyclerView.Adapter<SlotAdapter.RowHolder> {

        private List<ListItem> items = new ArrayList<>();
        private boolean isToday = false;
        private int focusIndex = -1;

        class RowHolder extends RecyclerView.ViewHolder {
            RowBinder binder;

            public RowHolder(RowBinder rowBinder, View rowView) {
                super(rowView);
                binder = rowBinder;
            }
        }

        /**
         * Type 10 rows are bound by DiaryViewHolder and all others by BabyEventViewHolder. The
         * binder inflates its own row and stays in the holder so that binding can be delegated to
         * it later.
         */
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RowBinder binder;
            if (viewType == 10) {
                binder = new DiaryViewHolder(activity);
            } else {
                binder = new BabyEventViewHolder(activity);
            }
            return new RowHolder(binder, binder.inflateRow(parent, viewType));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            ListItem item = items.get(position);
            // RowBinder.bind applies the shared divider, hour and duration state before the
            // subclass's bindRow runs.
            holder.binder.bind(item, position);
        }

        // Returns Integer.MAX_VALUE on the first fill, otherwise the index of the pending focus event or -1.
        public int submitItems(boolean today, List<ListItem> newItems) {
            isToday = today;
            focusIndex = -1;
            int scrollTo = Integer.MAX_VALUE;
            // A non-empty current list means this is a refresh. The first new item whose document
            // id equals BabyEventUtils.getLanguageTag() is returned, and the tag is cleared so the
            // focus happens only once. For example, a match at the third of five items returns 2.
            if (items.size() > 0) {
                scrollTo = -1;
                if (!TextUtils.isEmpty(BabyEventUtils.getLanguageTag())) {
                    for (int i = 0; i < newItems.size(); i++) {
                        if (TextUtils.equals(newItems.get(i).document.id, BabyEventUtils.getLanguageTag())) {
                            scrollTo = i;
                            BabyEventUtils.setLanguageTag("");
                            break;
                        }
                    }
                }
            }
            // The whole list is replaced and notifyDataSetChanged rebinds every row, so there are
            // no item animations or partial updates.
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
            return scrollTo;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Must stay in step with onCreateViewHolder: event type 10 maps to view type 10, and
            // everything else maps to 3.
            return items.get(position).document.eventType != 10 ? 3 : 10;
        }
    }

    /**
     * Null results or a date other than today clear the slot and its loader timestamp. Otherwise
     * it takes the latest eventTime not after the current time. Slot 0 skips type 3 nursing events
     * that still need a countdown, slot 1 counts only diaper-change PeePoopBabyEventVo events, and
     * slot 2 counts only type 9 WokeUpBabyEventVo events. For example, with events at 08:00, 10:30
     * and 14:00 and a current time of 12:00, slot 0 shows 10:30.
     */
    private void refreshSlot(List<BabyEventDocument> events, int slot, Date date) {
        if (events == null || !DateTimeUtils.isSameDay(new Date(), date)) {
            slotActive[slot] = false;
            placeholderViews.get(slot).setVisibility(View.VISIBLE);
            timeTexts.get(slot).setVisibility(View.GONE);
            loader.setTimestamp(0, slot);
            updateFooterVisibility();
            return;
        }
        try {
            // All three cells are allocated, but each call fills and reads only the cell for its
            // own slot.
            long[] timestamps = new long[]{0, 0, 0};
            for (BabyEventDocument event : events) {
                if (event != null && event.eventTime <= System.currentTimeMillis()) {
                    if (slot == 0 && (event.eventType == 6 || event.eventType == 3 || event.eventType == 2)) {
                        if (event.eventType == 3 && event instanceof NursingBabyEventVo && ((NursingBabyEventVo) event).needCountdown()) {
                            continue;
                        }
                        timestamps[0] = Math.max(timestamps[0], event.eventTime);
                    }
                    if (slot == 1 && (event.eventType == 4 || event.eventType == 5 || event.eventType == 1 || event.eventType == 21)) {
                        if (event instanceof PeePoopBabyEventVo && ((PeePoopBabyEventVo) event).isExchangeDiaper) {
                            timestamps[1] = Math.max(timestamps[1], event.eventTime);
                        }
                    }
                    if (slot == 2 && event.eventType == 9 && event instanceof WokeUpBabyEventVo) {
                        timestamps[2] = Math.max(timestamps[2], event.eventTime);
                    }
                }
            }
            // The time is formatted against the page's selectedDate rather than the date argument,
            // and the loader keeps the same value for its own use.
            updateSlotTime(timestamps[slot], slot, selectedDate);
            loader.setTimestamp(timestamps[slot], slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this writes the per-slot counts from updateTotals, prefixed by the decoded
     * string. Null or wrong-length input shows zeros in all three slots.
     */
    private void showSlotTimes(long[] times) {
        if (times == null || times.length != 3) times = new long[]{0, 0, 0};
        for (int i = 0; i < 3; i++) {
            countTexts.get(i).setText(StringDecoder.decode("", "") + times[i]);
        }
    }

    /**
     * With -1 every slot is drawn normally. Otherwise the chosen slot gets the selected background
     * and its check icon, and the other two are dimmed to 0.3 alpha. The list is then refiltered
     * through the loader. Any exception is swallowed, which leaves the list as it was.
     */
    private void selectSlot(int slot, Date date) {
        selectedSlot = slot;
        try {
            for (int i = 0; i < 3; i++) {
                if (selectedSlot == -1) {
                    slotViews.get(i).setBackgroundResource(getSlotBackground(i));
                    slotViews.get(i).setAlpha(1.0f);
                    timeTexts.get(i).setAlpha(1.0f);
                    checkIcons.get(i).setVisibility(View.GONE);
                } else if (selectedSlot == i) {
                    slotViews.get(i).setBackgroundResource(R.drawable.bg_summary_slot_selected);
                    slotViews.get(i).setAlpha(1.0f);
                    timeTexts.get(i).setAlpha(1.0f);
                    checkIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    slotViews.get(i).setBackgroundResource(getSlotBackground(i));
                    slotViews.get(i).setAlpha(0.3f);
                    timeTexts.get(i).setAlpha(0.3f);
                    checkIcons.get(i).setVisibility(View.GONE);
                }
            }
            List<BabyEventDocument> filtered = loader.filterEvents(selectedSlot);
            showEvents(date, filtered);
        } catch (Exception ignored) {
        }
    }

    /**
     * The footer stays visible while any slot shows a time or updateTotals found a countable
     * event, and it is hidden only when neither holds.
     */
    private void updateFooterVisibility() {
        boolean anyActive = false;
        for (int i = 0; i < 3; i++) {
            if (slotActive[i]) {
                anyActive = true;
                break;
            }
        }
        if (hasAnyEvent) anyActive = true;
        footerView.setVisibility(anyActive ? View.VISIBLE : View.GONE);
    }

    /**
     * With show set, the list becomes INVISIBLE, so it keeps its layout space, and the hint
     * appears. For today, the hint shows its icon and sits at the bottom of the parent. For
     * another day, it has no icon, sits below iconPanel and names the date, using shortDateFormat
     * in the current year and fullDateFormat otherwise. New layout params are built on every call
     * so that constraints from an earlier call do not carry over.
     */
    private void updateHint(boolean isToday, Date date, boolean show) {
        recyclerView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

        if (show) {
            hintLayout.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = (int) activity.getResources().getDimension(R.dimen.spacing16);

            if (isToday) {
                hintIcon.setVisibility(View.VISIBLE);
                hintText.setText(R.string.summary_no_events_today);
                // A constraint target of 0 is ConstraintLayout's parent id, so the hint is centred
                // horizontally and pinned to the parent's bottom.
                lp.bottomToBottom = 0;
                lp.startToStart = 0;
                lp.endToEnd = 0;
            } else {
                hintIcon.setVisibility(View.GONE);
                lp.bottomToBottom = 0;
                lp.topToBottom = R.id.iconPanel;
                lp.startToStart = 0;
                lp.endToEnd = 0;
                String dateStr = "";
                if (date != null) {
                    dateStr = DateTimeUtils.isSameYear(new Date(), date)
                            ? shortDateFormat.format(date)
                            : fullDateFormat.format(date);
                }
                hintText.setText(hintText.getContext().getString(R.string.summary_no_events_that_day, dateStr));
            }
            hintLayout.setLayoutParams(lp);
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the slot lists rather than replacing them, so it must run exactly once per root
     * view, before setupList and any bind.
     */
    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.listView);
        contentLayout = root.findViewById(R.id.contentLayout);
        hintText = root.findViewById(R.id.noEventsText);
        hintIcon = root.findViewById(R.id.animeIcon);
        loadingView = root.findViewById(R.id.loadingPanel);
        headerText = root.findViewById(R.id.summaryHint);
        hintLayout = root.findViewById(R.id.hintLayout);
        footerView = root.findViewById(R.id.summaryTotalLayout);
        slotViews.add(root.findViewById(R.id.timeInterval_1));
        slotViews.add(root.findViewById(R.id.timeInterval_2));
        slotViews.add(root.findViewById(R.id.timeInterval_3));
        countTexts.add(root.findViewById(R.id.timeInterval_count_1));
        countTexts.add(root.findViewById(R.id.timeInterval_count_2));
        countTexts.add(root.findViewById(R.id.timeInterval_count_3));
        timeTexts.add(root.findViewById(R.id.timeInterval_time_1));
        timeTexts.add(root.findViewById(R.id.timeInterval_time_2));
        timeTexts.add(root.findViewById(R.id.timeInterval_time_3));
        checkIcons.add(root.findViewById(R.id.timeInterval_check_1));
        checkIcons.add(root.findViewById(R.id.timeInterval_check_2));
        checkIcons.add(root.findViewById(R.id.timeInterval_check_3));
        placeholderViews.add(root.findViewById(R.id.timeInterval_placeholder_1));
        placeholderViews.add(root.findViewById(R.id.timeInterval_placeholder_2));
        placeholderViews.add(root.findViewById(R.id.timeInterval_placeholder_3));
        secondaryTotalText = root.findViewById(R.id.total_second);
        totalText = root.findViewById(R.id.total_primary);
    }

    /**
     * Only state is reset here; the slot backgrounds and alphas are restyled when selectSlot runs
     * from the next events callback.
     */
    private void resetSelection() {
        footerView.setVisibility(View.GONE);
        selectedSlot = -1;
        slotActive = new boolean[]{false, false, false};
        hasAnyEvent = false;
    }

    /**
     * Runs before selectedDate is updated, so sameDay compares the previous page date with the new
     * one. If the day changes from Monday to Tuesday, reload is true, so the hint shows until
     * events arrive and the selection resets. A rebind of the same day shows the hint only while
     * needsReload is true. An empty lastLocale never counts as a change, so the first call cannot
     * trigger a reset.
     */
    private void onDateChanged(Date date) {
        String currentLocale = BabyManager.getCachedBabyId(activity);
        boolean localeChanged = !TextUtils.isEmpty(lastLocale) && !lastLocale.equals(currentLocale);
        if (localeChanged) {
            needsReload = true;
        }
        boolean sameDay = DateTimeUtils.isSameDay(selectedDate, date);
        boolean reload = sameDay ? needsReload : true;
        updateHint(DateTimeUtils.isSameDay(new Date(), date), date, localeChanged || reload);
        if (localeChanged || !sameDay) {
            resetSelection();
        }
        lastLocale = currentLocale;
    }

    /**
     * Depends on bindViews having filled the view fields, and wires the list, the date formats,
     * the loader callbacks and the slot clicks once per root view.
     */
    private void setupList() {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new SlotAdapter();
        recyclerView.setAdapter(adapter);
        
        // Extra bottom space below the last row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last adapter position gets the extra bottom offset, and it is skipped
                // when the activity is null.
                if (parent.getChildAdapterPosition(view) >= parent.getAdapter().getItemCount() - 1 && activityOf(DailySummaryCard.this) != null) {
                    outRect.bottom = (int) activityOf(DailySummaryCard.this).getResources().getDimension(R.dimen.spacingLarge_16);
                }
            }
        });

        fullDateFormat = DateTimeUtils.getDayMonthFormat(activity);
        shortDateFormat = DateTimeUtils.getWeekdayFormat(activity);
        lastLocale = BabyManager.getCachedBabyId(activity);
        
        // These callbacks read selectedSlot and the loader at call time, so a reload respects
        // whatever slot is selected by then rather than the selection when the listener was set.
        loader.setListener(new EventRefresher.RefreshListener() {
            @Override
            public void onEventsLoaded(Date date, List<BabyEventDocument> events) {
                try {
                    // The ongoing sleep state is refreshed before the list is rebuilt, so rows and
                    // totals that depend on SleepTracker use current data.
                    SleepTracker.getInstance().refreshOngoingSleep();
                    if (date != null) {
                        showEventsFrom(DailySummaryCard.this, date, loaderOf(DailySummaryCard.this).filterEvents(selectedSlotOf(DailySummaryCard.this)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTimestampsLoaded(Date date, long[] timestamps) {
                if (date == null || timestamps == null) return;
                try {
                    // Timestamps are applied in array order as slots 0, 1 and 2, and any extra
                    // entries are rejected by updateSlotTime's range check.
                    int slotIdx = 0;
                    for (long ts : timestamps) {
                        updateSlotTimeFrom(DailySummaryCard.this, ts, slotIdx++, date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each click logs a message chosen by the slot index, then toggles that slot against the
        // page date read at click time.
        for (int i = 0; i < slotViews.size(); i++) {
            final int slot = i;
            slotViews.get(i).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    try {
                        String eventName = StringDecoder.decode("", "");
                        String data;
                        String key;
                        if (slot == 2) {
                            data = "";
                            key = "";
                        } else if (slot == 1) {
                            data = "";
                            key = "";
                        } else {
                            data = "";
                            key = "";
                        }
                        BabyEventLogger.logLongMessage(activityOf(DailySummaryCard.this), eventName,
                                StringDecoder.decode(data, key));
                        toggleSlotFrom(DailySummaryCard.this, slot, selectedDateOf(DailySummaryCard.this));
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Rows are built as a template. inflateRow finds the shared views, then calls the subclass's
     * findViews and setupViews. bind applies the shared state, then calls bindRow. Layouts may
     * lack some shared views: the dividers, count and header are null-checked, while a missing
     * duration view throws inside the try and skips the rest of the margin logic.
     */
    public abstract static class RowBinder {
        private View topDivider;
        private View contentView;
        private View bottomDivider;
        private TextView countText;
        private TextView headerText2;
        private View durationGroup;
        private TextView durationText;
        private View durationDivider;
        private TextView durationLabel;
        public Activity activity;

        public RowBinder(Activity act) {
            activity = act;
        }

        public abstract int getLayoutRes();

        public abstract void findViews(View root);

        public abstract void setupViews();

        public abstract void bindRow(ListItem item, int position);

        public View inflateRow(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false);
            topDivider = row.findViewById(R.id.divider_top);
            contentView = row.findViewById(R.id.contentBox);
            bottomDivider = row.findViewById(R.id.divider_bottom);
            countText = row.findViewById(R.id.countText);
            headerText2 = row.findViewById(R.id.headerText);
            durationGroup = row.findViewById(R.id.durationGroup);
            durationDivider = row.findViewById(R.id.durationDivider);
            durationText = row.findViewById(R.id.durationText);
            durationLabel = row.findViewById(R.id.durationLabel);
            findViews(row);
            setupViews();
            return row;
        }

        public void bind(ListItem item, int position) {
            try {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
                durationLabel.setVisibility(View.GONE);
                durationGroup.setVisibility(View.GONE);
                durationDivider.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                // A non-negative durationMinutes marks the row that carries the current-time
                // marker. For example, 605 minutes is shown through formatHourMinute(10, 5). Only
                // position 0 also shows the label and uses the larger top margin.
                if (item.durationMinutes >= 0) {
                    if (position == 0) {
                        durationLabel.setVisibility(View.VISIBLE);
                        params.topMargin = (int) activity.getResources().getDimension(R.dimen.spacing16_90);
                    } else {
                        params.topMargin = (int) activity.getResources().getDimension(R.dimen.row_margin_top_duration);
                    }
                    durationGroup.setVisibility(View.VISIBLE);
                    durationDivider.setVisibility(View.VISIBLE);
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setText(DateTimeUtils.formatHourMinute(item.durationMinutes / 60, item.durationMinutes % 60));
                } else {
                    params.topMargin = (int) activity.getResources().getDimension(R.dimen.row_margin_top);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (topDivider != null) {
                topDivider.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);
            }
            if (bottomDivider != null) {
                bottomDivider.setVisibility(item.showBottomLine ? View.VISIBLE : View.GONE);
            }
            if (countText != null) {
                // A negative hourLabel means this row shares its hour with the row above, so the
                // label is hidden, though the text is still set.
                countText.setVisibility(item.hourLabel < 0 ? View.GONE : View.VISIBLE);
                countText.setText("" + item.hourLabel);
            }
            if (headerText2 != null) {
                headerText2.setVisibility(!item.showHeader ? View.GONE : View.VISIBLE);
            }
            bindRow(item, position);
        }
    }

    /**
     * The defaults describe a plain row: no hour label, no header, no dividers and no current-time
     * marker. buildItems overrides them per position.
     */
    public static class ListItem {
        BabyEventDocument document;
        int hourLabel = -1;
        boolean showHeader = false;
        boolean showDivider = false;
        boolean showBottomLine = false;
        public int durationMinutes = -1;
    }

    /**
     * Supplies the page width that bindItem applies to the root view on every bind.
     */
    public interface WidthProvider {
        int getWidth();
    }

    /**
     * An empty or null list shows the hint, hides the content, cancels the loader's refresh
     * message and marks the page for reload. Otherwise rows are built and submitted. On the first
     * fill, the list scrolls to events.size(), one past the last index. A focus index inside the
     * last two rows is moved one further, so with 10 events a focus of 8 scrolls to 9 and a focus
     * of 5 stays 5.
     */
    private void showEvents(Date date, List<BabyEventDocument> events) {
        Date now = new Date();
        boolean isToday = DateTimeUtils.isSameDay(now, date);
        if (events == null || events.size() <= 0) {
            needsReload = true;
            updateHint(isToday, date, true);
            contentLayout.setVisibility(View.GONE);
            loader.removeRefreshMessage();
        } else {
            needsReload = false;
            updateHint(isToday, date, false);
            try {
                List<ListItem> items = buildItems(recyclerView.getContext(), now.getTime(), isToday, events);
                int focus = adapter.submitItems(isToday, items);
                if (focus == Integer.MAX_VALUE) {
                    recyclerView.scrollToPosition(events.size());
                } else if (focus >= 0) {
                    if (focus >= events.size() - 2) {
                        focus++;
                    }
                    recyclerView.smoothScrollToPosition(focus);
                }
                // The loader receives the built rows and today flag to schedule its next refresh.
                loader.refreshSchedule(isToday, items);
            } catch (Exception e) {
                // Failures in building or submitting rows are logged and reported rather than
                // thrown, which leaves the previous rows on screen.
                BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), e.getMessage());
                Logger.reportException(activity, e);
                BabyEventLogger.recordException(e);
            }
        }
    }

    /**
     * For today, three category queries are registered, each bounded by the end of the current day
     * and filtered by its type list. The limits are 50, 50 and 30, with their flag arguments as
     * passed. Each result refreshes one slot. For other days, the slot times are replaced by
     * placeholders and the loader's timeout is cleared.
     */
    private void loadEvents(Date date) {
        try {
            ListenerRegistry.getInstance().removeAllListeners(this);
            if (DateTimeUtils.isSameDay(new Date(), date)) {
                ListenerRegistry.getInstance().addSnapshotListener(this,
                        BabyRepository.fetchEventsInRange(activity, DateTimeUtils.dayEndMillis(new Date()), feedTypes, 50L, false, new BabyRepository.EventListResultCallback() {
                            @Override
                            public void onEventsResult(List<BabyEventDocument> events) {
                                try {
                                    refreshSlotFrom(DailySummaryCard.this, events, 0, date);
                                } catch (Exception ignored) {
                                }
                            }
                        }));
                ListenerRegistry.getInstance().addQueryListener(this,
                        BabyRepository.fetchEventsInRange(activity, DateTimeUtils.dayEndMillis(new Date()), diaperTypes, 50L, true, new BabyRepository.EventListResultCallback() {
                            @Override
                            public void onEventsResult(List<BabyEventDocument> events) {
                                try {
                                    refreshSlotFrom(DailySummaryCard.this, events, 1, date);
                                } catch (Exception ignored) {
                                }
                            }
                        }));
                ListenerRegistry.getInstance().addDocumentListener(this,
                        BabyRepository.fetchEventsInRange(activity, DateTimeUtils.dayEndMillis(new Date()), sleepTypes, 30L, false, new BabyRepository.EventListResultCallback() {
                            @Override
                            public void onEventsResult(List<BabyEventDocument> events) {
                                try {
                                    refreshSlotFrom(DailySummaryCard.this, events, 2, date);
                                } catch (Exception ignored) {
                                }
                            }
                        }));
            } else {
                for (int i = 0; i < 3; i++) {
                    timeTexts.get(i).setVisibility(View.GONE);
                    placeholderViews.get(i).setVisibility(View.VISIBLE);
                }
                loader.removeTimeout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the events in list order. When the day is today, the first event later than now gets
     * durationMinutes set to the minutes of the day at now. An hour label appears only when the
     * hour differs from the previous row. In 12-hour format, a PM HOUR of 0 becomes 12. For
     * example, events at 09:15, 09:40 and 13:05 get labels 9, -1 and 1, or 9, -1 and 13 in 24-hour
     * format.
     */
    private List<ListItem> buildItems(Context context, long now, boolean isToday, List<BabyEventDocument> events) {
        List<ListItem> items = new ArrayList<>();
        Calendar calendar = DateTimeUtils.newCalendar();
        boolean is24Hour = DateTimeUtils.is24HourFormat(context);
        int futureIdx = -1;
        int headerIdx = 0;
        boolean foundFuture = false;
        int lastHour = -1;
        int displayHour = -1;

        for (int i = 0; i < events.size(); i++) {
            BabyEventDocument doc = events.get(i);
            ListItem item = new ListItem();
            item.document = doc;

            // The first event after the current time carries the "now" marker.
            if (i != 0) {
                if (isToday && !foundFuture && doc.eventTime > now) {
                    item.durationMinutes = DateTimeUtils.minutesOfDay(now);
                    futureIdx = i;
                    foundFuture = true;
                }
                item.showHeader = false;
                item.showDivider = true;
            } else if (isToday && doc.eventTime > now) {
                item.showHeader = false;
                item.showDivider = false;
                item.durationMinutes = DateTimeUtils.minutesOfDay(now);
                futureIdx = i;
                foundFuture = true;
            } else {
                item.showHeader = true;
                item.showDivider = false;
            }

            item.showBottomLine = true;
            calendar.setTimeInMillis(doc.eventTime);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (lastHour == hourOfDay) {
                displayHour = -1;
                item.hourLabel = displayHour;
            } else {
                displayHour = calendar.get(Calendar.HOUR);
                int amPm = calendar.get(Calendar.AM_PM);
                if (!is24Hour) {
                    if (displayHour == 0 && amPm == 1) {
                        displayHour = 12;
                    }
                } else {
                    displayHour = hourOfDay;
                }
                // headerIdx ends up at the start of the last hour group, which the trailing loop
                // below uses as its lower bound.
                lastHour = hourOfDay;
                headerIdx = i;
                item.hourLabel = displayHour;
            }
            items.add(item);
        }

        // From the last hour group on, rows at or after the marker lose the bottom line, and
        // non-header rows also lose the divider. With no future event futureIdx stays -1, so every
        // row of the last hour group loses its bottom line.
        for (int i = headerIdx; i < items.size(); i++) {
            if (i >= futureIdx) {
                ListItem item = items.get(i);
                item.showBottomLine = false;
                if (i != headerIdx) {
                    item.showDivider = false;
                }
            }
        }
        return items;
    }

    /**
     * Indices outside 0 to 2 are ignored. A non-positive timestamp or a null date deactivates the
     * slot. Otherwise the slot becomes active, the footer is forced visible, and formatTimeAgo's
     * text is shown; an empty text falls back to the placeholder.
     */
    private void updateSlotTime(long timestamp, int slot, Date date) {
        if (slot < 0 || slot > 2) return;
        if (timestamp <= 0 || date == null) {
            slotActive[slot] = false;
            placeholderViews.get(slot).setVisibility(View.VISIBLE);
            timeTexts.get(slot).setVisibility(View.GONE);
            updateFooterVisibility();
        } else {
            slotActive[slot] = true;
            footerView.setVisibility(View.VISIBLE);
            String timeAgo = DateTimeUtils.formatTimeAgo(activity, date, timestamp);
            timeTexts.get(slot).setVisibility(TextUtils.isEmpty(timeAgo) ? View.GONE : View.VISIBLE);
            placeholderViews.get(slot).setVisibility(TextUtils.isEmpty(timeAgo) ? View.VISIBLE : View.GONE);
            timeTexts.get(slot).setText(timeAgo);
        }
    }

    /**
     * date must be non-null, because it feeds the Calendar and SleepTracker before any check. Slot
     * 0 counts types 6, 3 and 2 and sums nursing left and right durations as seconds, except for
     * events still counting down, so 300 and 420 give 720000 ms. Slot 1 counts diaper changes.
     * Slot 2 counts type 8 sleeps that have a wake-up id.
     */
    private void updateTotals(List<BabyEventDocument> events, Date date) {
        hasAnyEvent = false;
        long nursingMillis = 0;
        long[] counts = {0, 0, 0};
        Calendar cal = DateTimeUtils.newCalendar();
        cal.setTime(date);

        long sleepMs = SleepTracker.getInstance().getSleepDuration(date.getTime());

        // With no events and no sleep time, all counts are shown as zero and the footer is hidden,
        // whatever the slot state is.
        if (events == null && sleepMs <= 0) {
            showSlotTimes(counts);
            footerView.setVisibility(View.GONE);
            updateTotalTexts(0, sleepMs);
        } else {
            nursingMillis = 0;
            if (events != null && events.size() > 0) {
                for (BabyEventDocument doc : events) {
                    if (doc != null) {
                        int type = doc.eventType;
                        if (type == 6 || type == 3 || type == 2) {
                            hasAnyEvent = true;
                            counts[0]++;
                            if (type == 3 && doc instanceof NursingBabyEventVo) {
                                NursingBabyEventVo nursing = (NursingBabyEventVo) doc;
                                if (!nursing.needCountdown()) {
                                    nursingMillis += (nursing.getLeftDuration() + nursing.getRightDuration()) * 1000L;
                                }
                            }
                        } else if (type == 4 || type == 5 || type == 1 || type == 21) {
                            if (doc instanceof PeePoopBabyEventVo && ((PeePoopBabyEventVo) doc).isExchangeDiaper) {
                                hasAnyEvent = true;
                                counts[1]++;
                            }
                        } else if (type == 8 && doc instanceof SleptBabyEventVo) {
                            if (!TextUtils.isEmpty(((SleptBabyEventVo) doc).wokeupEventId)) {
                                hasAnyEvent = true;
                                counts[2]++;
                            }
                        }
                    }
                }
            }
            // Sleep time alone is enough to show the totals footer, even with no counted events.
            if (sleepMs > 0) hasAnyEvent = true;
            if (!hasAnyEvent) {
                updateTotalTexts(0, sleepMs);
                showSlotTimes(counts);
                // With events present but none countable, the footer stays visible today only
                // while a slot is active, and it is always hidden for past days.
                if (DateTimeUtils.isSameDay(new Date(), date)) {
                    boolean anyActive = false;
                    for (int i = 0; i < 3; i++) {
                        if (slotActive[i]) {
                            anyActive = true;
                            break;
                        }
                    }
                    if (anyActive) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    footerView.setVisibility(View.GONE);
                }
            } else {
                footerView.setVisibility(View.VISIBLE);
                updateTotalTexts(nursingMillis, sleepMs);
                showSlotTimes(counts);
            }
        }
    }

    /**
     * A zero value hides its text, although the formatted text is still set. total is the nursing
     * time and sleep is the SleepTracker duration, both in milliseconds.
     */
    private void updateTotalTexts(long total, long sleep) {
        totalText.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
        secondaryTotalText.setVisibility(sleep == 0 ? View.GONE : View.VISIBLE);
        secondaryTotalText.setText(DateTimeUtils.formatDurationText(activity, sleep));
        totalText.setText(DateTimeUtils.formatDurationText(activity, total));
    }

    /**
     * Clicking the selected slot again clears the selection. For example, with slot 1 selected,
     * clicking 1 gives -1 and clicking 2 gives 2.
     */
    private void toggleSlot(int slot, Date date) {
        if (selectedSlot == slot) slot = -1;
        selectedSlot = slot;
        selectSlot(slot, date);
    }

    @Override
    public void bindItem(int position, int width) {
        if (rootView != null && widthProvider != null) {
            rootView.setLayoutParams(new RecyclerView.LayoutParams(widthProvider.getWidth(), -1));
        }
        ListenerRegistry.getInstance().removeListener(this);
        Date date = TrackerRecyclerView.offsetDate(width, birthTime);
        onDateChanged(date);
        selectedDate = date;
        ListenerRegistry.getInstance().addListener(this, BabyRepository.fetchEventsForDate(
                activity, date, new BabyRepository.EventListResultCallback() {
                    @Override
                    public void onEventsResult(List<BabyEventDocument> events) {
                        try {
                            if (date != null) {
                                // A pending slot selection applies only to the page it was stored for.
                                int pendingSlot;
                                // The stored value in Sentinels.unsetValue is used only when this
                                // page's position equals Sentinels.largeSentinel, and any other
                                // page resets it to -1.
                                if (Sentinels.largeSentinel == position) {
                                    pendingSlot = Sentinels.unsetValue;
                                } else {
                                    pendingSlot = -1;
                                    Sentinels.unsetValue = -1;
                                }
                                loaderOf(DailySummaryCard.this).setData(date, events);
                                selectSlotFrom(DailySummaryCard.this, pendingSlot, date);
                                updateTotalsFrom(DailySummaryCard.this, events, date);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
        ));
        loadEvents(date);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_summary, parent, false);
        bindViews(rootView);
        setupList();
        return rootView;
    }

    /**
     * The static accessors below let the anonymous listeners reach the card's private state. They
     * read fields when called, so a callback always sees the latest selectedDate, selectedSlot and
     * loader rather than values captured earlier.
     */
    static Activity activityOf(DailySummaryCard card) {
        return card.activity;
    }

    static int selectedSlotOf(DailySummaryCard card) {
        return card.selectedSlot;
    }

    static Date selectedDateOf(DailySummaryCard card) {
        return card.selectedDate;
    }

    static EventRefresher loaderOf(DailySummaryCard card) {
        return card.loader;
    }

    static void showEventsFrom(DailySummaryCard card, Date date, List<BabyEventDocument> events) {
        card.showEvents(date, events);
    }

    static void updateSlotTimeFrom(DailySummaryCard card, long time, int slot, Date date) {
        card.updateSlotTime(time, slot, date);
    }

    static void updateTotalsFrom(DailySummaryCard card, List<BabyEventDocument> events, Date date) {
        card.updateTotals(events, date);
    }

    static void toggleSlotFrom(DailySummaryCard card, int slot, Date date) {
        card.toggleSlot(slot, date);
    }

    static void refreshSlotFrom(DailySummaryCard card, List<BabyEventDocument> events, int slot, Date date) {
        card.refreshSlot(events, slot, date);
    }

    static void selectSlotFrom(DailySummaryCard card, int slot, Date date) {
        card.selectSlot(slot, date);
    }
}
