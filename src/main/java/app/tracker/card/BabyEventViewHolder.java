/*
 * Binds one timeline row for a logged baby event. bindRow first resets every child view and stops
 * any sleep or nursing timer left from the row's previous use. It then dispatches on the
 * document's numeric event type to a single bind method, which casts the document and fills icon,
 * time, title, detail and note. Most bind methods end with setNoteText. In-progress nursing and
 * sleep rows hand detailView and countdownView to a timer kept in a field, so the next bindRow
 * must stop it before the row is reused.
 */
package app.tracker.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.text.StringDecoder;

import app.babycare.BabyEventUtils;
import app.babycare.BabyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import resources.BottleTypes;
import feeding.FeedingUnits;
import catalog.PoopColorUtils;
import quantity.QuantityTypes;

import app.util.DateTimeUtils;
import app.util.DebouncedClickListener;
import app.util.DrawableUtils;
import app.util.NursingCountdownManager;
import app.util.SleepTracker;
import app.util.UnitUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.MedicineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NoteBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.OnlyTimeBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.VaccineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;

/**
 * Reused across list items: view fields are found once in findViews, while the timer fields and
 * visibility states change on every bind.
 */
public class BabyEventViewHolder extends DailySummaryCard.RowBinder {

	public ImageView iconView;
	public TextView timeView;
	public TextView titleView;
	public ImageView secondaryIconView;
	public TextView detailView;
	public TextView noteTextView;
	public TextView noteView;
	public TextView secondaryNoteView;
	private ConstraintLayout clickLayout;
	/**
	 * Diameter passed to every createRoundedDrawable call so icon backgrounds match the layout's
	 * icon size.
	 */
	private float iconSize = 0;
	/**
	 * Non-null only while an active nursing row is bound; bindRow stops it and clears the
	 * manager's listener before binding anything else.
	 */
	private NursingCountdownManager.CountdownView countdownTimer;
	/**
	 * Non-null only while an ongoing sleep row is bound; it writes into detailView until bindRow
	 * stops it.
	 */
	private SleepTracker.SleepTimerView sleepTimer;
	private View countdownView;
	/**
	 * Shared formatter for every row's time text, built once per holder.
	 */
	private final SimpleDateFormat timeFormat;
	private String leftLabel;
	private String rightLabel;
	private String awakeLabel;

	/**
	 * Resolves labels, formatter and icon size once so binding a row does no resource lookups for
	 * them.
	 */
	public BabyEventViewHolder(Activity activity) {
		super(activity);
		timeFormat = DateTimeUtils.getDateOnlyFormat(activity);
		leftLabel = activity.getString(R.string.left);
		rightLabel = activity.getString(R.string.right);
		awakeLabel = activity.getString(R.string.awake);
		iconSize = activity.getResources().getDimension(R.dimen.babyevent_icon_diameter);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.item_event_timeline;
	}

	@Override
	public void findViews(View root) {
		iconView = root.findViewById(R.id.iconView);
		secondaryIconView = root.findViewById(R.id.secondaryIcon);
		titleView = root.findViewById(R.id.titleView);
		timeView = root.findViewById(R.id.timeView);
		detailView = root.findViewById(R.id.detailView);
		noteView = root.findViewById(R.id.noteView);
		secondaryNoteView = root.findViewById(R.id.secondaryNote);
		noteTextView = root.findViewById(R.id.noteTextView);
		clickLayout = root.findViewById(R.id.clickLayout);
		countdownView = root.findViewById(R.id.countdownView);
	}

	@Override
	public void setupViews() {

	}

	@Override
	public void bindRow(final DailySummaryCard.ListItem item, int position) {
		// Each bind method changes only some views, so everything it might touch is reset first;
		// otherwise a reused row would keep the previous event's visibility, text colour or
		// warning icon.
		clickLayout.setOnClickListener(null);
		iconView.setVisibility(View.VISIBLE);
		secondaryIconView.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.VISIBLE);
		noteView.setVisibility(View.VISIBLE);
		secondaryNoteView.setVisibility(View.GONE);
		noteTextView.setVisibility(View.GONE);
		countdownView.setVisibility(View.GONE);
		detailView.setTextColor(Color.BLACK);
		detailView.setText("");
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Stopping the old timer keeps it from writing the previous event's elapsed time into this
		// row's detailView.
		if (sleepTimer != null) {
			sleepTimer.stop();
			sleepTimer = null;
		}
		if (countdownTimer != null) {
			countdownTimer.stop();
			countdownTimer = null;
			// The manager is a singleton holding one listener, so clearing it keeps updates for an
			// earlier nursing event from reaching this row.
			NursingCountdownManager.getInstance().setListener(null);
		}
		final int eventType = item.document.eventType;
		// Types not listed get no bind call and show only the reset state, but still receive the
		// click listener below.
		switch (eventType) {
			case 2:
				bindSupplement((SupplementBabyEventVo) item.document, eventType);
				break;
			case 20:
				bindVaccine((VaccineBabyEventVo) item.document, eventType);
				break;
			case 19:
				bindMedicine((MedicineBabyEventVo) item.document, eventType);
				break;
			case 1:
			case 4:
			case 5:
			case 21:
				bindPeePoop((PeePoopBabyEventVo) item.document, eventType);
				break;
			case 6:
				bindBottle((BottleBabyEventVo) item.document, eventType);
				break;
			case 3:
				bindNursing((NursingBabyEventVo) item.document, eventType);
				break;
			case 7:
				bindPumping((PumpingBabyEventVo) item.document, eventType);
				break;
			case 15:
			case 16:
			case 17:
			case 18:
				bindWhht((WHHTBabyEventVo) item.document, eventType);
				break;
			case 8:
				bindSlept((SleptBabyEventVo) item.document, eventType);
				break;
			case 9:
				bindWokeUp((WokeUpBabyEventVo) item.document, eventType);
				break;
			case 12:
			case 13:
			case 14:
				bindOnlyTime((OnlyTimeBabyEventVo) item.document, eventType);
				break;
			case 11:
				bindNote((NoteBabyEventVo) item.document, eventType);
				break;
		}
		// Uses the eventType and item captured for this bind, so a click opens the dialog for the
		// event currently shown.
		clickLayout.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
			@Override
			public void onDebouncedClick(View v) {
				if (activity != null && item.document != null)
					BabyEventUtils.openEventDialog(activity, eventType, true, null, item.document);
			}
		}));
	}

	/**
	 * Lets the nursing listener read the holder's current timer at callback time instead of the
	 * one captured at bind time; after a rebind clears the field, updates are dropped.
	 */
	static NursingCountdownManager.CountdownView getCountdownTimer(BabyEventViewHolder holder) {
		return holder.countdownTimer;
	}

	/**
	 * Note rows hide title and noteView and show the text in noteTextView instead; the time is not
	 * passed through normalizeTime here.
	 */
	private void bindNote(final NoteBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		titleView.setVisibility(View.GONE);
		noteView.setVisibility(View.GONE);
		noteTextView.setText(e.note);
		noteTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * The time goes through normalizeTime before formatting. A warning icon marks a sleep that is
	 * unfinished or stale. Only an ongoing sleep keeps detailView, which the timer then fills.
	 */
	private void bindSlept(final SleptBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(DateTimeUtils.normalizeTime(e.eventTime))));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		if (SleepTracker.getInstance().isUnfinished(e.id) || SleepTracker.getInstance().isStale(e)) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning_small_yellow, 0);
		}
		if (SleepTracker.getInstance().isOngoing(e.id)) {
			countdownView.setVisibility(View.VISIBLE);
			countdownView.setBackgroundResource(R.drawable.background_alternate);
			// The timer counts from eventTime and owns detailView and countdownView until bindRow
			// stops it.
			sleepTimer = new SleepTracker.SleepTimerView(detailView, countdownView, e.eventTime);
		} else {
			detailView.setVisibility(View.GONE);
		}
		setNoteText(e.note);
	}

	private void bindWokeUp(final WokeUpBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(DateTimeUtils.normalizeTime(e.eventTime))));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		// An unfinished woke-up event has no sleep start to measure from, so its detail is hidden
		// and it shows a warning instead of an elapsed time.
		if (SleepTracker.getInstance().isUnfinished(e.id)) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning_small_yellow, 0);
			detailView.setVisibility(View.GONE);
		} else {
			// The elapsed time runs from fallAsleep to eventTime and is followed by a space and
			// the awake label.
			detailView.setText(DateTimeUtils.formatElapsed(e.fallAsleep, e.eventTime, true) + " " + awakeLabel);
		}
		setNoteText(e.note);
	}

	private void bindWhht(final WHHTBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		final Context context = detailView.getContext();
		String text = "";
		// Types 15 to 18 pick weight, length or temperature formatting with the user's unit; any
		// other type leaves the detail empty.
		switch (e.eventType) {
			case 15:
				text = UnitUtils.formatWeight(context, e.value) + " " + UnitUtils.getWeightUnit(context);
				break;
			case 16:
			case 17:
				text = UnitUtils.formatLength(context, e.value) + " " + UnitUtils.getLengthUnit(context);
				break;
			case 18:
				text = UnitUtils.formatTemperature(context, e.value) + " " + UnitUtils.getTemperatureUnit(context);
				break;
		}
		detailView.setText(text);
		setNoteText(e.note);
	}

	private void bindPumping(final PumpingBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		final String unit = UnitUtils.getVolumeUnit(detailView.getContext());
		// The total is the sum of both sides, formatted once; for example, leftMl 60 and rightMl
		// 40 give a total of 100 ahead of the 60 and 40 per side.
		final String amount = UnitUtils.formatVolume(detailView.getContext(), e.rightMl + e.leftMl);
		final String leftAmount = UnitUtils.formatVolume(detailView.getContext(), e.leftMl);
		final String rightAmount = UnitUtils.formatVolume(detailView.getContext(), e.rightMl);
		// Reads as the total with unit, then the left label with its amount and unit, then the
		// right label with its amount and unit.
		detailView.setText(amount + unit +
				StringDecoder.decode("", "") +
				leftLabel + " " + leftAmount + unit +
				" " + rightLabel + " " + rightAmount + unit);
		setNoteText(e.note);
	}

	private void bindNursing(final NursingBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));

		// Check if this nursing event is currently active and needs countdown
		if (e.needCountdown() && NursingCountdownManager.getInstance().isActive(e.id)) {
			countdownView.setVisibility(View.VISIBLE);
			countdownView.setBackgroundResource(R.drawable.background_alternate);
			// The countdown view renders the live duration for this event into detailView; later
			// updates arrive through the listener below.
			countdownTimer = new NursingCountdownManager.CountdownView(detailView, countdownView, e);
			
			// Set up listener that forwards updates to the countdown
			NursingCountdownManager.getInstance().setListener(new NursingCountdownManager.NursingEventListener() {

				@Override
				public void onEvent(NursingBabyEventVo event) {
					// The timer is re-read on each callback because a rebind may already have
					// cleared it.
					if (event != null && getCountdownTimer(BabyEventViewHolder.this) != null) {
						getCountdownTimer(BabyEventViewHolder.this).update(event);
					}
				}
			});
		} else {
			// Show static duration text
			String leftTime = DateTimeUtils.formatDuration(e.leftDuration);
			// A finished or inactive session shows its stored per-side durations, separated by
			// three spaces.
			String rightTime = DateTimeUtils.formatDuration(e.rightDuration);
			detailView.setText(leftLabel + " " + leftTime + "   " + rightLabel + " " + rightTime);
		}

		setNoteText(e.note);
	}

	private void bindVaccine(final VaccineBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		// The detail is the vaccine's configured value looked up by vaccineId.
		detailView.setText(BabyManager.getVaccineConfigValue(e.vaccineId));
		setNoteText(e.note);
	}

	private void bindMedicine(final MedicineBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		// The title is the medicine's configured name, not the event-type title.
		titleView.setText(BabyManager.getMedicineConfigValue(e.medicineId));
		// The unit label resource is chosen from both unitId and value, so the label text can vary
		// with the amount.
		detailView.setText(QuantityTypes.INSTANCE.formatValue(e.unitId, e.value) + " " + titleView.getContext().getString(QuantityTypes.INSTANCE.getUnitLabelRes(e.unitId, e.value)));
		setNoteText(e.note);
	}

	private void bindSupplement(final SupplementBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		// The supplement name and formatted value are separated by a space, while the unit name
		// follows the value directly.
		detailView.setText(BabyManager.getSupplementConfigValue(e.supplementId) + " " + FeedingUnits.INSTANCE.formatValue(e.unitId, e.value) + titleView.getContext().getString(FeedingUnits.INSTANCE.getNameRes(e.unitId)));
		setNoteText(e.note);
	}

	private void bindPeePoop(final PeePoopBabyEventVo e, int eventType) {
		// Exchange-diaper rows use a fixed icon, colour and title, and their detail comes from
		// resolveDiaperLabel rather than from the event type.
		if (e.isExchangeDiaper) {
			iconView.setImageResource(R.drawable.ic_diaper);
			iconView.setBackground(DrawableUtils.createRoundedDrawable(0xff6a7af3, iconSize));
			titleView.setText(R.string.exchange_diaper);
			detailView.setText(resolveDiaperLabel(e, eventType));
			setNoteText(e.note);
		} else {
			final int iconRes = BabyEventUtils.getIconRes(eventType, true);
			iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
			titleView.setText(BabyEventUtils.getTitleRes(eventType));
			// When the type is 4 or there is no colour id (negative), the note moves to
			// secondaryNoteView. detailView becomes INVISIBLE to keep its space when a note
			// exists, and GONE when it does not.
			if (eventType == 4 || e.poopColorId < 0) {
				noteView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(e.note)) {
					secondaryNoteView.setText(e.note);
					secondaryNoteView.setVisibility(View.VISIBLE);
					detailView.setVisibility(View.INVISIBLE);
				} else {
					detailView.setVisibility(View.GONE);
				}
			} else {
				detailView.setText(R.string.frequency);
				setNoteText(e.note);
			}
			// The icon resource is computed before the branch and applied after it.
			iconView.setImageResource(iconRes);
		}
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		try {
			// The colour swatch appears only when the id has a colour. Any exception hides the
			// swatch instead of aborting the bind.
			if (PoopColorUtils.INSTANCE.hasColor(e.poopColorId)) {
				secondaryIconView.setVisibility(View.VISIBLE);
				secondaryIconView.setImageDrawable(createPoopDrawable(secondaryIconView.getContext(), PoopColorUtils.INSTANCE.getColor(e.poopColorId)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			secondaryIconView.setVisibility(View.GONE);
		}
	}

	/**
	 * The title comes from the bottle type list, and the detail is the amount with the volume
	 * unit.
	 */
	private void bindBottle(final BottleBabyEventVo e, int eventType) {
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		detailView.setText(UnitUtils.formatVolume(detailView.getContext(), e.amountMl) + UnitUtils.getVolumeUnit(detailView.getContext()));
		titleView.setText(BottleTypes.typeList.getNameRes(e.bottleTypeId));
		setNoteText(e.note);
	}

	/**
	 * Same note placement as the no-colour pee/poop case: the note goes to secondaryNoteView and
	 * detailView holds its space invisibly.
	 */
	private void bindOnlyTime(final OnlyTimeBabyEventVo e, int eventType) {
		noteView.setVisibility(View.GONE);
		iconView.setImageResource(BabyEventUtils.getIconRes(eventType, true));
		iconView.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(eventType), iconSize));
		timeView.setText(timeFormat.format(new Date(e.eventTime)));
		titleView.setText(BabyEventUtils.getTitleRes(eventType));
		if (TextUtils.isEmpty(e.note)) {
			detailView.setVisibility(View.GONE);
		} else {
			secondaryNoteView.setText(e.note);
			secondaryNoteView.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.INVISIBLE);
		}
	}

	private GradientDrawable createPoopDrawable(Context context, int color) {
		// The stroke dimension is truncated to whole pixels and drawn in white around the swatch
		// colour.
		return DrawableUtils.createOutlinedDrawable(color, (int) context.getResources().getDimension(R.dimen.stroke), Color.WHITE);
	}

	/**
	 * A non-empty note leaves noteView at the visibility bindRow reset.
	 */
	private void setNoteText(String text) {
		if (TextUtils.isEmpty(text))
			noteView.setVisibility(View.GONE);
		else
			noteView.setText(text);
	}

	// Exchange-diaper events (type 21) take their title from the diaper type
	private int resolveDiaperLabel(PeePoopBabyEventVo e, int eventType) {
		// Worked through: for eventType 21 with diaperTypeId 7000, the title of type 4 is used;
		// with 7001, type 1; with any other id, type 5. Any other event type uses the eventType
		// passed in.
		final int resolvedType = e.eventType == 21
				? (e.diaperTypeId == 7000 ? 4
				: e.diaperTypeId == 7001 ? 1
				: 5)
				: eventType;
		return BabyEventUtils.getTitleRes(resolvedType);
	}

}
