/*
 * Binds a diary row. It shows the entry's photo when it has an image path, otherwise the
 * event-type icon on a coloured circle, then the title, time and note. A debounced click opens the
 * event dialog for the entry.
 */
package app.tracker.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.babycare.BabyEventUtils;

import app.util.DateTimeUtils;
import app.util.DebouncedClickListener;
import app.util.DrawableUtils;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.DiaryBabyEventVo;

public class DiaryViewHolder extends DailySummaryCard.RowBinder {

	private CardView cardView;
	private ImageView photoIcon;
	private ImageView photoImage;
	private TextView titleText;
	private TextView timeText;
	private TextView noteText;
	private View itemRoot;
	/**
	 * Bound to the layout's detailView; it is shown and hidden together with the note but never
	 * given text here.
	 */
	private TextView extraNoteText;
	/**
	 * Diameter for the rounded icon background drawn when there is no photo.
	 */
	private float iconSize = 0;
	private SimpleDateFormat timeFormat;

	public DiaryViewHolder(Activity activity) {
		super(activity);
		iconSize = activity.getResources().getDimension(R.dimen.babyevent_icon_diameter);
		timeFormat = DateTimeUtils.getDateOnlyFormat(activity);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.item_diary;
	}

	@Override
	public void findViews(View root) {
		cardView = root.findViewById(R.id.cardView);
		photoIcon = root.findViewById(R.id.iconView);
		photoImage = root.findViewById(R.id.photoImage);
		titleText = root.findViewById(R.id.titleView);
		timeText = root.findViewById(R.id.timeView);
		noteText = root.findViewById(R.id.noteView);
		itemRoot = root.findViewById(R.id.clickLayout);
		extraNoteText = root.findViewById(R.id.detailView);
	}

	@Override
	public void setupViews() {
		
	}

	@Override
	public void bindRow(DailySummaryCard.ListItem item, int position) {
		// The cast assumes the list places only diary documents in rows bound by this holder.
		final DiaryBabyEventVo event = (DiaryBabyEventVo) item.document;
		// Both branches set both views' visibility because the row is reused and may have shown
		// the other variant before.
		if (TextUtils.isEmpty(event.imagePath)) {
			photoIcon.setImageResource(BabyEventUtils.getIconRes(event.eventType, true));
			photoIcon.setBackground(DrawableUtils.createRoundedDrawable(BabyEventUtils.getColor(event.eventType), iconSize));
			photoImage.setVisibility(View.GONE);
			photoIcon.setVisibility(View.VISIBLE);
		} else {
			// Loads the image at imagePath into photoImage, with a drawable placeholder passed as
			// the third argument.
			DrawableUtils.loadImage(photoImage, event.imagePath, R.drawable.image_alternate_fill);
			photoImage.setVisibility(View.VISIBLE);
			photoIcon.setVisibility(View.GONE);
		}
		titleText.setText(BabyEventUtils.getTitleRes(event.eventType));
		timeText.setText(timeFormat.format(new Date(event.eventTime)));
		// An empty note hides both text views, so the row collapses to icon, title and time.
		if (TextUtils.isEmpty(event.note)) {
			noteText.setVisibility(View.GONE);
			extraNoteText.setVisibility(View.GONE);
		} else {
			noteText.setText(event.note);
			noteText.setVisibility(View.VISIBLE);
			extraNoteText.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so it always refers to the event shown now.
		itemRoot.setOnClickListener(new DebouncedClickListener(new DebouncedClickListener.ClickCallback() {
			@Override
			public void onDebouncedClick(View v) {
				if (activity != null && event != null) {
					BabyEventUtils.openEventDialog(activity, event.eventType, true, null, event);
				}
			}
		}));
	}

}
