/*
 * Shows the user's reminders in a sorted list and offers a slide-up menu of baby event types for
 * creating a new reminder. initViews wires the list, the type buttons and the floating toggle, and
 * onResume reloads the reminders through refreshData so the list matches storage whenever the
 * screen comes back. The nested adapter sorts the reminders, draws each one as enabled or
 * disabled, and on a switch change saves all of them and reschedules them on a background
 * executor. The toggle's view tag holds the menu state that onClick, openMenu and closeMenu share,
 * so a tap during an animation is ignored.
 */
package app.analysis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.babycare.BabyEventUtils;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BabyEventLogger;
import app.util.BackgroundExecutor;
import app.util.DateTimeUtils;
import app.util.DebouncedClickListener;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;
import app.reminder.ReminderUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderActivity;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderInfoActivity;
import simple.babytracker.newbornfeeding.babycare.activity.ReminderNotificationPermissionActivity;
import simple.babytracker.newbornfeeding.babycare.vo.ReminderListItemVo;

public class ReminderListFragment extends BabyBaseFragment implements View.OnClickListener {

    public final static String SCREEN_NAME = StringDecoder.decode("", "");

    /**
     * Argument key read in initViews; when its boolean is true the back icon shows a collapse
     * arrow and closes the hosting ReminderActivity instead of going to the main screen.
     */
    public final static String ARG_SELECTED = StringDecoder.decode("", "");

    /**
     * Copied from the arguments in initViews; false when no arguments are given.
     */
    private boolean showSelected = false;

    private RecyclerView reminderList;

    private ReminderListAdapter listAdapter;

    private ImageView backIcon;

    /**
     * menuLayer holds the whole menu and stays GONE while it is closed, menuContainer is the part
     * that slides, fabToggle opens and closes it, and a tap on dismissView closes it.
     */
    private View menuContainer,menuLayer,fabToggle,bottomBar,dismissView;

    /**
     * Buttons of the type menu; each is bound in initViews to the event type number in its name.
     */
    private ImageView eventIcon1, eventIcon2, eventIcon3, eventIcon6,
            eventIcon7, eventIcon8, eventIcon10, eventIcon11,
            eventIcon15, eventIcon16, eventIcon17, eventIcon18, eventIcon19;

    /**
     * Dims the screen behind the open menu: 0.7 alpha when open, 0 when closed.
     */
    private View dimOverlay;

    @Override
    public void bindViews() {

        // Must run before initViews, which uses all of these fields without null checks.
        backIcon = (ImageView) findView(R.id.back_icon);
        reminderList = (RecyclerView) findView(R.id.reminder_list);

        eventIcon3 = (ImageView) findView(R.id.event_icon_3);
        eventIcon6 = (ImageView) findView(R.id.event_icon_6);
        eventIcon2 = (ImageView) findView(R.id.event_icon_2);
        eventIcon7 = (ImageView) findView(R.id.event_icon_7);
        eventIcon1 = (ImageView) findView(R.id.event_icon_1);
        eventIcon8 = (ImageView) findView(R.id.event_icon_8);
        eventIcon19 = (ImageView) findView(R.id.event_icon_19);
        eventIcon18 = (ImageView) findView(R.id.event_icon_18);
        eventIcon15 = (ImageView) findView(R.id.event_icon_15);
        eventIcon16 = (ImageView) findView(R.id.event_icon_16);
        eventIcon17 = (ImageView) findView(R.id.event_icon_17);
        eventIcon11 = (ImageView) findView(R.id.event_icon_11);
        eventIcon10 = (ImageView) findView(R.id.event_icon_10);

        dimOverlay = findView(R.id.dim_overlay);
        menuContainer = findView(R.id.menu_container);
        menuLayer = findView(R.id.menu_layer);
        fabToggle = findView(R.id.fab_toggle);
        bottomBar = findView(R.id.bottom_bar);
        dismissView = findView(R.id.dismiss_view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_settings_reminder;
    }

    public String getSubtitle() {
        return SCREEN_NAME;
    }

    @Override
    public void initViews() {
        // A fragment created without arguments keeps showSelected false and the default back icon.
        if(getArguments() != null){
            showSelected = getArguments().getBoolean(ARG_SELECTED, false);
            if(showSelected){
                backIcon.setImageResource(R.drawable.dropdown_shrink);
            }
        }
        backIcon.setOnClickListener(this);
        // The adapter is created here, so refreshData does nothing before initViews has run.
        setupRecyclerView();
        setupTypeButton(eventIcon3, 3);
        setupTypeButton(eventIcon6, 6);
        setupTypeButton(eventIcon2, 2);
        setupTypeButton(eventIcon7, 7);
        setupTypeButton(eventIcon1, 1);
        setupTypeButton(eventIcon8, 8);
        setupTypeButton(eventIcon19, 19);
        setupTypeButton(eventIcon18, 18);
        setupTypeButton(eventIcon15, 15);
        setupTypeButton(eventIcon16, 16);
        setupTypeButton(eventIcon17, 17);
        setupTypeButton(eventIcon11, 11);
        setupTypeButton(eventIcon10, 10);

        // The menu starts hidden, so the first tap on the toggle opens it.
        menuLayer.setVisibility(View.GONE);
        // Toggle tag: 0 = animating, 1 = menu closed, 2 = menu open
        fabToggle.setTag(1);
        fabToggle.setOnClickListener(this);
        dismissView.setOnClickListener(this);

        // Deferred with post so the bottom bar has been measured; its height then pushes the
        // container below the visible area. closeMenu later moves it back to this same offset.
        bottomBar.post(new Runnable() {
            @Override
            public void run() {
                int bottomBarHeight = bottomBar.getHeight();
                menuContainer.setY(bottomBarHeight);
            }
        });

    }

    @Override
    public void setupStatusBar() {
        // Uses the top system bar inset as the top margin of the root view, keeping the content
        // below the status bar.
        WindowInsetsKt.applyInsetsListener(findView(R.id.setting_root),WindowInsetsKt.systemBarTypes,true,(view, insets) -> {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.topMargin = insets.top;
            view.setLayoutParams(layoutParams);
            return null;
        });
        WindowInsetsKt.applyInsetsToFragment(this,WindowInsetsKt.captionBarTypes,true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run while the fragment is not attached; refreshData needs an activity to
        // load from.
        if(!isAdded())return;
        refreshData();
    }

    /**
     * Reloads every reminder from storage and hands it to the adapter, which sorts and redraws it.
     * Returns quietly if setupRecyclerView has not run yet.
     */
    public void refreshData(){
        if(listAdapter != null){
            List<ReminderListItemVo> items = ReminderUtils.loadReminders(getActivity());
            listAdapter.setItems(items);
        }
    }

    private void setupRecyclerView(){
        reminderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        listAdapter = new ReminderListAdapter(getActivity());
        reminderList.setAdapter(listAdapter);
        // Adds top space above the first row and action-bar-height space below the last row so the
        // last card is not hidden under the bottom bar. With a single row, position 0 is also the
        // last, so only the bottom space applies because the checks are else-if.
        reminderList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // getChildAdapterPosition is -1 for a view being removed; that is below the last
                // index, so such a view gets no offset.
                if(pos >= parent.getAdapter().getItemCount() - 1){
                    outRect.bottom = (int) getResources().getDimension(R.dimen.main_action_bar_height);
                }else if(pos == 0){
                    outRect.top = (int) getResources().getDimension(R.dimen.main_item_spacing);
                }
            }
        });
    }

    /**
     * Gives a menu button a background in the event type's color with an onSurface stroke, and on
     * click starts ReminderInfoActivity for a new reminder of that type.
     */
    private void setupTypeButton(ImageView btn, int babyEventType){
        btn.setBackground(DrawableUtils.createIconBackground(
                BabyEventUtils.getColor(babyEventType),
                (int) getResources().getDimension(R.dimen.stroke_width),
                getResources().getColor(R.color.onSurface)));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving after the fragment was detached, when
                // getActivity would be null.
                if(!isAdded())return;
                BabyEventLogger.logLongMessage(v.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", "") + babyEventType);
                ReminderInfoActivity.startForNewReminder(getActivity(), babyEventType);

                // The menu closes 200 ms after the start of the new activity has been requested,
                // using the usual animation, so the tag goes through 0 back to 1.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeMenu();
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the toggle, the dismiss area and the back icon.
        if(!isAdded())return;
        int id = v.getId();
        if(id == R.id.fab_toggle){
            // Tag 0 matches neither branch, so taps while the menu is moving do nothing; this
            // keeps openMenu and closeMenu from overlapping.
            int tag = (int) fabToggle.getTag();
            if(tag == 2){
                closeMenu();
            }else if(tag == 1){
                openMenu();
            }
        }else if(id == R.id.dismiss_view){
            closeMenu();
        }else if(id == R.id.back_icon){
            // In selection mode the host is expected to be a ReminderActivity; any other host
            // makes the back icon do nothing.
            if(showSelected){
                if(getActivity() instanceof ReminderActivity){
                    ((ReminderActivity)getActivity()).closeWithTransition();
                }
            }else{
                goToMainScreen();
            }
        }
    }

    /**
     * Sets the tag to 0 for the length of the animation and makes the layer visible before the
     * slide so the movement can be seen. Container y goes to 0, the overlay fades to 0.7 and the
     * toggle turns 45 degrees, all over 300 ms; the tag becomes 2 only when the container
     * animation ends.
     */
    private void openMenu(){
        fabToggle.setTag(0);
        menuLayer.setVisibility(View.VISIBLE);

        try {
            dimOverlay.setAlpha(0f);
            try {
                menuContainer.animate().y(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fabToggle.setTag(2);
                    }
                }).start();
                dimOverlay.animate().alpha(0.7f).setDuration(300).start();
                fabToggle.animate().rotation(45).setDuration(300).start();
            }catch (Exception ex){
                ex.printStackTrace();
                fabToggle.setRotation(45);
                menuContainer.setTranslationY(0f);
                menuContainer.setAlpha(1f);
                dimOverlay.setAlpha(0.7f);
                fabToggle.setTag(2);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            fabToggle.setRotation(45);
            menuContainer.setTranslationY(0f);
            menuContainer.setAlpha(1f);
            dimOverlay.setAlpha(0.7f);
            fabToggle.setTag(2);
        }
    }

    /**
     * Mirror of openMenu: the overlay is cleared at once, the container slides back down by the
     * bottom bar height, and only at the end of that animation is the layer hidden and the tag set
     * to 1.
     */
    private void closeMenu(){
        fabToggle.setTag(0);
        dimOverlay.setAlpha(0f);

        try {
            menuContainer.animate().y(bottomBar.getHeight()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    menuLayer.setVisibility(View.GONE);
                    fabToggle.setTag(1);
                }
            }).start();
            fabToggle.animate().rotation(0).setDuration(300).start();
        }catch (Exception ex){
            fabToggle.setRotation(0);
            fabToggle.setTag(1);
            menuContainer.setTranslationY(bottomBar.getHeight());
            menuLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Static so it holds no reference to the fragment; it reaches the activity only through a weak
     * reference and keeps its own copy of the sorted list.
     */
    private static class ReminderListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ReminderListAdapter.ReminderViewHolder> {

        /**
         * Item sizes in pixels, read once from dimension resources in the constructor; timed rows
         * use timedItemHeight and interval rows intervalItemHeight.
         */
        private int cornerRadius;

        private int timedItemHeight;

        private int intervalItemHeight;

        /**
         * A WeakReference does not keep the activity reachable, so get can return null once the
         * activity is gone; each use checks for that before starting a new screen.
         */
        private WeakReference<Activity> activityRef;

        /**
         * Always holds the result of arrangeItems; setItems clears it and fills it again rather
         * than replacing it.
         */
        private List<ReminderListItemVo> items;

        public ReminderListAdapter(Activity activity){
            items = new ArrayList<>();
            activityRef = new WeakReference<>(activity);
            cornerRadius = (int) activity.getResources().getDimension(R.dimen.empty_view_radius);
            timedItemHeight = (int) activity.getResources().getDimension(R.dimen.greater_view_height);
            intervalItemHeight = (int) activity.getResources().getDimension(R.dimen.view_height_124);

        }

        // Order: enabled interval, enabled timed, disabled interval, disabled timed
        private List<ReminderListItemVo> arrangeItems(List<ReminderListItemVo> source){
            // reminderType 1 counts as timed and every other value as interval; within each of the
            // four groups the list order comes from the sort below.
            List<ReminderListItemVo> selectedIntervalL = new ArrayList<>();
            List<ReminderListItemVo> selectedTimedL = new ArrayList<>();

            List<ReminderListItemVo> unselectedIntervalL = new ArrayList<>();
            List<ReminderListItemVo> unselectedTimedL = new ArrayList<>();

            for(ReminderListItemVo vo : source){
                if(vo.isSelected){
                    if(vo.reminderType == 1){
                        selectedTimedL.add(vo);
                    }else{
                        selectedIntervalL.add(vo);
                    }
                }else{
                    if(vo.reminderType == 1){
                        unselectedTimedL.add(vo);
                    }else{
                        unselectedIntervalL.add(vo);
                    }
                }
            }
            // Interval groups sort by mInterValHours ascending and timed groups by time of day;
            // Collections.sort is stable, so ties keep their loaded order.
            Collections.sort(selectedIntervalL,new ReminderComparator(false));
            Collections.sort(unselectedIntervalL,new ReminderComparator(false));

            Collections.sort(unselectedTimedL,new ReminderComparator(true));
            Collections.sort(selectedTimedL,new ReminderComparator(true));
            List<ReminderListItemVo> result = new ArrayList<>();
            result.addAll(selectedIntervalL);
            result.addAll(selectedTimedL);
            result.addAll(unselectedIntervalL);
            result.addAll(unselectedTimedL);

            return result;
        }

        /**
         * Built on first use from the first context that asks and reused for every row after that.
         */
        private SimpleDateFormat timeFormat;

        private SimpleDateFormat getTimeFormat(Context context){
            if(timeFormat == null){
                timeFormat = DateTimeUtils.getTimeFormat(context);
            }
            return timeFormat;
        }

        @Override
        public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
            // Rows are reused, so every view property that differs between items is set again
            // here; leaving one out would show values from an earlier item.
            ReminderListItemVo item = items.get(position);
            holder.timeGroup.setVisibility(View.VISIBLE);
            int titleRes = BabyEventUtils.getTitleRes(item.babyEventType);
            int iconRes = BabyEventUtils.getIconRes(item.babyEventType, true);
            // Event type 1 takes its title and icon from these resources in place of the ones
            // returned by BabyEventUtils.
            if(item.babyEventType == 1){
                titleRes = R.string.baby_poop;
                iconRes = R.drawable.icon_diaper_g;
            }

            holder.titleText.setText(titleRes);
            holder.typeIcon.setImageResource(iconRes);
            Drawable bg = DrawableUtils.createRoundedBackground(BabyEventUtils.getColor(item.babyEventType), cornerRadius);
            holder.itemContainer.setBackground(bg);
            if(holder.enabledSwitch != null) {
                // The old listener is removed first, so setChecked on a reused row does not fire
                // the handler that belonged to its previous item.
                holder.enabledSwitch.setOnCheckedChangeListener(null);
                // Without notification permission and the right to schedule alarms, the item is
                // marked unselected in memory, so the switch shows off even for a reminder stored
                // as on.
                if(!(AppUtils.areNotificationsEnabled(holder.enabledSwitch.getContext()) && AppUtils.canScheduleAlarms(holder.enabledSwitch.getContext()))){
                    item.isSelected = false;
                }
                holder.enabledSwitch.setChecked(item.isSelected);
            }
            // Disabled rows get grey text, a grey rounded background in place of the event color,
            // and no status icon.
            if(!item.isSelected){
                holder.statusIcon.setImageBitmap(null);
                holder.titleText.setTextColor(0xFF797979);
                holder.timeText.setTextColor(0xFF797979);
                holder.repeatText.setTextColor(0xFF797979);
                Drawable unselectedBg = DrawableUtils.createRoundedBackground(0xFFE3E3E3, cornerRadius);
                holder.itemContainer.setBackground(unselectedBg);
            }else{
                holder.statusIcon.setImageResource(R.drawable.icon_selected);
                // Enabled rows of a type in validEventTypes get white text; other types get dark
                // text.
                if(ReminderUtils.validEventTypes.contains(item.babyEventType)){
                    holder.titleText.setTextColor(0xFFFFFFFF);
                    holder.timeText.setTextColor(0xFFFFFFFF);
                    holder.repeatText.setTextColor(0xFFFFFFFF);
                }else{
                    holder.titleText.setTextColor(0xDE000000);
                    holder.timeText.setTextColor(0xDE000000);
                    holder.repeatText.setTextColor(0xDE000000);
                }

            }
            // A timed row shows its hour and minute formatted with the cached time format, for
            // example hour 7 and minute 30 give the locale's form of 07:30, and it hides the
            // repeat line.
            if(item.reminderType == 1){
                ViewGroup.LayoutParams layoutParams = holder.itemContainer.getLayoutParams();
                layoutParams.height = timedItemHeight;
                holder.repeatText.setVisibility(View.GONE);

                // Only the hour and minute fields are set, so just the time of day of this
                // calendar is used.
                Calendar calendar = DateTimeUtils.newCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, item.hour);
                calendar.set(Calendar.MINUTE, item.minute);
                holder.timeText.setText(getTimeFormat(holder.timeText.getContext()).format(calendar.getTime()));
                holder.timeText.setVisibility(View.VISIBLE);
            }else{
                // An interval row shows its repeat interval at all times and its time line only
                // while the row is enabled.
                ViewGroup.LayoutParams layoutParams = holder.itemContainer.getLayoutParams();
                layoutParams.height = intervalItemHeight;
                holder.repeatText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                holder.timeText.setText(ReminderUtils.describeReminderTime(holder.timeText.getContext(), item));
                // An interval of exactly 1 hour uses its own string; other values go into the
                // format string as text, for example 3 gives the interval format filled with "3".
                if(item.mInterValHours == 1){
                    holder.repeatText.setText(holder.timeText.getContext().getString(R.string.reminder_item_interval_format_2));
                }else{
                    holder.repeatText.setText(holder.timeText.getContext().getString(R.string.reminder_item_interval_format, "" + item.mInterValHours));
                }

            }
            holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning on a reminder without the needed permissions opens the permission
                    // screen with request code 611 and this row's bound position, and leaves the
                    // item unchanged.
                    if(!item.isSelected){
                        if(!(AppUtils.areNotificationsEnabled(buttonView.getContext()) && AppUtils.canScheduleAlarms(buttonView.getContext()))){
                            //预约权限未开启
                            if(activityRef.get() == null){
                                return;
                            }
                            Intent intent = new Intent(buttonView.getContext(), ReminderNotificationPermissionActivity.class);
                            intent.putExtra(StringDecoder.decode("", ""), position);
                            activityRef.get().startActivityForResult(intent, 611);
                            return;
                        }
                    }
                    // Turning on or off updates the shared item object, which refreshes the order
                    // and row type of the list.
                    item.isSelected = isChecked;
                    // A copy is needed because setItems clears this.items before it reads its
                    // argument; passing this.items itself would leave the list empty.
                    List<ReminderListItemVo> newItems = new ArrayList<>();
                    newItems.addAll(ReminderListAdapter.this.items);
                    setItems(newItems);
                    // Saving and rescheduling run off the main thread; any exception is printed
                    // and dropped, so a failed save leaves the in-memory list ahead of storage.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                ReminderUtils.saveReminders(buttonView.getContext(), ReminderListAdapter.this.items);
                                ReminderUtils.rescheduleAll(buttonView.getContext());
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            });
            // A tap on the card opens ReminderInfoActivity to edit this item;
            // DebouncedClickListener stands between the tap and the callback.
            holder.itemContainer.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
                @Override
                public void onDebouncedClick(View v) {
                    if(activityRef.get() == null){
                        return;
                    }
                    ReminderInfoActivity.startEditReminder(activityRef.get(), item);
                }
            }));


        }

        @NonNull
        @Override
        public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 1002 is returned by getItemViewType for enabled items and gets the enabled layout;
            // 1001 and any other value get the disabled one.
            if(viewType == 1002){
                return new ReminderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_enabled_item,parent,false));
            }else {
                return new ReminderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_disabled_item,parent,false));
            }
        }

        /**
         * Sorts the given reminders with arrangeItems, then redraws the whole list, because
         * positions may change after sorting.
         */
        public void setItems(List<ReminderListItemVo> items){
            this.items.clear();
            this.items.addAll(arrangeItems(items));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type follows isSelected, so switching a reminder on or off changes its
            // layout on the next full redraw.
            ReminderListItemVo item = items.get(position);
            if(!item.isSelected){
                return 1001;
            }else{
                return 1002;
            }
        }

        /**
         * Holds the views of one row; both row layouts are expected to contain every id looked up
         * here.
         */
        public class ReminderViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;

            TextView timeText;

            TextView repeatText;

            SwitchCompat enabledSwitch;

            Group timeGroup;

            ImageView typeIcon;

            View itemContainer;

            ImageView statusIcon;

            public ReminderViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.title_text);
                timeText = itemView.findViewById(R.id.time_text);
                repeatText = itemView.findViewById(R.id.repeat_text);
                enabledSwitch = itemView.findViewById(R.id.enabled_switch);
                timeGroup = itemView.findViewById(R.id.time_group);
                typeIcon = itemView.findViewById(R.id.type_icon);
                itemContainer = itemView.findViewById(R.id.item_container);
                statusIcon = itemView.findViewById(R.id.status_icon);

                // The switch thumb and track take their colors from color state lists, so they
                // follow the checked state.
                ColorStateList thumbState = enabledSwitch.getContext().getResources().getColorStateList(R.color.switch_thumb);
                ColorStateList trackState = enabledSwitch.getContext().getResources().getColorStateList(R.color.switch_track);
                enabledSwitch.setThumbTintList(thumbState);
                enabledSwitch.setTrackTintList(trackState);
            }

        }

    }


    /**
     * Orders reminders ascending by one key: minutes since midnight when byTime is true, or the
     * interval length in hours when it is false.
     */
    private static class ReminderComparator implements Comparator<ReminderListItemVo> {

        private boolean byTime;

        public ReminderComparator(boolean byTime){
            this.byTime = byTime;
        }

        @Override
        public int compare(ReminderListItemVo o1, ReminderListItemVo o2) {
            if(byTime){
                // Converts a time of day to minutes so that hour and minute compare as one number,
                // for example 7:30 gives 450 and 21:05 gives 1265, so 7:30 sorts first.
                int time1 = o1.hour * 60 + o1.minute;
                int time2 = o2.hour * 60 + o2.minute;
                if(time1 > time2){
                    return 1;
                }else if(time1 < time2){
                    return -1;
                }else{
                    return 0;
                }
            }else{
                // Interval reminders compare only by hour count; two with the same interval return
                // 0 and keep their relative order in the stable sort.
                int time1 = o1.mInterValHours;
                int time2 = o2.mInterValHours;
                if(time1 > time2){
                    return 1;
                }else if(time1 < time2){
                    return -1;
                }else{
                    return 0;
                }
            }
        }

    }

}
