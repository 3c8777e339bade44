/*
 * Lets the user reorder baby event types by dragging and switch each one on or off, while a
 * horizontal strip previews the ones switched on. initData loads the list into events and keeps a
 * deep copy in originalEvents. The vertical draggable list edits events in place, reordering it in
 * onMoveItem and setting isOpen from each switch. After each drop or toggle, refreshOpenList
 * rebuilds the preview from the same objects. The back key and the back button both run
 * saveAndFinish, which logs and saves the list only when some position differs from the copy.
 * Across recreation the list travels in the instance-state bundle as a Parcelable array. initData
 * relies on the views that initViews looks up.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.babycare.BabyEventUtils;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import app.text.StringDecoder;

import app.util.BabyEventLogger;
import app.util.DrawableUtils;
import app.util.WindowInsetsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import simple.babytracker.newbornfeeding.babycare.vo.BabyEventListVo;
import simple.babytracker.newbornfeeding.babycare.R;

public class BabyEventCustomizedActivity extends BaseActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the events array and
     * onRestoreInstanceState reads it back.
     */
    private static final String eventsStateKey = StringDecoder.a("", "");
    private static final String screenName = StringDecoder.a("", "");
    private RecyclerView eventsRecyclerView;
    private RecyclerView openEventsRecyclerView;
    private ImageView backButton;
    private TextView titleView;
    /**
     * 所有事件的数据列表
     */
    private List<BabyEventListVo> events = new CopyOnWriteArrayList<BabyEventListVo>();
    /**
     * Filled with copy() results in initData, so toggling isOpen on an entry of events leaves this
     * baseline unchanged.
     */
    private List<BabyEventListVo> originalEvents = new ArrayList<BabyEventListVo>();
    private RecyclerViewDragDropManager dragHelper;
    private int iconSize = 0;
    private CustomizedEventAdapter customizedAdapter;
    private OpenEventAdapter openEventsAdapter;

    /**
     * Compares entry by entry with equals, so a pure reorder also counts as a change: original
     * [A,B] against current [B,A] differs at index 0. An exception from get, such as events
     * holding fewer entries, is also treated as changed.
     */
    private void saveAndFinish() {
        boolean isChanged = false;
        for (int i = 0; i < originalEvents.size(); i++) {
            try {
                if (!originalEvents.get(i).equals(events.get(i))) {
                    isChanged = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isChanged = true;
                break;
            }
        }
        // When nothing differs, neither logging nor saving happens and the screen just closes.
        if (isChanged) {
            // save
            BabyEventLogger.logOpenEvents(this, events);
            BabyEventUtils.saveEventList(this, events);
        }
        finish();
        overridePendingTransition(2130772020, 2130772024);
    }

    /**
     * Tests (x,y) against v's layout bounds shifted by its translation, with all four edges
     * inclusive. Coordinates must be in v's parent space. Each translation has 0.5 added before
     * truncation, e.g. translationX 2.6 gives tX 3, so a left of 10 becomes 13.
     */
    static public boolean isPointInView(View v, int x, int y) {
        int tX = (int) (v.getTranslationX() + 0.5f);
        int tY = (int) (v.getTranslationY() + 0.5f);
        int left = v.getLeft() + tX;
        int right = v.getRight() + tX;
        int top = v.getTop() + tY;
        int bottom = v.getBottom() + tY;

        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the entry source on every creation, recreations included.
        reportEntrySource();
    }

    private void setupOpenEventsList() {
        // Horizontal and not reversed; the adapter is filled at once from events, which initData
        // has loaded by the time it calls this.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        openEventsRecyclerView.setLayoutManager(linearLayoutManager);
        openEventsAdapter = new OpenEventAdapter();
        openEventsRecyclerView.setAdapter(openEventsAdapter);
        openEventsAdapter.setOpenEvents(events);
    }

    private void reportEntrySource() {
        // Stays empty when there is no intent or the extra is absent.
        String source = "";
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(StringDecoder.a("", ""))) {
            source = intent.getStringExtra(StringDecoder.a("", ""));
        }
        BabyEventLogger.logLongMessage(this, StringDecoder.a("", ""), source);
    }

    public static void launch(Activity activity, String source) {

        Intent intent = new Intent(activity, BabyEventCustomizedActivity.class);
        intent.putExtra(StringDecoder.a("", ""), source);
        activity.startActivity(intent);
        // Plays a custom enter transition for the new screen.
        activity.overridePendingTransition(2130772021, 2130772023);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default handling does not finish the activity a
        // second time; all other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BabyEventLogger.logLongMessage(this, StringDecoder.a("", ""), StringDecoder.a("", ""));
            saveAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshOpenList() {
        // openEventsAdapter is null until setupOpenEventsList runs; before that only events itself
        // changes.
        if (openEventsAdapter != null) {
            openEventsAdapter.setOpenEvents(events);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (events != null) {
                // The cast implies BabyEventListVo is Parcelable; any exception is printed and the
                // bundle then simply lacks the key.
                outState.putParcelableArray(eventsStateKey,
                        (BabyEventListVo[]) events.toArray(new BabyEventListVo[events.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // With no saved array, parcelables is null and the loaded list is kept.
        Parcelable[] parcelables = savedInstanceState.getParcelableArray(eventsStateKey);
        if (events != null && parcelables != null) {
            // Refills the same list object in place, since both adapters and saveAndFinish read
            // this field.
            events.clear();
            for (Parcelable parcelable : parcelables) {
                events.add((BabyEventListVo) parcelable);
            }
            refreshOpenList();
        }
    }

    public String getScreenName() {
        return StringDecoder.a("", "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_baby_event_customized;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.back_icon_button);
        eventsRecyclerView = findViewById(R.id.events_list);
        openEventsRecyclerView = findViewById(R.id.open_events_list);
        titleView = findViewById(R.id.item_title);
    }

    @Override
    public void initData() {
        eventsRecyclerView.setFocusable(false);
        titleView.setText(getString(R.string.customize_title_format, getString(R.string.event_customized_name)));
        // getDimension returns pixels as a float, truncated here to an int.
        iconSize = (int) getResources().getDimension(R.dimen.customized_icon_size);
        // 加载事件列表
        List<BabyEventListVo> eventList = BabyEventUtils.getEventList(this, false);
        events.clear();
        events.addAll(eventList);
        // 保存原始数据用于比较
        originalEvents.clear();
        for (BabyEventListVo event : events) {
            // Deep copies, so later edits to events cannot change what saveAndFinish compares
            // against.
            originalEvents.add(event.copy());
        }
        // 设置拖拽排序列表
        eventsRecyclerView.setHasFixedSize(true);
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dragHelper = new RecyclerViewDragDropManager();
        customizedAdapter = new CustomizedEventAdapter();
        // The library's wrapper, not customizedAdapter itself, is what goes on the RecyclerView so
        // drag handling can intercept binding.
        RecyclerView.Adapter customizedHolder = dragHelper.createWrappedAdapter(customizedAdapter);
        dragHelper.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {

            @Override
            public void onItemDragStarted(int fromPosition) {

            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean moved) {
                // By the drop, onMoveItem has already reordered events, so the preview is rebuilt
                // in the new order.
                refreshOpenList();
            }

            @Override
            public void onItemDragPositionChanged(int toPosition, int fromPosition) {

            }

            @Override
            public void onItemDragMoveDistanceUpdated(int fromPosition, int toPosition) {

            }
        });
        eventsRecyclerView.setHasFixedSize(true);
        eventsRecyclerView.setAdapter(customizedHolder);
        RecyclerView.ItemAnimator itemAnimator = eventsRecyclerView.getItemAnimator();
        // Turning off change animations stops rebound rows from cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        dragHelper.attachRecyclerView(eventsRecyclerView);
        eventsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Only the last row gets bottom spacing and only the first gets top spacing; with
                // a single row, index 0 equals count-1, so only the bottom branch applies.
                int index = parent.getChildAdapterPosition(view);
                if (index == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = (int) view.getContext().getResources().getDimension(R.dimen.spacing_medium);
                } else if (index == 0) {
                    outRect.top = (int) view.getContext().getResources().getDimension(R.dimen.spacing_small);
                }

            }
        });
        setupOpenEventsList();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BabyEventLogger.logLongMessage(BabyEventCustomizedActivity.this, StringDecoder.a("", ""),
                        StringDecoder.a("", ""));
                saveAndFinish();
            }

        });
    }

    @Override
    public void setupStatusBar() {
        WindowInsetsKt.applyInsetsToContent(this, WindowInsetsKt.defaultInsetTypes, true);
        WindowInsetsKt.setLightStatusBars(this, true);
    }

    /**
     * Keeps its own list holding only the open events, the same objects as the activity's list,
     * and picks one of three layouts per row from showType.
     */
    private class OpenEventAdapter extends RecyclerView.Adapter<OpenEventAdapter.OpenEventViewHolder> {

        /**
         * 事件的数据列表
         */
        private final List<BabyEventListVo> events;

        public OpenEventAdapter() {
            events = new ArrayList<BabyEventListVo>();
        }

        @Override
        public int getItemCount() {
            return events != null ? events.size() : 0;
        }

        @Override
        public OpenEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int resId = R.layout.item_open_event;
            // showType 1 and 2 select alternate layouts; any other value uses the default.
            if (viewType == 1) {
                resId = R.layout.item_open_event_type1;
            } else if (viewType == 2) {
                resId = R.layout.item_open_event_type2;
            }
            return new OpenEventViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
        }

        @Override
        public void onBindViewHolder(OpenEventViewHolder holder, int i) {
            try {
                BabyEventListVo model = events.get(i);
                // A null or empty name shows as an empty string.
                holder.nameView.setText(TextUtils.isEmpty(model.name) ? "" : model.name);
                holder.iconView.setImageResource(model.iconId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            BabyEventListVo model = events != null ? events.get(position) : null;
            return model != null ? model.showType : 0;
        }

        /**
         * Keeps the non-null entries whose isOpen is true, in dataList order: [A open, B closed, C
         * open] becomes [A, C]. An exception part-way leaves whatever was added so far and is
         * printed.
         */
        public void setOpenEvents(List<BabyEventListVo> dataList) {
            try {
                events.clear();
                notifyDataSetChanged();
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    BabyEventListVo model = dataList.get(i);
                    if (model != null && model.isOpen) {
                        events.add(model);
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class OpenEventViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final AppCompatTextView nameView;

            public OpenEventViewHolder(View convertView) {
                super(convertView);
                iconView = convertView.findViewById(R.id.item_icon);
                nameView = convertView.findViewById(R.id.item_title);
            }

        }

    }

    /**
     * Binds the activity's events directly and implements the library's drag callbacks, so a drag
     * reorders that list in place.
     */
    private class CustomizedEventAdapter extends RecyclerView.Adapter<CustomizedEventAdapter.CustomizedEventViewHolder>
            implements DraggableItemAdapter<CustomizedEventAdapter.CustomizedEventViewHolder> {

        public CustomizedEventAdapter() {
            // Stable ids let the drag library follow rows while they move.
            setHasStableIds(true);
        }

        @Override
        public CustomizedEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomizedEventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customized_event, parent, false));
        }

        @Override
        public void onBindViewHolder(final CustomizedEventViewHolder holder, int position) {
            final BabyEventListVo event = events.get(position);
            // Event type 4 uses a fixed drawable; every other type gets its icon from getIconRes.
            holder.iconView.setImageResource(event.eventType == 4 ? R.drawable.ic_event_4_white : BabyEventUtils.getIconRes(event.eventType, true));
            holder.backgroundView.setBackground(DrawableUtils.createIconBackground(BabyEventUtils.getColor(event.eventType), iconSize));
            holder.titleView.setText(event.nameId);
            // Removing the listener before setChecked keeps a recycled row's old listener from
            // firing for the previous event.
            holder.openSwitch.setOnCheckedChangeListener(null);
            holder.openSwitch.setChecked(event.isOpen);
            holder.openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    try {
                        // Switching on always applies. Switching off applies only when
                        // isToggleAllowed finds at least two open events, checked before isOpen
                        // changes, so one always stays open: with only A open, turning A off
                        // counts 1 and the switch is put back.
                        if (isToggleAllowed() || isChecked) {
                            event.isOpen = isChecked;
                            refreshOpenList();

                            if (!isChecked) {
                                BabyEventLogger.logLongMessage(BabyEventCustomizedActivity.this, StringDecoder.a("", ""),
                                        StringDecoder.a("", "") + event.eventType);
                            }
                        } else {
                            // This setChecked fires the listener again with isChecked true, which
                            // takes the first branch and writes the same value back.
                            holder.openSwitch.setChecked(event.isOpen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }

            });
        }

        /**
         * events 里如果原本就有2个或以上的事件是打开的，那么是可以去关闭它的
         */
        private boolean isToggleAllowed() {
            // Stops at the second open event found; zero or one open event returns false.
            int count = 0;
            int size = events.size();
            for (int i = 0; i < size; i++) {
                if (events.get(i).isOpen) {
                    if (++count > 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onItemDragStarted(int fromPosition) {
            // nothing
        }

        @Override
        public void onItemDragFinished(int startPosition, int endPosition, boolean moved) {
            // nothing
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // Equal positions would otherwise remove and reinsert the same item for nothing.
            if (fromPosition == toPosition) {
                return;
            }
            try {
                // Remove then insert shifts the entries between the two positions: moving 0 to 2
                // in [A,B,C] gives [B,C,A].
                BabyEventListVo event = events.remove(fromPosition);
                events.add(toPosition, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onCheckCanDrop(int current, int target) {
            // Every target position accepts a drop.
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(CustomizedEventViewHolder holder, int position) {
            // null leaves the drag range unrestricted, so a row can move to any position.
            return null;
        }

        @Override
        public boolean onCheckCanStartDrag(CustomizedEventViewHolder holder, int position, int x, int y) {
            // A drag starts only when the touch falls inside itemRoot.
            return isPointInView(holder.itemRoot, x, y);
        }

        @Override
        public long getItemId(int position) {
            // The eventType serves as the stable id, so ids stay unique only while each type
            // appears once in the list.
            return events.get(position).eventType;
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type varies per eventType, though onCreateViewHolder inflates the same layout
            // for all of them.
            return events.get(position).eventType;
        }

        class CustomizedEventViewHolder extends AbstractDraggableItemViewHolder {

            View itemRoot;
            View removeButton;
            ImageView iconView;
            View backgroundView;
            TextView titleView;
            SwitchCompat openSwitch;

            public CustomizedEventViewHolder(View view) {
                super(view);
                itemRoot = view.findViewById(R.id.item_root);
                removeButton = view.findViewById(R.id.item_remove);
                iconView = view.findViewById(R.id.item_icon);
                backgroundView = view.findViewById(R.id.item_icon_background);
                titleView = view.findViewById(R.id.title_text_view);
                openSwitch = view.findViewById(R.id.item_switch);
            }

        }
    }
}
