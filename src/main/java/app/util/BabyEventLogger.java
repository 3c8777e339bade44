/*
 * Turns app events, open-event lists, locale and error details, and single baby-event records into
 * analytics events sent through EventTracker, and reports exceptions to Firebase Crashlytics. Each
 * logging path here goes through logLongMessage, which hands the tag and text to logDebug and then
 * sends the text whole or in 80-character pieces under one tag. logBabyEvent picks a tag from the
 * user's tier, then adds detail lines whose content depends on both the event type number and the
 * document's runtime class. getEventTitle and getErrorTitle map numeric codes to decoded text and
 * give an empty string for codes outside their ranges.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.text.StringDecoder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.EventTracker;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.vo.BabyEventListVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.DiaryBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;

public class BabyEventLogger {

    /**
     * Does work only while NotificationHelper.enabled is true; logLongMessage calls it inside its
     * try, so a failure here leads to the single-piece send.
     */
    private static void logDebug(String tag, String message) {
        if (NotificationHelper.enabled) {
            StringDecoder.decode("", "");
            // The debug text is built but not written anywhere.
            CharSequence debugText = StringDecoder.decode("", "") + tag +
                    StringDecoder.decode("", "") + message;
        }
    }

    /**
     * Codes 1 through 21 each map to their own decoded title; any other code, including 0 or a
     * negative, yields an empty string rather than null.
     */
    public static String getEventTitle(int eventType) {
        switch (eventType) {
            case 1:
                return StringDecoder.decode("", "");
            case 2:
                return StringDecoder.decode("", "");
            case 3:
                return StringDecoder.decode("", "");
            case 4:
                return StringDecoder.decode("", "");
            case 5:
                return StringDecoder.decode("", "");
            case 6:
                return StringDecoder.decode("", "");
            case 7:
                return StringDecoder.decode("", "");
            case 8:
                return StringDecoder.decode("", "");
            case 9:
                return StringDecoder.decode("", "");
            case 10:
                return StringDecoder.decode("", "");
            case 11:
                return StringDecoder.decode("", "");
            case 12:
                return StringDecoder.decode("", "");
            case 13:
                return StringDecoder.decode("", "");
            case 14:
                return StringDecoder.decode("", "");
            case 15:
                return StringDecoder.decode("", "");
            case 16:
                return StringDecoder.decode("", "");
            case 17:
                return StringDecoder.decode("", "");
            case 18:
                return StringDecoder.decode("", "");
            case 19:
                return StringDecoder.decode("", "");
            case 20:
                return StringDecoder.decode("", "");
            case 21:
                return StringDecoder.decode("", "");
            default:
                return "";
        }
    }

    /**
     * Codes 1000 through 1004 map to decoded titles; any other code yields an empty string.
     */
    public static String getErrorTitle(int errorType) {
        switch (errorType) {
            case 1000:
                return StringDecoder.decode("", "");
            case 1001:
                return StringDecoder.decode("", "");
            case 1002:
                return StringDecoder.decode("", "");
            case 1003:
                return StringDecoder.decode("", "");
            case 1004:
                return StringDecoder.decode("", "");
            default:
                return "";
        }
    }

    /**
     * The name goes both to logLongMessage as analytics text and to Logger.reportText; a null
     * context makes the first step do nothing but still reaches Logger.reportText.
     */
    public static void reportEvent(Context context, String eventName) {
        logLongMessage(context, StringDecoder.decode("", ""), eventName);
        Logger.reportText(context, eventName);
    }

    public static void logPlaceholder(Context context, String message) {
    }

    /**
     * Sends the action under a fixed decoded tag; nothing is sent when context is null.
     */
    public static void logAction(Context context, String action) {
        logLongMessage(context, StringDecoder.decode("", ""), action);
    }

    /**
     * Sends a caught exception to Firebase Crashlytics as a non-fatal report, and the try keeps
     * this call from throwing into callers such as logCountry.
     */
    public static void recordException(Exception exception) {
        try {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception e) {
            // Reporting failures are ignored.
        }
    }

    /**
     * Appends the eventType of every entry with isOpen set, each followed by a decoded separator,
     * in list order; open entries of types 1, 3 and 7 give those three numbers in that order. A
     * list with nothing open still sends an empty message.
     */
    public static void logOpenEvents(Context context, List<BabyEventListVo> eventList) {
        if (context == null || eventList == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (BabyEventListVo vo : eventList) {
            if (vo.isOpen) {
                buffer.append(vo.eventType + StringDecoder.decode("", ""));
            }
        }
        logLongMessage(context, StringDecoder.decode("", ""), buffer.toString());
    }

    /**
     * The country comes from the resource configuration's locale and is logged under one of two
     * tags, chosen by openSuccess.
     */
    public static void logCountry(Context context, boolean openSuccess, Exception exception) {
        try {
            String country = context.getResources().getConfiguration().locale.getCountry();
            if (openSuccess) {
                logLongMessage(context, StringDecoder.decode("", ""), country);
            } else {
                logLongMessage(context, StringDecoder.decode("", ""), country);
                // Only a failed open that carries an exception goes further: its message is
                // logged, passed to Logger.reportException and Crashlytics, and written as a
                // country-plus-message line through Logger.logError.
                if (exception != null) {
                    logLongMessage(context, StringDecoder.decode("", ""), exception.getMessage());
                    Logger.reportException(context, exception);
                    recordException(exception);

                    StringBuilder builder = new StringBuilder();
                    builder.append(country);
                    builder.append(StringDecoder.decode("", ""));
                    builder.append(exception.getMessage());
                    Logger.logError(builder.toString());
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a null context reaching getResources, is printed and not
            // rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Encodes each flag in order as 1 for true or a decoded marker for false, so a seven-entry
     * array gives seven markers in array order; a null array or context sends nothing.
     */
    public static void logRepeat(Context context, boolean[] booleans) {
        if (context == null || booleans == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (boolean bool : booleans) {
            buffer.append(bool ? 1 : StringDecoder.decode("", ""));
        }
        logLongMessage(context, StringDecoder.decode("", ""), buffer.toString());
    }

    /**
     * Nothing is sent for a null context; a null message or one shorter than 80 characters is sent
     * in a single call at the end.
     */
    public static void logLongMessage(Context context, String tag, String message) {
        if (context == null) {
            return;
        }
        try {
            logDebug(tag, message);
            if (message != null && message.length() >= 80) {
                // Long messages are sent in pieces of at most 80 characters.
                List<String> pieces = new ArrayList<String>();
                // total is an upper bound on the piece count: a 160-character message gives total
                // 3, but the start test stops after pieces 0 to 80 and 80 to 160, so no empty
                // third piece is made.
                int total = message.length() / 80 + 1;
                for (int i = 0, start = 0; i < total && start < message.length(); i++, start += 80) {
                    int end = start + 80;
                    // The last piece is clipped to the message end; a 170-character message ends
                    // with the piece from 160 to 170.
                    if (end >= message.length()) {
                        end = message.length();
                    }
                    String piece = message.substring(start, end);
                    if (piece != null && piece.length() > 0) {
                        pieces.add(piece);
                    }
                }
                // All pieces are cut before any is sent, so an exception while splitting sends no
                // pieces and leads to the whole-message send below.
                for (String piece : pieces) {
                    EventTracker.sendEvent(context, tag, piece);
                }
                // Returning here keeps a chunked message from also being sent whole.
                return;
            }
        } catch (Exception e) {
            // On failure the message is sent in one piece below.
        }
        EventTracker.sendEvent(context, tag, message);
    }

    /**
     * Does nothing for a null context or document. The first line always records the event type
     * under a tag chosen by isFreeUser; the switch adds detail only for types 1, 3, 4, 5, 7, 10,
     * 15 to 18 and 21, and other types return after that first line.
     */
    public static void logBabyEvent(Context context, boolean isFreeUser, BabyEventDocument document) {
        if (context == null || document == null) {
            return;
        }
        String encoded;
        String key;
        if (isFreeUser) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        logLongMessage(context, StringDecoder.decode(encoded, key), StringDecoder.decode("", "") + document.eventType);
        String suffix = "";
        // Each detail branch also checks the runtime class, so a document whose eventType does not
        // match its class logs only the event-type line.
        switch (document.eventType) {
            // Type 7 with a pumping record logs the leftMl and rightMl values as two separate
            // lines.
            case 7:
                if (document instanceof PumpingBabyEventVo) {
                    PumpingBabyEventVo vo = (PumpingBabyEventVo) document;
                    logLongMessage(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + vo.leftMl);
                    logLongMessage(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + vo.rightMl);
                }
                return;
            case 10:
                // Type 10 logs only whether a diary image path is present, never the path itself;
                // a null or empty path counts as no image.
                if (document instanceof DiaryBabyEventVo) {
                    DiaryBabyEventVo vo = (DiaryBabyEventVo) document;
                    boolean hasImage = !TextUtils.isEmpty(vo.imagePath);
                    logLongMessage(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + hasImage);
                }
                return;
            case 3:
                // Type 3 with a nursing record logs leftDuration divided by 60 with whole-number
                // division, so a value of 150 is logged as 2.
                if (document instanceof NursingBabyEventVo) {
                    NursingBabyEventVo vo = (NursingBabyEventVo) document;
                    logLongMessage(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + (vo.leftDuration / 60L));
                    logLongMessage(context, StringDecoder.decode("", ""), StringDecoder.decode("", "") + (vo.leftDuration / 60L));
                }
                return;
            // Types 15 to 18 share one body by falling through; each later case assigns suffix
            // only while it is still empty, so when the entry case's decoded text is not empty,
            // that case picks the tag.
            case 15:
                suffix = StringDecoder.decode("", "");
                // falls through
            case 16:
                if (TextUtils.isEmpty(suffix)) {
                    suffix = StringDecoder.decode("", "");
                }
                // falls through
            case 17:
                if (TextUtils.isEmpty(suffix)) {
                    suffix = StringDecoder.decode("", "");
                }
                // falls through
            case 18:
                if (TextUtils.isEmpty(suffix)) {
                    suffix = StringDecoder.decode("", "");
                }
                // A WHHT record logs its value under the chosen suffix as tag; a document of
                // another class logs nothing more.
                if (document instanceof WHHTBabyEventVo) {
                    WHHTBabyEventVo vo = (WHHTBabyEventVo) document;
                    logLongMessage(context, suffix, StringDecoder.decode("", "") + vo.value);
                }
                return;
            // Types 4, 21, 1 and 5 fall through the same way to the logging after the switch, and
            // types 4 and 21 both take the suffix assigned at case 21.
            case 4:
                StringDecoder.decode("", "");
                // falls through
            case 21:
                suffix = StringDecoder.decode("", "");
                // falls through
            case 1:
                if (TextUtils.isEmpty(suffix)) {
                    suffix = StringDecoder.decode("", "");
                }
                // falls through
            case 5:
                if (TextUtils.isEmpty(suffix)) {
                    suffix = StringDecoder.decode("", "");
                }
                // Unlike the returns above, this break leads on to the pee-poop logging below.
                break;
            default:
                return;
        }
        // Every pee-poop record that gets here logs its isExchangeDiaper flag; only types 1, 5 and
        // 21 add poopColorId, so type 4 logs just the flag.
        if (document instanceof PeePoopBabyEventVo) {
            PeePoopBabyEventVo vo = (PeePoopBabyEventVo) document;
            logLongMessage(context, suffix, StringDecoder.decode("", "") + vo.isExchangeDiaper);
            switch (document.eventType) {
                case 1:
                case 5:
                case 21:
                    logLongMessage(context, suffix, StringDecoder.decode("", "") + vo.poopColorId);
            }
        }
    }
}
