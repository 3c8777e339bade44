/*
 * Runs a dialog-style activity for creating or editing one supplement event that travels in and
 * out as a Parcelable. The static start builds a new event from the given date and the current
 * time, applies stored defaults and hands it to launch, which passes it through the intent.
 * setupContent reads the event back, wires the three clickable fields and calls bindEvent to fill
 * the views. Each field opens a picker: the supplement list returns through onActivityResult,
 * while the value selector and time picker write into the shared event from their callbacks and
 * refresh only their own text. The event, with its note, is kept across recreation through the
 * saved-instance bundle.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.babycare.BabyManager;
import feeding.FeedingUnits;
import app.text.StringDecoder;
import app.util.AppUtils;
import app.util.BabyEventDefaults;
import app.util.BabyEventLogger;
import app.util.DateTimeUtils;
import app.util.DatePickerFactory;

import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.FeedValueSelector;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.SelectValueDialog;
import simple.babytracker.newbornfeeding.babycare.dialog.selectvalue.TimePickerDialog;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;

public class SupplementDialogActivity extends EventDialogActivity implements 
		View.OnClickListener {

	/**
	 * Stays null until setupContent or onRestoreInstanceState reads it; if neither source supplies
	 * one the dialog closes with a false result.
	 */
	private SupplementBabyEventVo event;

	private FeedValueSelector valueDialog;

	private TextView supplementView;
	private TextView valueView;
	private TextView dateView;
	private TimePickerDialog dateDialog;
	
	/**
	 * New events always open writable (readOnly false), with defaults applied before the intent is
	 * built.
	 */
	public static void start(Activity activity, Date date) {
		SupplementBabyEventVo event = new SupplementBabyEventVo(DateTimeUtils.combineDateAndTime(date, new Date()).getTime());
		BabyEventDefaults.applyDefaults(activity, event);
		launch(activity, event, false);
	}

	/**
	 * The event and read-only flag travel as intent extras, the caller receives the result under
	 * request code 299, and the zero transition ids suppress the window animation.
	 */
	public static void launch(Activity activity, SupplementBabyEventVo event, boolean readOnly) {
		Intent i = new Intent(activity, SupplementDialogActivity.class);
		i.putExtra(StringDecoder.decode("", ""), event);
		i.putExtra(StringDecoder.decode("", ""), readOnly);
		activity.startActivityForResult(i, 299);
		activity.overridePendingTransition(0, 0);
	}
	
	public String getEventTypeKey() {
		return StringDecoder.decode("", "");
	}
	
	@Override
	public boolean hasEvent() {
		// An event whose supplementId is null or empty reports false, so a blank selection counts
		// as no event.
		if (event == null) {
			return false;
		}
		return !TextUtils.isEmpty(event.supplementId);
	}

	@Override
	public BabyEventDocument getEvent() {
		return event;
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_dialog_supplement;
	}

	@Override
	public float getDefaultRatio() {
		return EventDialogActivity.computeScreenRatio(this, 0.6f);
	}

	@Override
	public void setupContent() {
		// The extra written by launch; without it nothing can be shown, so the dialog closes at
		// once.
		event = getIntent().getParcelableExtra(StringDecoder.decode("", ""));
		if (event == null) {
			closeWithResult(false);
			return;
		}
		
		// The grey hint stays visible until updateSupplementText puts a supplement name in the
		// view.
		supplementView.setHint(getString(R.string.select_supplement));
		supplementView.setHintTextColor(0xFF9B9B9B);

		supplementView.setOnClickListener(this);
		valueView.setOnClickListener(this);
		dateView.setOnClickListener(this);
		bindEvent();
	}

	@Override
	public boolean isNoteEnabled() {
		return true;
	}

	@Override
	public void saveAndClose() {
		// The base save runs first, then BabyEventDefaults records the same event object.
		super.saveAndClose();
		BabyEventDefaults.rememberEvent(this, getEvent());
	}
	
	@Override
	public void findContentViews(View contentView) {
		supplementView = contentView.findViewById(R.id.event_type);
		valueView = contentView.findViewById(R.id.ev_value);
		dateView = contentView.findViewById(R.id.ev_start_time);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Puts back resize-with-hidden-keyboard behaviour, which the ADJUST_NOTHING setting in
		// onClick replaced before the list opened.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Only the list's reply (request 2001, result 2002) is handled; a missing intent, an empty
		// id or a null event leaves the current selection unchanged.
		if (requestCode == 2001 && resultCode == 2002) {
			if (data == null) {
				return;
			}
			String supplementId = data.getStringExtra(StringDecoder.decode("", ""));
			if (TextUtils.isEmpty(supplementId)) {
				return;
			}
			if (event == null) {
				return;
			}
			event.supplementId = supplementId;
			updateSupplementText();
			updateActionState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_type: {
			// Layout is frozen while the list activity is on top; onActivityResult restores it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			MedicineAndSupplementListDialogActivity.start(this, 1);
			break;
		}
		case R.id.ev_value: {
			if (event == null) {
				return;
			}
			// Any earlier selector is dismissed before a new one is made, so at most one is
			// showing.
			AppUtils.dismissFragment(valueDialog);
			valueDialog = new FeedValueSelector();
			valueDialog.setOnValueSelectedListener(new SelectValueDialog.OnValueSelectedListener() {
				@Override
				public void onValueSelected(float value, int unitIndex) {
					// The callback reaches the private event through the static accessors; the
					// chosen unit index becomes a unit id, which is also stored with
					// AppUtils.saveSecondInt.
					getEvent(SupplementDialogActivity.this).value = value;
					getEvent(SupplementDialogActivity.this).unitId = FeedingUnits.INSTANCE.toUnit(unitIndex);
					BabyEventLogger.logLongMessage(SupplementDialogActivity.this,
							StringDecoder.decode("", ""),
							StringDecoder.decode("", "") + getEvent(SupplementDialogActivity.this).unitId);
					AppUtils.saveSecondInt(SupplementDialogActivity.this, getEvent(SupplementDialogActivity.this).unitId);
					refreshValue(SupplementDialogActivity.this);
				}
			});
			// The selector opens on the event's current value and the option matching its unit.
			valueDialog.showDialog(getSupportFragmentManager(), getString(R.string.set_supplement),
					getString(R.string.value), event.value, FeedingUnits.INSTANCE.getOptionId(event.unitId));
			break;
		}
		case R.id.ev_start_time: {
			if (event == null) {
				return;
			}
			AppUtils.dismissFragment(dateDialog);
			// The picker starts at the current eventTime; a selection replaces it in milliseconds
			// and redraws only the time text.
			dateDialog = DatePickerFactory.buildTimePicker(this, event.eventTime, new DatePickerFactory.TimeSelectionListener() {
				@Override
				public void onTimeSelected(long timeInMillis) {
					getEvent(SupplementDialogActivity.this).eventTime = timeInMillis;
					refreshDate(SupplementDialogActivity.this);
				}
			});
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Open pickers are dismissed here so they do not outlive the activity.
		AppUtils.dismissFragment(dateDialog);
		AppUtils.dismissFragment(valueDialog);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved copy replaces the intent's event, so edits to value, time and note survive
		// recreation.
		event = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
		if (event == null) {
			closeWithResult(false);
			return;
		}
		bindEvent();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (event == null) {
				return;
			}
			// The note lives in the view until now, so it is copied into the event before
			// parceling.
			event.note = getNoteText();
			outState.putParcelable(StringDecoder.decode("", ""), event);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateDateText() {
		if (event == null) {
			return;
		}
		// Only the time format is applied, so the day part of eventTime is not shown.
		dateView.setText(DateTimeUtils.getTimeFormat(this).format(new Date(event.eventTime)));
	}
	
	private void updateSupplementText() {
		if (event == null) {
			return;
		} 
		supplementView.setText(BabyManager.getSupplementConfigValue(event.supplementId));
	}
	
	private void updateValueText() {
		if (event == null) {
			return;
		}
		String value = FeedingUnits.INSTANCE.formatValue(event.unitId, event.value);
		// The formatted number is followed by a space and the unit's name string.
		valueView.setText(value + " " +
				getString(FeedingUnits.INSTANCE.getNameRes(event.unitId)));
	}
	
	/**
	 * The value text is drawn, then for editable events the unit is switched and the value
	 * redrawn, so the final text uses the unit stored in the event; read-only events keep their
	 * own unit.
	 */
	public void bindEvent() {
		updateValueText();
		updateDateText();
		updateSupplementText();
		// Editable events take the stored preferred unit
		if (!isReadOnly()) {
			event.unitId = AppUtils.getTierPrefInt(this);
		}
		setNoteText(event.note);

		updateValueText();
		updateActionState();
	}

	/**
	 * Static helpers let the anonymous listener classes reach private members of the activity.
	 */
	static void refreshDate(SupplementDialogActivity activity) {
		activity.updateDateText();
	}

	static void refreshValue(SupplementDialogActivity activity) {
		activity.updateValueText();
	}

	static SupplementBabyEventVo getEvent(SupplementDialogActivity activity) {
		return activity.event;
	}

}
