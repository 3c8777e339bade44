/*
 * Shows the daily tracker screen for the current baby: a header with name, age and icon, a
 * horizontal list of event shortcuts, a date pager, date navigation controls and a native ad slot.
 * bindViews must run first, because it fills every view field that the rest of the class reads.
 * initViews then attaches one debounced click listener per control and builds the event list. It
 * also sets up the pager with onDateChosen as its date callback, refreshes the baby info,
 * schedules the end-of-day refresh and loads the ad. Every date change path reloads SleepTracker
 * for the new date before updating the date label and the navigation icons. The Handler message
 * queued by scheduleRefresh calls selectDate(new Date()) just after the day ends, and onDestroy
 * removes that message and drops the Handler.
 */
package app.analysis;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.ActivityAdLoader;
import app.babycare.BabyEventUtils;
import app.babycare.BabyManager;
import app.text.StringDecoder;
import app.theme.BabyColors;
import app.util.BabyEventLogger;
import app.util.DateTimeUtils;
import app.util.DebouncedClickListener;
import app.util.DrawableUtils;
import app.util.ListenerRegistry;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.SleepTracker;
import app.util.WindowInsetsKt;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.BabyEventCustomizedActivity;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectBabyActivity;
import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity;
import simple.babytracker.newbornfeeding.babycare.ads.NativeAdLoader;
import simple.babytracker.newbornfeeding.babycare.view.ViewPager2;
import simple.babytracker.newbornfeeding.babycare.view.TrackerRecyclerView;
import simple.babytracker.newbornfeeding.babycare.vo.BabyEventListVo;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;

/**
 * Implements ClickCallback so that each DebouncedClickListener created in initViews sends its
 * clicks to onDebouncedClick.
 */
public final class TrackerFragment extends BabyBaseFragment
        implements DebouncedClickListener.ClickCallback {

    /**
     * The view fields stay null until bindViews assigns them, and every read below throws an
     * uninitialized-property exception if that has not happened.
     */
    private TextView babyNameText;
    private TextView ageText;
    private ImageView babyIconView;
    private RecyclerView eventRecyclerView;
    private TrackerRecyclerView trackerRecycler;
    private View addEventButton;
    private View addTimerButton;
    private ImageView medicineButton;
    private View dateNavigationView;
    private TextView dateText;
    private View babyFrameView;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView selectDateText;
    private LinearLayout adContainer;
    private View bannerView;
    private ImageView avatarView;

    /**
     * Created in setupEventList; refreshEventList checks for null, so calling it before setup
     * still updates the list visibility but skips the scroll reset.
     */
    private BabyEventListAdapter eventAdapter;
    /**
     * Message code shared by scheduleRefresh, handleRefreshMessage and onDestroy, so all three act
     * on the same pending message.
     */
    private final int refreshWhat = 1001;
    /**
     * Built on first access rather than in the constructor, because creating it needs the activity
     * plus addEventButton and avatarView, and none of these exist until the fragment is attached
     * and bound.
     */
    private final Lazy scrollHintLazy;
    /**
     * Set to null in onDestroy, which is why every use checks for null first.
     */
    private Handler refreshHandler;
    /**
     * Built lazily by getDayFormat and getWeekFormat and then reused, so the locale picked on
     * first use stays in effect for this fragment instance.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so delayed
     * refresh messages run on that thread.
     */
    public TrackerFragment() {

        this.scrollHintLazy = LazyKt.lazy(() -> createTrackerHolder(this));

        this.refreshHandler = new Handler(msg -> handleRefreshMessage(this, msg));
    }

    /**
     * Static bridge used by the anonymous ad listener in loadAd to reach the private container.
     */
    public static final LinearLayout getAdContainer(TrackerFragment fragment) {
        return fragment.adContainer;
    }

    /**
     * Static bridge that lets the ad listener callbacks toggle the banner.
     */
    public static final void setAdVisible(TrackerFragment fragment, boolean visible) {
        fragment.setBannerVisible(visible);
    }

    /**
     * checkNotNull throws when the fragment is detached, and each view check throws if bindViews
     * has not run, so only call this after binding, with an activity present.
     */
    private static final ScrollHintListener createTrackerHolder(TrackerFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        Intrinsics.checkNotNull(
                activity,
                StringDecoder.decode("", ""));
        View addButton = fragment.addEventButton;
        ImageView avatar = null;
        if (addButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            addButton = null;
        }
        ImageView currentAvatar = fragment.avatarView;
        if (currentAvatar == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        } else {
            avatar = currentAvatar;
        }
        return new ScrollHintListener(activity, addButton, avatar);
    }

    /**
     * The first call here triggers createTrackerHolder; later calls return the same instance.
     */
    private final ScrollHintListener getTrackerHolder() {
        return (ScrollHintListener) this.scrollHintLazy.getValue();
    }

    // Jumps back to the current date when the scheduled refresh message arrives.
    private static final boolean handleRefreshMessage(TrackerFragment fragment, Message msg) {
        // Only messages whose what equals refreshWhat cause a date change. Exceptions are printed
        // and swallowed so that a failed view update cannot crash the message loop. Returning
        // false lets the Handler's own handleMessage run too.
        Intrinsics.checkNotNullParameter(
                msg,
                StringDecoder.decode("", ""));
        if (msg.what == fragment.refreshWhat) {
            try {
                fragment.selectDate(new Date());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The delay is the time left until the moment dayEndMillis returns for today, plus one second.
     * For example, if that moment is 60,000 ms away, the message fires after 61,000 ms, just past
     * the boundary.
     */
    private final void scheduleRefresh() {
        long remaining = DateTimeUtils.dayEndMillis(new Date()) - System.currentTimeMillis();
        long delay = remaining + 1000;
        Handler handler = this.refreshHandler;
        // Removing any pending message first keeps at most one refresh queued, even when this runs
        // more than once.
        if (handler != null) handler.removeMessages(this.refreshWhat);
        Handler handler2 = this.refreshHandler;
        if (handler2 != null) handler2.sendEmptyMessageDelayed(this.refreshWhat, delay);
    }

    /**
     * The list, the adapter and the scroll hint are wired in this order. The adapter receives a
     * supplier rather than a fixed date, so it reads the pager's current selection each time it
     * asks.
     */
    private final void setupEventList() {
        RecyclerView listView = null;
        RecyclerView recyclerView = this.eventRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            recyclerView = null;
        }
        // Orientation 0 is LinearLayoutManager.HORIZONTAL; false keeps normal item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), 0, false));
        this.eventAdapter = new BabyEventListAdapter(this.getActivity(), () -> getSelectedDate(this));
        recyclerView = this.eventRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            recyclerView = null;
        }
        recyclerView.setAdapter(this.eventAdapter);
        recyclerView = this.eventRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        } else {
            listView = recyclerView;
        }
        // Adding the listener is the first use of the lazy holder in initViews, so addEventButton
        // and avatarView must already be bound here.
        listView.addOnScrollListener(this.getTrackerHolder());
        // Fills the list right away, so it is not left empty until the next refresh.
        this.refreshEventList();
    }

    /**
     * Supplier target for the adapter. checkNotNull throws a NullPointerException if the pager
     * reports no selected date.
     */
    private static final Date getSelectedDate(TrackerFragment fragment) {
        if (fragment.trackerRecycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        }

        TrackerRecyclerView trackerRecycler = fragment.trackerRecycler;
        if (trackerRecycler == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            trackerRecycler = null;
        }

        Date date = trackerRecycler.getSelectDate();
        Intrinsics.checkNotNull(date);
        return date;
    }

    /**
     * Pager callback fired with the newly selected date. Since the pager already shows that date,
     * this reloads sleep data and updates the icons and label, but does not move the pager. A null
     * date is ignored.
     */
    private static final void onDateChosen(TrackerFragment fragment, Date chosenDate) {
        if (chosenDate == null) return;
        SleepTracker.getInstance().reload(fragment.getContext(), chosenDate);
        fragment.updateDateIcons(chosenDate);
        fragment.updateDateLabel(chosenDate);
    }

    /**
     * Used by updateDateLabel for dates in the current year. When the indexed locale has one
     * particular language, both that locale and its own pattern are used; otherwise the current
     * app locale is used with a different pattern.
     */
    private final SimpleDateFormat getDayFormat() {
        if (dateFormat == null) {
            Locale locale = LocaleUtils.getLocaleForIndex(getContext());
            if (locale != null && StringDecoder.decode("", "").equals(locale.getLanguage())) {
                dateFormat = new SimpleDateFormat(StringDecoder.decode("", ""), locale);
            } else {
                dateFormat = new SimpleDateFormat(StringDecoder.decode("", ""), LocaleUtils.getCurrentLocale(getContext()));
            }
        }
        return dateFormat;
    }

    /**
     * Used by updateDateLabel for dates outside the current year, with the same locale choice as
     * getDayFormat but its own patterns.
     */
    private final SimpleDateFormat getWeekFormat() {
        if (timeFormat == null) {
            Locale locale = LocaleUtils.getLocaleForIndex(getContext());
            if (locale != null && StringDecoder.decode("", "").equals(locale.getLanguage())) {
                timeFormat = new SimpleDateFormat(StringDecoder.decode("", ""), locale);
            } else {
                timeFormat = new SimpleDateFormat(StringDecoder.decode("", ""), LocaleUtils.getCurrentLocale(getContext()));
            }
        }
        return timeFormat;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden banner also gives up its layout space.
     */
    private final void setBannerVisible(boolean visible) {
        View banner = this.bannerView;
        if (banner == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            banner = null;
        }
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing while detached. If a cached ad view exists, setLoading places it in adContainer
     * and its result decides banner visibility. Otherwise a load starts and the listener below
     * reacts when the ad is ready, released or closed.
     */
    private final void loadAd() {
        if (this.getActivity() != null) {
            // Fails fast if bindViews has not assigned the container before an ad is shown.
            if (this.adContainer == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }
            if (NativeAdLoader.holder.getInstance().hasCachedView()) {
                setBannerVisible(NativeAdLoader.holder.getInstance().setLoading(getActivity(), adContainer));
            } else {
                NativeAdLoader.holder.getInstance().load(getActivity());
                NativeAdLoader.holder.getInstance().setListener(new ActivityAdLoader.Listener() {

                    @Override
                    public void onRelease() {
                        Logger.logDebug(StringDecoder.decode("", ""));
                        setAdVisible(TrackerFragment.this, false);
                        if (getAdContainer(TrackerFragment.this) == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                        }

                        LinearLayout adContainer = getAdContainer(TrackerFragment.this);
                        if (adContainer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                            adContainer = null;
                        }

                        adContainer.setVisibility(View.GONE);
                        LinearLayout adContainer2 = getAdContainer(TrackerFragment.this);
                        if (adContainer2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                            adContainer2 = null;
                        }

                        adContainer2.removeAllViews();
                    }

                    @Override
                    public void onClose() {
                        Logger.logDebug(StringDecoder.decode("", ""));
                        setAdVisible(TrackerFragment.this, false);
                        LinearLayout adContainer = getAdContainer(TrackerFragment.this);
                        if (adContainer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                            adContainer = null;
                        }

                        adContainer.removeAllViews();
                    }

                    @Override
                    public void onReady() {
                        Logger.logDebug(StringDecoder.decode("", ""));
                        if (getAdContainer(TrackerFragment.this) == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                        }

                        boolean isLoading = NativeAdLoader.holder.getInstance().setLoading(getActivity(), getAdContainer(TrackerFragment.this));
                        setAdVisible(TrackerFragment.this, isLoading);
                    }
                });
            }
        }
    }

    // Bit 0 of the mask means the tracker's selected date is used instead of the given one.
    public static void refreshDateLabel(TrackerFragment fragment, Date date, int mask, Object o) {
        if ((mask & 1) != 0) {
            TrackerRecyclerView trackerRecyclerView = fragment.trackerRecycler;
            if (trackerRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                trackerRecyclerView = null;
            }
            Date selectedDate = trackerRecyclerView.getSelectDate();
            date = selectedDate;
        }
        // When bit 0 is clear the caller's date is used as given, and a null date makes
        // updateDateLabel return without changes.
        fragment.updateDateLabel(date);
    }

    /**
     * For today, both the navigation control and the day text are hidden. For any other day both
     * are shown, and the icon depends on whether the selected instant is before now: for example,
     * yesterday gets n_day_icon and tomorrow gets n_yesterday_icon.
     */
    private final void updateDateIcons(Date selectDate) {
        Date now = new Date();
        if (DateTimeUtils.isSameDay(selectDate, now)) {
            View navigationView = this.dateNavigationView;
            if (navigationView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                navigationView = null;
            }

            navigationView.setVisibility(View.GONE);
            View dayView = this.dateText;
            if (dayView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                dayView = null;
            }

            dayView.setVisibility(View.GONE);
        } else {
            View navigationView = this.dateNavigationView;
            if (navigationView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                navigationView = null;
            }

            navigationView.setVisibility(View.VISIBLE);
            View dayView = this.dateText;
            if (dayView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                dayView = null;
            }

            dayView.setVisibility(View.VISIBLE);
            TextView textView = this.dateText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                textView = null;
            }

            // Compares the full timestamps, not calendar days, so a selected date's time of day
            // matters only relative to the current instant.
            textView.setCompoundDrawablesWithIntrinsicBounds(selectDate.getTime() < now.getTime() ? R.drawable.n_day_icon : R.drawable.n_yesterday_icon, 0, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler handler = this.refreshHandler;
        if (handler != null) handler.removeMessages(this.refreshWhat);
        this.refreshHandler = null;
        ListenerRegistry.getInstance().clearAll();
    }

    @Override
    public void bindViews() {
        View babyNameView = findView(R.id.baby_name);
        Intrinsics.checkNotNull(
                babyNameView,
                StringDecoder.decode("", ""));
        this.babyNameText = (TextView) babyNameView;
        View ageView = findView(R.id.age);
        Intrinsics.checkNotNull(
                ageView,
                StringDecoder.decode("", ""));
        this.ageText = (TextView) ageView;
        View babyIcon = findView(R.id.baby_icon);
        Intrinsics.checkNotNull(
                babyIcon,
                StringDecoder.decode("", ""));
        this.babyIconView = (ImageView) babyIcon;
        View recyclerView = findView(R.id.recycler_view);
        Intrinsics.checkNotNull(
                recyclerView,
                StringDecoder.decode("", ""));
        this.eventRecyclerView = (RecyclerView) recyclerView;
        View trackerView = findView(R.id.tracker_recycler);
        Intrinsics.checkNotNull(
                trackerView,
                StringDecoder.decode("", ""));
        this.trackerRecycler = (TrackerRecyclerView) trackerView;
        View newEventView = findView(R.id.new_event);
        Intrinsics.checkNotNull(
                newEventView,
                StringDecoder.decode("", ""));
        this.addEventButton = newEventView;
        View newTimerView = findView(R.id.new_timer);
        Intrinsics.checkNotNull(
                newTimerView,
                StringDecoder.decode("", ""));
        this.addTimerButton = newTimerView;
        View medicineView = findView(R.id.medicine);
        Intrinsics.checkNotNull(
                medicineView,
                StringDecoder.decode("", ""));
        this.medicineButton = (ImageView) medicineView;
        View changeDateView = findView(R.id.change_date);
        Intrinsics.checkNotNull(
                changeDateView,
                StringDecoder.decode("", ""));
        this.dateNavigationView = changeDateView;
        View dayView = findView(R.id.day);
        Intrinsics.checkNotNull(
                dayView,
                StringDecoder.decode("", ""));
        this.dateText = (TextView) dayView;
        View babyFrame = findView(R.id.select_baby_frame);
        Intrinsics.checkNotNull(
                babyFrame,
                StringDecoder.decode("", ""));
        this.babyFrameView = babyFrame;
        View prevDayView = findView(R.id.prev_day);
        Intrinsics.checkNotNull(
                prevDayView,
                StringDecoder.decode("", ""));
        this.previousButton = (ImageView) prevDayView;
        View nextDayView = findView(R.id.next_day);
        Intrinsics.checkNotNull(
                nextDayView,
                StringDecoder.decode("", ""));
        this.nextButton = (ImageView) nextDayView;
        View selectDateView = findView(R.id.select_date);
        Intrinsics.checkNotNull(
                selectDateView,
                StringDecoder.decode("", ""));
        this.selectDateText = (TextView) selectDateView;
        View adContainerView = findView(R.id.ad_native_container);
        Intrinsics.checkNotNull(
                adContainerView,
                StringDecoder.decode("", ""));
        this.adContainer = (LinearLayout) adContainerView;
        View bannerContainerView = findView(R.id.banner_native_container);
        Intrinsics.checkNotNull(
                bannerContainerView,
                StringDecoder.decode("", ""));
        this.bannerView = bannerContainerView;
        View avatarIcon = findView(R.id.avatar_icon);
        Intrinsics.checkNotNull(
                avatarIcon,
                StringDecoder.decode("", ""));
        this.avatarView = (ImageView) avatarIcon;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tracker;
    }

    public String getScreenTitle() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void initViews() {
        long newDate = System.currentTimeMillis();
        View view = this.addEventButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }

        DebouncedClickListener debouncedClickListener = new DebouncedClickListener(this);

        view.setOnClickListener(debouncedClickListener);
        view = this.addTimerButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        view = this.medicineButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        view = this.dateNavigationView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        view = this.babyFrameView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        view = this.previousButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        view = this.nextButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        view = this.selectDateText;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            view = null;
        }
        view.setOnClickListener(new DebouncedClickListener(this));
        // Must come after the clickable views are bound, since it creates the lazy holder from
        // addEventButton and avatarView.
        this.setupEventList();
        TrackerRecyclerView tracker = this.trackerRecycler;
        if (tracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            tracker = null;
        }
        // The pager reports later date changes through onDateChosen.
        tracker.setupPager(this.getActivity(), newDate, date -> onDateChosen(this, date));
        // These run after the pager is set up because refreshBabyInfo reads the pager's selected
        // date for the label and refreshes its pages.
        this.refreshBabyInfo();
        this.scheduleRefresh();
        this.loadAd();
    }

    @Override
    public void initData() {
        WindowInsetsKt.applyInsets(this, WindowInsetsKt.defaultInsetTypes, false, 2, null);
    }

    @Override
    public void onDebouncedClick(View v) {
        if (!this.isAdded()) return;
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.change_date) {
            // Jumps back to today with the same path the end-of-day refresh uses.
            selectDate(new Date());
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                    "");
        } else if (id == R.id.new_event) {
            BabyEventCustomizedActivity.launch(this.getActivity(), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                    "");
        } else if (id == R.id.select_baby_frame) {
            SelectBabyActivity.launch(this.getActivity());
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                    "");
        } else if (id == R.id.select_date) {
            SelectDateActivity.Companion companion = SelectDateActivity.COMPANION;
            FragmentActivity activity = this.getActivity();
            Intrinsics.checkNotNull(
                    activity,
                    StringDecoder.decode("", ""));
            TrackerRecyclerView tracker = this.trackerRecycler;
            if (tracker == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                tracker = null;
            }
            // Passes the pager's selected date in milliseconds so the picker opens on the date
            // already shown.
            companion.startForResult(activity, 991, tracker.getSelectDate().getTime());
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                    "");
        } else if (id == R.id.medicine) {
            // goToMainScreen comes from the base fragment.
            goToMainScreen();
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
        } else if (id == R.id.next_day) {
            TrackerRecyclerView tracker = this.trackerRecycler;
            if (tracker == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                tracker = null;
            }
            // Moves the pager one page; any label or icon update depends on the pager's own date
            // callback.
            tracker.nextPage();
        } else if (id == R.id.prev_day) {
            TrackerRecyclerView tracker = this.trackerRecycler;
            if (tracker == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                tracker = null;
            }
            tracker.previousPage();
        } else if (id == R.id.new_timer) {
            ReminderActivity.launch(this.getActivity());
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""));
            BabyEventLogger.logLongMessage(this.getContext(), StringDecoder.decode("", ""),
                    "");
        }
    }

    /**
     * Public getters that read pager state for callers outside this class; each throws if
     * bindViews has not run.
     */
    public final int getSelectedIndex() {
        TrackerRecyclerView trackerRecyclerView = this.trackerRecycler;
        TrackerRecyclerView checkedTracker = trackerRecyclerView;
        if (trackerRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            checkedTracker = null;
        }
        return checkedTracker.getCurrentTrackerSelect();
    }

    public final long getSelectedTime() {
        TrackerRecyclerView tracker = this.trackerRecycler;
        if (tracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            tracker = null;
        }
        return tracker.getSelectDate().getTime();
    }

    public final int getPagePosition() {
        TrackerRecyclerView trackerRecyclerView = this.trackerRecycler;
        TrackerRecyclerView checkedTracker = trackerRecyclerView;
        if (trackerRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            checkedTracker = null;
        }
        return checkedTracker.getCurrentPosition();
    }

    /**
     * Returns early with no current baby, while detached, or with a null date. The age text is the
     * span from the baby's birthday to the selected date, so it shows the baby's age on the day
     * being viewed, not today.
     */
    public final void updateDateLabel(Date date) {
        BabyVo babyVo = BabyManager.getCurrentBaby();
        if (babyVo == null) return;

        if (!isAdded()) return;

        if (date == null) return;

        Date now = new Date();
        String text;
        // Dates in the same calendar year as now use getDayFormat; all others use getWeekFormat,
        // presumably a pattern that includes the year.
        if (DateTimeUtils.isSameYear(date, now)) {
            SimpleDateFormat simpleDateFormat = this.getDayFormat();
            if (simpleDateFormat != null) {
                text = simpleDateFormat.format(date);
            } else {
                text = null;
            }
        } else {
            SimpleDateFormat simpleDateFormat = this.getWeekFormat();
            if (simpleDateFormat != null) {
                text = simpleDateFormat.format(date);
            } else {
                text = null;
            }
        }

        TextView ageView = this.ageText;
        if (ageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            ageView = null;
        }

        ageView.setText(String.valueOf(DateTimeUtils.formatTimeSpan(this.getActivity(), date.getTime(), babyVo.birthdayDate)));
        TextView textView = this.selectDateText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            textView = null;
        }

        // An empty or null formatted result shows as an empty string rather than the text null.
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Does nothing while detached or with no current baby. The name is set only when it is
     * non-empty, so a blank name leaves the previous text in place. The event list, the date label
     * (using the pager's own date through mask 1) and the pager pages are refreshed before the
     * frame and icon.
     */
    public final void refreshBabyInfo() {
        if (!isAdded()) return;

        BabyVo babyVo = BabyManager.getCurrentBaby();
        if (babyVo == null) return;

        if (!TextUtils.isEmpty(babyVo.name)) {
            TextView nameView = this.babyNameText;
            if (nameView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                nameView = null;
            }

            nameView.setText(babyVo.name);
        }

        this.refreshEventList();
        refreshDateLabel(this, null, 1, null);
        this.refreshTracker();
        // Any failure while building the frame drawable is printed and skipped, leaving the
        // previous background, so the icon below still loads.
        try {
            View frameView = this.babyFrameView;

            if (frameView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                frameView = null;
            }

            frameView.setBackground(DrawableUtils.createFrameDrawable(Color.WHITE, this.getResources().getDimension(R.dimen.one_dp), BabyColors.INSTANCE.getColor(babyVo.babyFrameColorId), (int) this.getResources().getDimension(R.dimen.one_dp_six)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView iconView = this.babyIconView;
        if (iconView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            iconView = null;
        }
        // The default circle icon is passed for use when the baby has no usable image path.
        DrawableUtils.loadImage(iconView, babyVo.iconImagePath, R.drawable.default_baby_icon_circle);
    }

    /**
     * Moves the pager straight to the date through selectDate, without the nearness check that
     * selectDate below passes to selectDateSmooth. Null dates are ignored.
     */
    public final void setSelectedDate(Date date) {
        if (date == null) {
            return;
        }
        SleepTracker.getInstance().reload(this.getContext(), date);
        TrackerRecyclerView tracker = this.trackerRecycler;
        if (tracker == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            tracker = null;
        }
        tracker.selectDate(this.getActivity(), date);
        this.updateDateLabel(date);
        this.updateDateIcons(date);
    }

    /**
     * Reloads sleep data, then moves the pager through selectDateSmooth, then updates the label
     * and icons. Null dates are ignored.
     */
    public final void selectDate(Date date) {
        if (date == null) {
            return;
        }
        SleepTracker.getInstance().reload(this.getContext(), date);
        TrackerRecyclerView trackerRecyclerView = this.trackerRecycler;
        TrackerRecyclerView currentTracker = null;
        TrackerRecyclerView targetTracker = trackerRecyclerView;
        if (trackerRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            targetTracker = null;
        }
        FragmentActivity activity = this.getActivity();
        TrackerRecyclerView current = this.trackerRecycler;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
        } else {
            currentTracker = current;
        }
        // The nearness check compares the target with the pager's selection before the move, so
        // the flag reflects the distance of this jump.
        targetTracker.selectDateSmooth(activity, date, DateTimeUtils.isNearDate(date, currentTracker.getSelectDate()));
        this.updateDateLabel(date);
        this.updateDateIcons(date);
    }

    /**
     * Fetches the event list, shows the list only when the holder's shouldShowList accepts the
     * count, and resets the scroll position when setEvents reports true. The view scroll and the
     * holder's offset are both reset, so the hint logic tracks the list position.
     */
    public final void refreshEventList() {
        if (!isAdded()) {
            return;
        }

        List<BabyEventListVo> events = BabyEventUtils.getEventList(getActivity(), true);
        View listView = this.eventRecyclerView;
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            listView = null;
        }

        // getTrackerHolder here can be the first access, so the bound buttons and an attached
        // activity are needed even when the list is empty.
        listView.setVisibility(this.getTrackerHolder().shouldShowList(events.size()) ? View.VISIBLE : View.GONE);
        BabyEventListAdapter babyEventListAdapter = this.eventAdapter;
        if (babyEventListAdapter != null ? babyEventListAdapter.setEvents(events) : false) {
            View scrollView = this.eventRecyclerView;
            if (scrollView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                scrollView = null;
            }

            scrollView.scrollTo(0, 0);
            this.getTrackerHolder().setScrollOffset(0);
        }
    }

    /**
     * Any exception, including an unbound pager, is swallowed, so a refresh before binding does
     * nothing.
     */
    public final void refreshTracker() {
        try {
            if (trackerRecycler == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
            }

            // TrackerRecyclerView is a ViewPager2 subtype, so refreshPages is called through that
            // base type.
            ViewPager2 trackerRecyclerView = trackerRecycler;
            ViewPager2 pagerView = trackerRecyclerView;
            if (trackerRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decode("", ""));
                pagerView = null;
            }

            pagerView.refreshPages();
        } catch (Exception exception) {
            return;
        }
    }

    // Members MainActivity calls on this tab.
    public final void onDateSelected(Date date) {
        selectDate(date);
    }

    /**
     * refreshData and reload both run the full refreshBabyInfo; refreshUser refreshes only the
     * event list; refreshRecords refreshes only the pager pages.
     */
    public final void refreshData() {
        refreshBabyInfo();
    }

    public final void refreshUser() {
        refreshEventList();
    }

    public final void refreshRecords() {
        refreshTracker();
    }

    public final void reload() {
        refreshBabyInfo();
    }

}
