/*
 * Shows a sliding sheet where the user picks a one-week range of baby events, then exports those
 * events as a delimited text file that is zipped and shared. The range lives in startTime and
 * endTime. launch passes the first values, initData rejects non-positive ones, and the week
 * buttons or the date picker reset the range through applyWeek, which updateDateRange then
 * displays. The export button calls loadEvents, which registers a repository query for the range.
 * Its callback hands a non-empty list to writeExportFile, which builds one row per event on a
 * worker thread, writes and zips the file, and then shareExportedFile opens a chooser on the UI
 * thread. The listener registration is shared state: it is replaced on each query and removed on
 * destroy.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.text.StringDecoder;

import com.google.firebase.firestore.ListenerRegistration;
import com.zjlib.xsharelib.utils.XShareFileProvider;

import app.babycare.BabyEventUtils;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.BabyEventLogger;
import app.util.ZipUtil;
import app.util.ReviewPrompt;
import app.util.UnitUtils;
import app.util.DateTimeUtils;

import resources.BottleTypes;
import feeding.FeedingUnits;
import quantity.QuantityTypes;

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity;
import app.base.SafeClickListener;

import app.prefs.BobyTrackerPrefs;

import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity;
import simple.babytracker.newbornfeeding.babycare.common.ShareFileProvider;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.DiaryBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.MedicineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.OnlyTimeBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.VaccineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.R;

public class ExportDialogActivity extends BaseActivity {
    /**
     * Intent extra keys used by both launch and initData, so the sender and the reader must keep
     * using these same constants.
     */
    private static final String EXTRA_START_TIME = StringDecoder.decode("", "");
    private static final String EXTRA_END_TIME = StringDecoder.decode("", "");
    private View backButton;
    private View cancelButton;
    private TextView dateRangeText;
    /**
     * Created lazily by getDateFormat and reused for both ends of the range label.
     */
    private SimpleDateFormat dateFormat;
    private View dimView;
    /**
     * Inclusive end of the range in millis. It comes from the launching intent, or applyWeek sets
     * it to the day end of the sixth day after startTime.
     */
    private long endTime;
    private View exportButton;
    private View nextWeekButton;
    private View pickDateButton;
    private View prevWeekButton;
    private View sheetView;
    /**
     * Start of the range in millis. shiftWeek moves it by a week, and the date picker opens on it.
     */
    private long startTime;
    private TextView yearText;
    /**
     * Registration from the most recent loadEvents query. It is removed before a new one is stored
     * and again in onDestroy.
     */
    private ListenerRegistration listenerRegistration;

    /**
     * Plays the entry animation. The sheet slides up from below its laid-out position over 300 ms
     * while the dim layer fades to 0.4 alpha.
     */
    public void animateIn() {
        try {
            // Both views are hidden first so the sheet does not flash at its final place for a
            // frame before the slide starts.
            this.sheetView.setAlpha(0.0f);
            this.dimView.setAlpha(0.0f);
            // Posting defers the work until after layout, so getHeight returns the measured height
            // rather than zero.
            this.sheetView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // slide the sheet up from below its laid-out position while the background dims
                        int height = ExportDialogActivity.this.sheetView.getHeight();
                        // Worked example: with a height of 600 and a laid-out Y of 400, the sheet
                        // jumps to 1000, and translationYBy(-600) brings it back to 400.
                        ExportDialogActivity.this.sheetView.setY(height + ExportDialogActivity.this.sheetView.getY());
                        ExportDialogActivity.this.sheetView.setAlpha(1.0f);
                        ExportDialogActivity.this.sheetView.animate().translationYBy(-height).setDuration(300L).start();
                        ExportDialogActivity.this.dimView.animate().alpha(0.4f).setDuration(300L).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).start();
                    } catch (Exception e) {
                        // If the animation setup fails, both views are set straight to their final
                        // alpha so the dialog stays usable without animation.
                        e.printStackTrace();
                        ExportDialogActivity.this.sheetView.setAlpha(1.0f);
                        ExportDialogActivity.this.dimView.setAlpha(0.4f);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.sheetView.setAlpha(1.0f);
            this.dimView.setAlpha(0.4f);
        }
    }

    /**
     * Moves the range one week forward or back from the current startTime.
     */
    private void shiftWeek(boolean forward) {
        Calendar cal = DateTimeUtils.newCalendar();
        cal.setTime(new Date(this.startTime));
        // applyWeek then snaps the result to the start of its week, so even a start that is not on
        // a week boundary lands on one.
        cal.add(Calendar.WEEK_OF_YEAR, forward ? 1 : -1);
        applyWeek(cal);
    }

    /**
     * Sets the range to the seven days of the week containing the calendar's date and refreshes
     * the label. The passed calendar is changed in place.
     */
    private void applyWeek(Calendar calendar) {
        try {
            calendar.setTime(DateTimeUtils.getWeekStart(calendar.getTime()));
            this.startTime = DateTimeUtils.dayStartMillisOf(calendar.getTime());
            // The year label is shown only when the week start falls outside the current year.
            if (DateTimeUtils.isSameYear(calendar.getTime(), new Date())) {
                this.yearText.setVisibility(View.GONE);
            } else {
                this.yearText.setVisibility(View.VISIBLE);
                this.yearText.setText("" + calendar.get(Calendar.YEAR));
            }
            // The loop runs seven times but adds a day only on the first six, so the calendar ends
            // six days after the week start. The range therefore covers seven whole days.
            for (int i = 0; i < 7; i++) {
                if (i < 6) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            this.endTime = DateTimeUtils.dayEndMillis(calendar.getTime());
            updateDateRange();
        } catch (Exception unused) {
        }
    }

    /**
     * Entry point for the export button; it simply runs a fresh query for the current range.
     */
    private void refreshEvents() {
        loadEvents();
    }

    private void loadEvents() {
        ListenerRegistration registration = this.listenerRegistration;
        if (registration != null) {
            // Removing the earlier registration keeps only one query live, so a stale range cannot
            // start a second export.
            registration.remove();
        }
        this.listenerRegistration = BabyRepository.fetchEventsBetween(this, this.startTime, this.endTime, new BabyRepository.EventListResultCallback2() {
            @Override
            public void onEventsResult2(List<BabyEventDocument> list) {
                // Each non-empty result starts a file write and share. A null or empty list only
                // shows the no-records toast.
                if (list != null && list.size() > 0) {
                    ExportDialogActivity.this.writeExportFile(list);
                } else {
                    ExportDialogActivity activity = ExportDialogActivity.this;
                    Toast.makeText(activity, activity.getString(R.string.export_no_records), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs on a new thread. It writes one header row plus one row per kept event to a file in the
     * app's external files directory, zips that file, and passes the zip to shareExportedFile.
     */
    private void writeExportFile(final List<BabyEventDocument> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BabyVo baby = BabyManager.getCurrentBaby();
                    // The baby's name prefixes the export and zip file names when it is non-empty.
                    // Otherwise fixed names are used.
                    String exportFileName = TextUtils.isEmpty(baby.name) ? StringDecoder.decode("", "") : baby.name + StringDecoder.decode("", "");
                    String zipFileName;
                    if (TextUtils.isEmpty(baby.name)) {
                        zipFileName = StringDecoder.decode("", "");
                    } else {
                        zipFileName = baby.name + StringDecoder.decode("", "");
                    }
                    File exportFile = new File(ExportDialogActivity.this.getExternalFilesDir(StringDecoder.decode("", ""))
                            + File.separator + exportFileName);
                    // Deleting and recreating the file makes every export start from an empty
                    // file. The stream below also opens with append set to false.
                    if (exportFile.exists()) {
                        exportFile.delete();
                    }
                    if (!exportFile.exists()) {
                        exportFile.createNewFile();
                    }
                    // The header has six fields, matching the six fields that each data row ends
                    // up with.
                    String separator = StringDecoder.decode("", "");
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(separator);
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(separator);
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(separator);
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(separator);
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(separator);
                    sb.append(StringDecoder.decode("", ""));
                    sb.append("\n");
                    // One formatter per export, chosen from the 24-hour setting, is used for every
                    // timestamp column.
                    SimpleDateFormat timeFormat = ExportDialogActivity.this.createTimeFormat();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        BabyEventDocument document = (BabyEventDocument) list.get(i);
                        if (document != null) {
                            // skip type 8 events and nursing sessions that are still counting down
                            if (document.eventType != 8 && (document.eventType != 3 || !(document instanceof NursingBabyEventVo) || !((NursingBabyEventVo) document).needCountdown())) {
                                sb.append(baby.name);
                                sb.append(separator);
                                sb.append(ExportDialogActivity.this.getEventTitle(document));
                                sb.append(separator);
                                String startText;
                                // For type 9 the start column uses fallAsleep instead of
                                // eventTime. A zero timestamp is written as a single space so the
                                // column is never empty.
                                if (document.eventType != 9) {
                                    startText = document.eventTime != 0 ? timeFormat.format(Long.valueOf(document.eventTime)) : " ";
                                } else {
                                    long fallAsleep = ((WokeUpBabyEventVo) document).fallAsleep;
                                    startText = fallAsleep != 0 ? timeFormat.format(Long.valueOf(fallAsleep)) : " ";
                                }
                                sb.append(startText);
                                sb.append(separator);
                                // Type 9 skips this end column because appendEventDetails writes
                                // its wake time and elapsed time as two fields. Such a row is
                                // name, title, fall-asleep, wake, elapsed, note.
                                if (document.eventType != 9) {
                                    // For every other type, the start and end columns both show
                                    // eventTime.
                                    sb.append(document.eventTime == 0 ? " " : timeFormat.format(Long.valueOf(document.eventTime)));
                                    sb.append(separator);
                                }
                                ExportDialogActivity.this.appendEventDetails(document, sb, timeFormat);
                                // A non-empty note is wrapped in fixed strings on each side; an
                                // empty note becomes a single space.
                                sb.append(TextUtils.isEmpty(document.note) ? " " : StringDecoder.decode("", "") + document.note + StringDecoder.decode("", ""));
                                sb.append("\n");
                            }
                        }
                    }
                    FileOutputStream stream = new FileOutputStream(exportFile, false);
                    // getBytes() without an argument encodes with the platform default charset.
                    stream.write(sb.toString().getBytes());
                    stream.flush();
                    stream.close();
                    String absolutePath = exportFile.getAbsolutePath();
                    // The zip is written into the same directory as the plain file, and only the
                    // zip is shared.
                    ZipUtil.zipFiles(absolutePath, String.valueOf(ExportDialogActivity.this.getExternalFilesDir(StringDecoder.decode("", ""))) + File.separator + zipFileName);
                    ExportDialogActivity.this.shareExportedFile(new File(ExportDialogActivity.this.getExternalFilesDir(StringDecoder.decode("", "")) + File.separator + zipFileName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wraps the zip in a content URI and opens a share chooser for it.
     */
    private void shareExportedFile(final File file) {
        // Called from the worker thread, so the intent and toast work is moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList uris = new ArrayList();
                    // The file is exposed through FileProvider under the authority from
                    // ShareFileProvider.helper, rather than as a raw path.
                    uris.add(FileProvider.getUriForFile(XShareFileProvider.l(ExportDialogActivity.this),
                            ShareFileProvider.helper.getAuthority(), file));
                    Intent intent = new Intent(StringDecoder.decode("", ""));
                    intent.setType(StringDecoder.decode("", ""));
                    intent.putExtra(StringDecoder.decode("", ""), new String[0]);
                    intent.putExtra(StringDecoder.decode("", ""), ExportDialogActivity.this.getString(R.string.export_mail_subject));
                    // The subject and body come from resources, and the body is formatted with the
                    // app name.
                    intent.putExtra(StringDecoder.decode("", ""), ExportDialogActivity.this.getString(R.string.export_mail_body, new Object[]{ExportDialogActivity.this.getString(R.string.app_name)}));
                    intent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uris);
                    // Lets whichever app the user picks read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, ExportDialogActivity.this.getString(R.string.share_export));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 10001 is matched in onActivityResult to offer the review
                    // prompt.
                    ExportDialogActivity.this.startActivityForResult(chooser, 10001);
                } catch (Exception e) {
                    e.printStackTrace();
                    ExportDialogActivity activity = ExportDialogActivity.this;
                    Toast.makeText(activity, activity.getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the range as two day-month dates joined by a fixed string.
     */
    private void updateDateRange() {
        String range = getDateFormat().format(new Date(this.startTime)) + StringDecoder.decode("", "") + getDateFormat().format(new Date(this.endTime));
        this.dateRangeText.setText(range);
        // The next-week button is hidden while the range starts in the current week. INVISIBLE
        // keeps its space so the row does not shift.
        if (DateTimeUtils.isSameWeek(new Date(), new Date(this.startTime))) {
            this.nextWeekButton.setVisibility(View.INVISIBLE);
        } else {
            this.nextWeekButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the type-specific detail field for one event and closes it with columnSeparator.
     * Each branch fills one field, except type 9, which fills two.
     */
    private void appendEventDetails(BabyEventDocument document, StringBuilder stringBuilder, SimpleDateFormat timeFormat) {
        String columnSeparator = StringDecoder.decode("", "");
        String labelSeparator = StringDecoder.decode("", "");
        String detail = "";
        switch (document.eventType) {
            case 1:
            case 4:
            case 5:
            case 21:
                PeePoopBabyEventVo peePoopEvent = (PeePoopBabyEventVo) document;
                // Tracks whether anything has been written yet. It decides when to insert
                // labelSeparator and whether a fallback space is needed.
                boolean hasDiaperDetail = false;
                stringBuilder.append(StringDecoder.decode("", ""));
                if (peePoopEvent.isExchangeDiaper) {
                    stringBuilder.append(getString(R.string.export_diaper_changed));
                    hasDiaperDetail = true;
                }
                // Type 4 never gets a colour, and an id of -1 means no colour was chosen.
                if (document.eventType != 4 && peePoopEvent.poopColorId != -1) {
                    String colorName;
                    switch (peePoopEvent.poopColorId) {
                        // Ids 3000 to 3005 map to colour names; any other id writes a space.
                        case 3000:
                            colorName = getString(R.string.poop_color_yellow);
                            break;
                        case 3001:
                            colorName = getString(R.string.poop_color_brown);
                            break;
                        case 3002:
                            colorName = getString(R.string.poop_color_black);
                            break;
                        case 3003:
                            colorName = getString(R.string.poop_color_green);
                            break;
                        case 3004:
                            colorName = getString(R.string.poop_color_red);
                            break;
                        case 3005:
                            colorName = getString(R.string.poop_color_white);
                            break;
                        default:
                            colorName = " ";
                            break;
                    }
                    if (hasDiaperDetail) {
                        stringBuilder.append(labelSeparator);
                    }
                    stringBuilder.append(colorName);
                    hasDiaperDetail = true;
                }
                if (!hasDiaperDetail) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(StringDecoder.decode("", ""));
                break;
            case 2:
                // Writes the supplement's configured name, its value formatted for its unit, and
                // then the unit's name.
                stringBuilder.append(StringDecoder.decode("", "")).append(BabyManager.getSupplementConfigValue(((SupplementBabyEventVo) document).supplementId)).append(labelSeparator)
                        .append(FeedingUnits.INSTANCE.formatValue(((SupplementBabyEventVo) document).unitId, ((SupplementBabyEventVo) document).value))
                        .append(getString(FeedingUnits.INSTANCE.getNameRes(((SupplementBabyEventVo) document).unitId))).append(StringDecoder.decode("", ""));
                break;
            case 3:
                NursingBabyEventVo nursingEvent = (NursingBabyEventVo) document;
                stringBuilder.append(StringDecoder.decode("", ""));
                boolean hasNursingSide = false;
                // A negative duration means this side was not recorded, so nothing is written for
                // it. Zero is still printed.
                if (nursingEvent.getLeftDuration() >= 0) {
                    // Integer division truncates. For example, 150 becomes 2 with the plural unit,
                    // 90 becomes 1 with the singular unit, and 30 becomes 0, which falls into the
                    // under-one-minute branch.
                    long leftDuration = nursingEvent.getLeftDuration() / 60;
                    stringBuilder.append(getString(R.string.left)).append(labelSeparator);
                    if (leftDuration < 1) {
                        // Under one minute, zero and short positive durations get different fixed
                        // strings, both followed by the singular unit.
                        if (nursingEvent.getLeftDuration() <= 0) {
                            stringBuilder.append(StringDecoder.decode("", ""));
                            stringBuilder.append(getString(R.string.unit_min));
                        } else {
                            stringBuilder.append(StringDecoder.decode("", ""));
                            stringBuilder.append(getString(R.string.unit_min));
                        }
                    } else {
                        stringBuilder.append(leftDuration);
                        stringBuilder.append(leftDuration > 1 ? getString(R.string.unit_mins) : getString(R.string.unit_min));
                    }
                    hasNursingSide = true;
                }
                if (nursingEvent.getRightDuration() >= 0) {
                    // When both sides are present they share one field, split by a fixed string
                    // and a newline.
                    if (hasNursingSide) {
                        stringBuilder.append(StringDecoder.decode("", ""));
                        stringBuilder.append("\n");
                    }
                    long duration = nursingEvent.getRightDuration() / 60;
                    stringBuilder.append(getString(R.string.right));
                    stringBuilder.append(labelSeparator);
                    if (duration < 1) {
                        if (nursingEvent.getRightDuration() == 0) {
                            stringBuilder.append(StringDecoder.decode("", ""));
                            stringBuilder.append(getString(R.string.unit_min));
                        } else {
                            stringBuilder.append(StringDecoder.decode("", ""));
                            stringBuilder.append(getString(R.string.unit_min));
                        }
                    } else {
                        stringBuilder.append(duration);
                        stringBuilder.append(duration > 1 ? getString(R.string.unit_mins) : getString(R.string.unit_min));
                    }
                    hasNursingSide = true;
                }
                // A space keeps the field non-empty when neither side was recorded.
                if (!hasNursingSide) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(StringDecoder.decode("", ""));
                break;
            case 6:
                stringBuilder.append(StringDecoder.decode("", ""));
                // Writes the bottle type's name and the amount converted to the user's volume
                // unit.
                stringBuilder.append(getString(BottleTypes.typeList.getNameRes(((BottleBabyEventVo) document).bottleTypeId)));
                stringBuilder.append(labelSeparator);
                stringBuilder.append(UnitUtils.formatVolume(this, ((BottleBabyEventVo) document).amountMl));
                stringBuilder.append(UnitUtils.getVolumeUnit(this));
                stringBuilder.append(StringDecoder.decode("", ""));
                break;
            case 7:
                PumpingBabyEventVo pumpingEvent = (PumpingBabyEventVo) document;
                stringBuilder.append(StringDecoder.decode("", ""));
                boolean hasPumpingSide = false;
                // A negative amount means this pumping side was not recorded.
                if (pumpingEvent.leftMl >= 0) {
                    stringBuilder.append(getString(R.string.left)).append(labelSeparator);
                    stringBuilder.append(UnitUtils.formatVolume(this, pumpingEvent.leftMl));
                    stringBuilder.append(UnitUtils.getVolumeUnit(this));
                    hasPumpingSide = true;
                }
                if (pumpingEvent.rightMl >= 0) {
                    if (hasPumpingSide) {
                        stringBuilder.append(StringDecoder.decode("", ""));
                        stringBuilder.append("\n");
                    }
                    stringBuilder.append(getString(R.string.right));
                    stringBuilder.append(labelSeparator);
                    stringBuilder.append(UnitUtils.formatVolume(this, pumpingEvent.rightMl));
                    stringBuilder.append(UnitUtils.getVolumeUnit(this));
                    hasPumpingSide = true;
                }
                if (!hasPumpingSide) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(StringDecoder.decode("", ""));
                break;
            case 9:
                WokeUpBabyEventVo wokeUpEvent = (WokeUpBabyEventVo) document;
                // A zero eventTime leaves the wake-time part empty.
                if (wokeUpEvent.eventTime != 0) {
                    detail = timeFormat.format(Long.valueOf(wokeUpEvent.eventTime));
                }
                // Writes the wake time, a column break, and the elapsed time from fallAsleep to
                // eventTime. The closing separator then ends this second field.
                stringBuilder.append(detail).append(columnSeparator).append(DateTimeUtils.formatElapsed(wokeUpEvent.fallAsleep, wokeUpEvent.eventTime, true));
                break;
            case 10:
                // Only records whether the diary entry has an image path, not the image itself.
                stringBuilder.append(TextUtils.isEmpty(((DiaryBabyEventVo) document).imagePath) ? " " : getString(R.string.export_has_photo));
                break;
            case 11:
                stringBuilder.append(" ");
                break;
            case 12:
            case 13:
            case 14:
                OnlyTimeBabyEventVo onlyTimeEvent = (OnlyTimeBabyEventVo) document;
                stringBuilder.append(" ");
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                WHHTBabyEventVo whhtEvent = (WHHTBabyEventVo) document;
                // Picks the unit helpers: 15 uses weight, 16 and 17 use length, and 18 uses
                // temperature. Each value is formatted and followed by its unit.
                switch (whhtEvent.eventType) {
                    case 15:
                        detail = UnitUtils.formatWeight(this, whhtEvent.value) + " " + UnitUtils.getWeightUnit(this);
                        break;
                    case 16:
                    case 17:
                        detail = UnitUtils.formatLength(this, whhtEvent.value) + " " + UnitUtils.getLengthUnit(this);
                        break;
                    case 18:
                        detail = UnitUtils.formatTemperature(this, whhtEvent.value) + " " + UnitUtils.getTemperatureUnit(this);
                        break;
                }
                stringBuilder.append(detail);
                break;
            case 19:
                MedicineBabyEventVo medicineEvent = (MedicineBabyEventVo) document;
                stringBuilder.append(StringDecoder.decode("", ""));
                stringBuilder.append(BabyManager.getMedicineConfigValue(medicineEvent.medicineId));
                stringBuilder.append(labelSeparator);
                stringBuilder.append(QuantityTypes.INSTANCE.formatValue(medicineEvent.unitId, medicineEvent.value));
                // The unit label resource depends on both the unit id and the value.
                stringBuilder.append(getString(QuantityTypes.INSTANCE.getUnitLabelRes(medicineEvent.unitId, medicineEvent.value)));
                stringBuilder.append(StringDecoder.decode("", ""));
                break;
            case 20:
                stringBuilder.append(BabyManager.getVaccineConfigValue(((VaccineBabyEventVo) document).vaccineId));
                break;
            // Unknown types add only the closing separator, so the row keeps its column count.
            default:
                break;
        }
        stringBuilder.append(columnSeparator);
    }

    /**
     * Returns a new formatter on each call, using the configuration's locale. Each export
     * therefore gets its own instance on its worker thread.
     */
    private SimpleDateFormat createTimeFormat() {
        if (DateTimeUtils.is24HourFormat(this)) {
            return new SimpleDateFormat(StringDecoder.decode("", ""), getResources().getConfiguration().locale);
        } else {
            return new SimpleDateFormat(StringDecoder.decode("", ""), getResources().getConfiguration().locale);
        }
    }

    /**
     * Built once from DateTimeUtils and cached in dateFormat.
     */
    private SimpleDateFormat getDateFormat() {
        if (this.dateFormat == null) {
            this.dateFormat = DateTimeUtils.getDayMonthFormat(this);
        }
        return this.dateFormat;
    }

    /**
     * Uses its own titles for types 9, 17 and 18, and falls back to BabyEventUtils for all others.
     */
    private String getEventTitle(BabyEventDocument document) {
        int eventType = document.eventType;
        if (eventType == 9) {
            return getString(R.string.sleeping);
        }
        if (eventType == 17) {
            // Joins two resource strings with a space.
            return getString(R.string.title_head) + " " + getString(R.string.title_circumference);
        }
        if (eventType == 18) {
            return getString(R.string.title_temperature);
        }
        return getString(BabyEventUtils.getTitleRes(eventType));
    }

    /**
     * Wires the buttons: back and cancel close, the arrows shift the week, the picker opens the
     * date screen, and export starts the query.
     */
    private void bindClickListeners() {
        this.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ExportDialogActivity.this.onBackPressed();
            }
        });
        this.pickDateButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Request code 992 is matched in onActivityResult. The current start is passed in
                // so the picker opens on the shown week.
                SelectDateActivity.COMPANION.start(ExportDialogActivity.this, 992, ExportDialogActivity.this.startTime);
            }
        });
        this.prevWeekButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ExportDialogActivity.this.shiftWeek(false);
            }
        });
        this.nextWeekButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ExportDialogActivity.this.shiftWeek(true);
            }
        });
        this.cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                ExportDialogActivity.this.onBackPressed();
            }
        });
        this.exportButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Logs the export tap before the query is registered.
                BabyEventLogger.logLongMessage(ExportDialogActivity.this, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                ExportDialogActivity.this.refreshEvents();
            }
        });
    }

    /**
     * Opens the dialog with an initial range. Both times must be positive or initData finishes at
     * once.
     */
    public static void launch(Activity activity, long startTime, long endTime) {
        Intent intent = new Intent(activity, ExportDialogActivity.class);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        activity.startActivity(intent);
        // Turns off the default transition so animateIn provides the entry motion.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A picker result is applied only when the result code also equals 992. Any other result
        // code, including cancel, leaves the range unchanged.
        if (requestCode == resultCode && requestCode == 992) {
            Calendar calendar = DateTimeUtils.newCalendar();
            // The picked date is snapped to its week by applyWeek. No query runs until export is
            // pressed.
            calendar.setTime(SelectDateActivity.COMPANION.parseDate(intent));
            applyWeek(calendar);
        }
        if (requestCode == 10001) {
            // offer the review prompt at most once per day after a share
            long lastPromptTime = BobyTrackerPrefs.getLong(this, StringDecoder.decode("", ""), 0L);
            // The stored time defaults to 0, so the first share always offers the prompt.
            if (!DateTimeUtils.isSameDay(new Date(), new Date(lastPromptTime))) {
                ReviewPrompt.forceShowPrompt(this, new ReviewPrompt.ReviewPromptListener(this));
                // Storing the current time blocks a second prompt on the same day.
                BobyTrackerPrefs.putLong(this, StringDecoder.decode("", ""), System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The dim layer is hidden before finishing so it does not stay on screen during the exit
        // transition.
        this.dimView.setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 2130772022);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the query so its callback cannot start an export after the activity is gone.
        ListenerRegistration registration = this.listenerRegistration;
        if (registration != null) {
            registration.remove();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A first grant result of 0 equals PackageManager.PERMISSION_GRANTED, in which case the
        // query for the current range is run.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == 0) {
            loadEvents();
        }
    }

    /**
     * Looks up every view used elsewhere. It must run before initData, which animates and binds
     * these views.
     */
    @Override
    public void initViews() {
        this.dimView = findViewById(R.id.mask_layer);
        this.sheetView = findViewById(R.id.content_sheet);
        this.dateRangeText = findViewById(R.id.calendar_range);
        this.prevWeekButton = findViewById(R.id.calendar_prev);
        this.nextWeekButton = findViewById(R.id.calendar_next);
        this.yearText = findViewById(R.id.calendar_year);
        this.pickDateButton = findViewById(R.id.pick_date_button);
        this.cancelButton = findViewById(R.id.cancel_button_export);
        this.exportButton = findViewById(R.id.export_button);
        this.backButton = findViewById(R.id.export_back);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_export_dialog;
    }

    public String getPageName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Reads the range from the launching intent and, if it is valid, starts the animation, label
     * and listeners.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            this.startTime = intent.getLongExtra(EXTRA_START_TIME, 0L);
            this.endTime = intent.getLongExtra(EXTRA_END_TIME, 0L);
        }
        // A missing or non-positive start or end finishes the activity without binding any
        // listeners.
        if (this.startTime > 0 && this.endTime > 0) {
            animateIn();
            updateDateRange();
            bindClickListeners();
            return;
        }
        finish();
    }

    @Override
    public void setupStatusBar() {
    }
}
