/*
 * Shows a dialog-style editor for a single pee, bedwetting, poop or diaper-type event held in one
 * PeePoopBabyEventVo. The event comes from the saved Bundle if there is one, otherwise from the
 * launching Intent, and the dialog closes itself when neither yields an event. bindEventUi picks
 * the title, the visible groups and which pickers to set up from the event type. The exchange
 * toggle, date picker, diaper spinner and colour list all write straight into that same object,
 * which getEvent hands back for saving. saveAndClose clears the colour for the one diaper type
 * that hides the colour list.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.babycare.BabyManager;
import catalog.DiaperTypes;
import catalog.PoopColorUtils;
import app.util.BabyEventLogger;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;
import app.util.LocaleUtils;
import app.util.AppUtils;
import app.util.ScreenUtil;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;

public class PeePoopDialogActivity extends EventDialogActivity
        implements View.OnClickListener {
    private TextView dateText;
    private ImageView exchangeIcon;
    private Group colorGroup;
    private RecyclerView colorList;
    private TextView titleText;
    private Group optionGroup;
    private Group diaperGroup;
    /**
     * Kept so an earlier picker is dismissed before a new one opens, and again when the activity
     * is destroyed.
     */
    private TimePickerDialog datePickerTask;
    private Spinner diaperSpinner;
    private PeePoopDialogActivity.PoopColorAdapter colorAdapter;
    /**
     * The one mutable event that every handler edits in place. Null means nothing has been loaded
     * yet, and most methods return early in that case.
     */
    private PeePoopBabyEventVo eventVo;
    /**
     * True only when the saved Bundle held an event. bindEventUi checks it so the default exchange
     * flag is not laid over the user's own choice after the activity is recreated.
     */
    private boolean restored;

    /**
     * Checked and unchecked icons mirror isExchangeDiaper. Call this after every change to that
     * flag so the icon does not go stale.
     */
    private void updateExchangeIcon() {
        if (eventVo == null) {
            return;
        }
        exchangeIcon.setImageResource(eventVo.isExchangeDiaper ?
                R.drawable.xml_diaper_icon_checked : R.drawable.xml_diaper_icon_unchecked
        );
    }

    /**
     * Shows only the date part of eventTime, using the date-only format that DateTimeUtils gives
     * for this context.
     */
    private void updateDateText() {
        if (eventVo == null) {
            return;
        }

        SimpleDateFormat dateFormat = DateTimeUtils.getDateOnlyFormat(PeePoopDialogActivity.this);
        Date date = new Date(eventVo.eventTime);
        dateText.setText(dateFormat.format(date));
    }

    /**
     * Runs before super.onCreate. That way getDefaultRatio, which loads from the Intent only while
     * eventVo is null, lets the saved copy win over the Intent extra.
     */
    private void restoreEvent(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            eventVo = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
            restored = eventVo != null;
        }
    }

    private void setupDiaperSpinner() {
        // Resets and then re-initialises the shared DiaperTypes singleton, so its list and
        // positions are rebuilt each time this dialog sets up its spinner.
        DiaperTypes.INSTANCE.reset();
        DiaperTypes.INSTANCE.init();

        diaperSpinner.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.size56dp));
        String[] diaperNames = DiaperTypes.INSTANCE.getDiaperTypeNames(this);
        // The locale override sits in a try block, so any exception only prints a stack trace and
        // the spinner keeps the default names.
        try {
            if (LocaleUtils.isRussian(this)) {
                diaperNames[2] = StringDecoder.decode("", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_diaper_selection, R.id.title, diaperNames);
        adapter.setDropDownViewResource(R.layout.item_diaper_dropdown);
        diaperSpinner.setAdapter(adapter);

        diaperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without an event or a bound item view the selection is ignored, and nothing is
                // written or logged.
                if (eventVo == null || view == null) {
                    return;
                }

                // Spinner positions map to diaper ids through DiaperTypes order. The loop below
                // uses the same mapping in reverse to restore the selection.
                eventVo.diaperTypeId = DiaperTypes.INSTANCE.getId(position);
                updateGroupVisibility(eventVo.diaperTypeId);
                BabyEventLogger.logLongMessage(
                        view.getContext(),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + eventVo.diaperTypeId
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With no event the spinner stays at its default position and the colour group keeps
        // whatever visibility bindEventUi set.
        if (eventVo == null) {
            return;
        }

        updateGroupVisibility(eventVo.diaperTypeId);

        // Linear search for the position whose id equals the stored diaperTypeId. If no id
        // matches, the spinner stays at its default position.
        for (int i = 0; i < DiaperTypes.INSTANCE.getCount(); i++) {
            if (DiaperTypes.INSTANCE.getId(i) == eventVo.diaperTypeId) {
                diaperSpinner.setSelection(i);
                break;
            }
        }
    }

    private void setupColorList() {
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new PeePoopDialogActivity.PoopColorAdapter();
        colorList.setAdapter(colorAdapter);
        // Deferred with post. Until setColors supplies a width, the adapter reports zero items, so
        // the list starts empty.
        colorList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    float padding = getResources().getDimensionPixelSize(R.dimen.size20dp) * 2;
                    float screenWidth = ScreenUtil.getScreenWidth(PeePoopDialogActivity.this) - padding;
                    // n square cells of 3.3 spacing units plus n−1 gaps of one unit fill 4.3n−1
                    // units of the usable width. Example: 960 px usable and 5 colours gives
                    // spacing 960/20.5 ≈ 46.8 px and cells ≈ 154 px, and 5×154.5 + 4×46.8 ≈ 960.
                    final float spacing = screenWidth / (PoopColorUtils.INSTANCE.getCount() * 4.3f - 1);

                    // If the event is missing, setColors is never called, so the list shows no
                    // cells at all.
                    if (eventVo != null) {
                        colorAdapter.setColors(
                                (int) (spacing * 3.3f),
                                PoopColorUtils.INSTANCE.getIndexOfId(eventVo.poopColorId)
                        );
                    }

                    // Puts the gap to the right of every cell except the last, which matches the
                    // n−1 gaps assumed in the width sum above.
                    colorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect,
                                                   @NonNull View view,
                                                   @NonNull RecyclerView parent,
                                                   @NonNull RecyclerView.State state) {
                            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                                outRect.right = (int) spacing;
                            } else {
                                outRect.right = 0;
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Builds a new event of the given type whose time comes from combineDateAndTime applied to the
     * chosen date and the current moment.
     */
    public static void startWithDate(Activity parent, int eventType, Date eventTime) {
        start(parent, new PeePoopBabyEventVo(eventType, DateTimeUtils.combineDateAndTime(eventTime, new Date()).getTime()), false);
    }

    /**
     * The event and the read-only flag travel as Intent extras. Request code 299 identifies the
     * result in the caller, and overridePendingTransition(0, 0) turns off the open animation.
     */
    public static void start(Activity parent, PeePoopBabyEventVo eventVo, boolean readonly) {
        Intent intent = new Intent(parent, PeePoopDialogActivity.class);
        intent.putExtra(StringDecoder.decode("", ""), eventVo);
        intent.putExtra(StringDecoder.decode("", ""), readonly);
        parent.startActivityForResult(intent, 299);
        parent.overridePendingTransition(0, 0);
    }

    /**
     * Diaper type 7000 hides the colour picker and every other value shows it. saveAndClose relies
     * on the same rule when it clears the colour.
     */
    private void updateGroupVisibility(int diaperType) {
        if (7000 == diaperType) {
            colorGroup.setVisibility(View.GONE);
        } else {
            colorGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean hasEvent() {
        return eventVo != null;
    }

    @Override
    public BabyEventDocument getEvent() {
        return eventVo;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_peepoop_body;
    }

    /**
     * Loads the event from the Intent here if restoreEvent found none. Example: type 4 gives
     * computeScreenRatio(this, 0.45f), an unknown type returns 0.75 without passing through
     * computeScreenRatio, and a missing event closes the dialog and returns 0.45.
     */
    @Override
    public float getDefaultRatio() {
        if (eventVo == null) {
            eventVo = getIntent()
                    .getParcelableExtra(StringDecoder.decode("", ""));
        }

        if (eventVo == null) {
            closeWithResult(false);
            return 0.45f;
        }

        switch (eventVo.eventType) {
            case 1:
            case 21:
                return computeScreenRatio(this, 0.6f);

            case 4:
                return computeScreenRatio(this, 0.45f);

            case 5:
                return computeScreenRatio(this, 0.6f);
        }
        return 0.75f;
    }

    @Override
    public void setupContent() {
        // Closes the dialog when no event could be loaded. Otherwise the date view gets this
        // activity as its listener before the views are bound.
        if (eventVo == null) {
            closeWithResult(false);
            return;
        }

        dateText.setOnClickListener(this);
        bindEventUi();
    }

    @Override
    public void saveAndClose() {
        // The -1 written here is the same "no colour" value onColorClicked stores when a selection
        // is cleared.
        if (eventVo != null) {
            if (eventVo.eventType == 21
                    && eventVo.diaperTypeId == 7000) {
                // the color list is hidden for this diaper type
                eventVo.poopColorId = -1;
            }
        }
        super.saveAndClose();
    }

    @Override
    public void findContentViews(View root) {
        dateText = root.findViewById(R.id.date_view);
        exchangeIcon = root.findViewById(R.id.exchange);
        colorGroup = root.findViewById(R.id.color_group);
        colorList = root.findViewById(R.id.stool_color_list);

        titleText = root.findViewById(R.id.title_view);
        diaperGroup = root.findViewById(R.id.diaper_group);
        optionGroup = root.findViewById(R.id.option_group);
        diaperSpinner = root.findViewById(R.id.diaper_spinner);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the exchange icon and the date view. Each branch does nothing
        // while there is no event.
        switch (v.getId()) {
            case R.id.exchange: {
                if (eventVo == null) {
                    return;
                }

                eventVo.isExchangeDiaper = !eventVo.isExchangeDiaper;
                updateExchangeIcon();
                break;
            }

            case R.id.date_view: {
                if (eventVo == null) {
                    return;
                }

                // The chosen time in milliseconds overwrites eventTime directly, and the date text
                // is refreshed from it.
                AppUtils.dismissFragment(datePickerTask);
                datePickerTask = DatePickerFactory.buildTimePicker(
                        this,
                        eventVo.eventTime,
                        new DatePickerFactory.TimeSelectionListener() {
                            @Override
                            public void onTimeSelected(long selectedTimeMillis) {
                                eventVo.eventTime = selectedTimeMillis;
                                updateDateText();
                            }
                        });
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restoreEvent(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The open time picker is dismissed after the superclass teardown so it does not outlive
        // the activity.
        super.onDestroy();
        AppUtils.dismissFragment(datePickerTask);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Copies the current note text into the event before parcelling it, so the note survives
        // recreation along with the other edits. restoreEvent reads the event back from this
        // Bundle.
        super.onSaveInstanceState(outState);

        try {
            if (eventVo == null) {
                return;
            }

            eventVo.note = getNoteText();
            outState.putParcelable(StringDecoder.decode("", ""), eventVo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getKeyName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Type 1 shares the default branch, so any unrecognised type is shown as pee. Types 1, 5 and
     * 21 build the colour list. Type 21 alone shows the diaper spinner and calls
     * updateActionState.
     */
    public void bindEventUi() {
        switch (eventVo.eventType) {
            case 1:
            default:
                titleText.setText(BabyManager.isBoy() ? R.string.boy_pee : R.string.girl_pee);

                colorGroup.setVisibility(View.VISIBLE);
                optionGroup.setVisibility(View.VISIBLE);
                diaperGroup.setVisibility(View.GONE);

                setupColorList();
                break;

            case 4:
                titleText.setText(BabyManager.isBoy() ? R.string.boy_bedwetting : R.string.girl_bedwetting);
                colorGroup.setVisibility(View.GONE);
                optionGroup.setVisibility(View.VISIBLE);
                diaperGroup.setVisibility(View.GONE);
                break;

            case 5:
                titleText.setText(BabyManager.isBoy() ? R.string.boy_poop : R.string.girl_poop);
                colorGroup.setVisibility(View.VISIBLE);
                optionGroup.setVisibility(View.VISIBLE);
                diaperGroup.setVisibility(View.GONE);
                setupColorList();

                break;

            case 21:
                updateActionState();
                titleText.setText(R.string.poop_large);
                optionGroup.setVisibility(View.GONE);
                diaperGroup.setVisibility(View.VISIBLE);

                setupDiaperSpinner();
                setupColorList();
                break;
        }

        // The default exchange flag is set only for fresh, editable pee or poop dialogs, so a
        // restored or read-only event keeps its stored value.
        if (!isReadOnly() && !restored) {
            if (eventVo.eventType == 1
                    || eventVo.eventType == 5) {
                // diaper exchange is selected by default
                eventVo.isExchangeDiaper = true;
            }
        }

        // Type 21 forces the flag on every time, whatever the read-only or restored state.
        if (eventVo.eventType == 21) {
            eventVo.isExchangeDiaper = true;
        }

        // These refreshes run after the flag changes above so the icon shows the final value.
        updateDateText();
        updateExchangeIcon();
        exchangeIcon.setOnClickListener(this);
        setNoteText(eventVo.note);
    }

    /**
     * One square cell per PoopColorUtils entry with at most one selected index. Selection changes
     * are written straight back to the activity's event.
     */
    private class PoopColorAdapter extends RecyclerView.Adapter<PoopColorAdapter.PoopColorViewHolder> {
        /**
         * columnWidth stays -1 until it is measured, which hides every item. A selectedIndex of -1
         * means no colour is chosen.
         */
        private int columnWidth = -1;
        private int selectedIndex = -1;

        class PoopColorViewHolder extends RecyclerView.ViewHolder {
            View selectedMark;
            ConstraintLayout colorCell;

            public PoopColorViewHolder(@NonNull View itemView) {
                super(itemView);

                selectedMark = itemView.findViewById(R.id.selected_mark);
                colorCell = itemView.findViewById(R.id.color_cell);
            }
        }

        @NonNull
        @Override
        public PeePoopDialogActivity.PoopColorAdapter.PoopColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_poop_color, parent, false);
            return new PeePoopDialogActivity.PoopColorAdapter.PoopColorViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PeePoopDialogActivity.PoopColorAdapter.PoopColorViewHolder holder,
                                     int position) {
            // Each cell is sized as a columnWidth square, which is the cell size worked out in
            // setupColorList.
            holder.colorCell.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, columnWidth));

            Context context = holder.colorCell.getContext();
            int color = PoopColorUtils.INSTANCE.getColorAt(position);
            Drawable bg = DrawableUtils.createRoundedBackground(context, R.drawable.shape_cell_selectable_dark, color);

            holder.colorCell.setBackground(bg);
            if (selectedIndex == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            // The position is captured at bind time. This holds up because every selection change
            // goes through notifyDataSetChanged, which rebinds every cell.
            holder.colorCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorClicked(position);
                }
            });
        }

        /**
         * Setting the width and the selection together rebinds the whole list. That is how a first
         * call turns an empty list into a full one.
         */
        public void setColors(int columnWidth, int selectedIndex) {
            this.columnWidth = columnWidth;
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        public void onColorClicked(int position) {
            if (selectedIndex == position) {
                // 再次点击，相当于取消选择
                selectedIndex = -1;
            } else {
                selectedIndex = position;
            }
            setColors(columnWidth, selectedIndex);

            // The event receives the colour id mapped from the new index, or -1 when the selection
            // was cleared.
            if (PeePoopDialogActivity.this.eventVo != null) {
                if (selectedIndex >= 0) {
                    PeePoopDialogActivity.this.eventVo.poopColorId =
                            PoopColorUtils.INSTANCE.getId(selectedIndex);
                } else {
                    PeePoopDialogActivity.this.eventVo.poopColorId = -1;
                }
            }
        }

        @Override
        public int getItemCount() {
            if (columnWidth < 0) {
                // 未设置大小，不显示
                return 0;
            }
            return PoopColorUtils.INSTANCE.getCount();
        }
    }
}
