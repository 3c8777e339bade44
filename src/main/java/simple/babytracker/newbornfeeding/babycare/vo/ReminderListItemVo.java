/*
 * Holds one reminder's settings and moves them between three forms: a JSONObject through init and
 * toJson, an Android Parcel through writeToParcel and the Parcel constructor, and another instance
 * through assignment. The seven repeat flags are kept in one fixed stored order. toRealRepeat
 * reorders them for display using the user's first day of week from DateTimeUtils, and
 * toSaveRepeat undoes that reorder before saving. The Parcel write and read must keep the same
 * field order, and the JSON keys come from StringDecoder.decode in both directions.
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import app.util.DateTimeUtils;

/**
 * repeat 按固定顺序保存，显示时根据用户选择的每周第一天调整各个 item 的顺序
 */
public class ReminderListItemVo implements Parcelable {
    public int babyEventType;
    public String reminderId;
    public int reminderType;
    /**
     * -1 marks an hour or minute that is not set yet; init can still replace it with 0 when the
     * key is missing, because optInt returns 0 then.
     */
    public int hour = -1; // 时
    public int minute = -1; // 分
    public int second = 0; // 秒
    /**
     * Seven flags in stored order, not display order; convert them with toRealRepeat before
     * showing and with toSaveRepeat before storing.
     */
    public boolean[] repeat = new boolean[7]; // 默认没有选中一天
    public boolean isSelected;
    public String message = "";
    public int mInterValHours = -1;

    public ReminderListItemVo() {
    }

    /**
     * Copies every field into target. repeat is assigned by reference, so both objects then share
     * one array, and a later change to either one's days shows in both.
     */
    public void assignment(ReminderListItemVo target) {
        target.babyEventType = this.babyEventType;
        target.reminderId = this.reminderId;
        target.reminderType = this.reminderType;
        target.hour = this.hour;
        target.minute = this.minute;
        target.second = this.second;
        target.mInterValHours = this.mInterValHours;
        target.isSelected = this.isSelected;
        target.message = this.message;
        target.repeat = this.repeat;
    }

    /**
     * Fills this instance from json and returns it for chaining. Missing keys give 0, false or an
     * empty string from the opt methods, not the field defaults. If a repeat entry is not a
     * boolean, getBoolean throws and the catch logs it; the fields already read stay set, and
     * later days keep their old values.
     */
    public ReminderListItemVo init(JSONObject json) {
        try {
            babyEventType = json.optInt(StringDecoder.decode("", ""));
            reminderId = json.optString(StringDecoder.decode("", ""));
            reminderType = json.optInt(StringDecoder.decode("", ""));
            hour = json.optInt(StringDecoder.decode("", ""));
            minute = json.optInt(StringDecoder.decode("", ""));
            second = json.optInt(StringDecoder.decode("", ""));
            mInterValHours = json.optInt(StringDecoder.decode("", ""));
            isSelected = json.optBoolean(StringDecoder.decode("", ""));
            message = json.optString(StringDecoder.decode("", ""));
            JSONArray repeatArrays = json.optJSONArray(StringDecoder.decode("", ""));
            // A missing or non-array repeat key leaves the current flags untouched.
            if (repeatArrays != null) {
                for (int i = 0; i < repeatArrays.length(); i++) {
                    repeat[i] = repeatArrays.getBoolean(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decode("", ""), babyEventType);
            json.put(StringDecoder.decode("", ""), reminderId);
            json.put(StringDecoder.decode("", ""), reminderType);
            json.put(StringDecoder.decode("", ""), hour);
            json.put(StringDecoder.decode("", ""), minute);
            json.put(StringDecoder.decode("", ""), second);
            json.put(StringDecoder.decode("", ""), mInterValHours);
            json.put(StringDecoder.decode("", ""), isSelected);
            json.put(StringDecoder.decode("", ""), message);
            // Writes all seven flags in stored order, so init can read them back at the same
            // indices.
            JSONArray repeatArrays = new JSONArray();
            for (boolean as : repeat) {
                repeatArrays.put(as);
            }
            json.put(StringDecoder.decode("", ""), repeatArrays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 根据用户选择的每周第一天，把保存的顺序转换为显示的顺序
     */
    public boolean[] toRealRepeat() {
        int userLocalFirstDayIndex = DateTimeUtils.getUserFirstDayOfWeek();

        boolean[] realRepeat = new boolean[7];
        // Example with stored [a,b,c,d,e,f,g]: a Sunday first day gives [b,c,d,e,f,g,a], a Monday
        // first day gives [g,a,b,c,d,e,f], and any other first day keeps the stored order.
        if (userLocalFirstDayIndex == Calendar.SUNDAY) {
            boolean firstDayStatus = repeat[0];
            System.arraycopy(repeat, 1, realRepeat, 0, 6);
            realRepeat[6] = firstDayStatus;

        } else if (userLocalFirstDayIndex == Calendar.MONDAY) {
            boolean lastItem = repeat[6];
            System.arraycopy(repeat, 0, realRepeat, 1, 6);
            realRepeat[0] = lastItem;
        } else {
            System.arraycopy(repeat, 0, realRepeat, 0, 7);
        }
        return realRepeat;
    }

    /**
     * 根据用户选择的每周第一天，把显示的顺序转换为保存的顺序
     */
    public boolean[] toSaveRepeat(boolean[] week) {
        int userLocalFirstDayIndex = DateTimeUtils.getUserFirstDayOfWeek();

        boolean[] saveRepeat = new boolean[7];
        // Inverse of toRealRepeat. For example, displayed [b,c,d,e,f,g,a] under a Sunday first day
        // moves index 6 to 0 and shifts 0..5 to 1..6, which gives back [a,...,g]. week must hold
        // at least seven entries, or arraycopy throws.
        if (userLocalFirstDayIndex == Calendar.SUNDAY) {
            boolean lastItem = week[6];
            System.arraycopy(week, 0, saveRepeat, 1, 6);
            saveRepeat[0] = lastItem;

        } else if (userLocalFirstDayIndex == Calendar.MONDAY) {
            boolean firstItem = week[0];
            System.arraycopy(week, 1, saveRepeat, 0, 6);
            saveRepeat[6] = firstItem;
        } else {
            System.arraycopy(week, 0, saveRepeat, 0, 7);
        }
        return saveRepeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these in exactly this order, so adding or moving a field
        // means changing both places.
        dest.writeInt(this.babyEventType);
        dest.writeInt(this.reminderType);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeBooleanArray(this.repeat);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeInt(this.mInterValHours);
        dest.writeString(this.reminderId);
    }

    protected ReminderListItemVo(Parcel in) {
        this.babyEventType = in.readInt();
        this.reminderType = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
        // Restores the array at the length it was written with, so a parcelled copy has the same
        // number of days as the source.
        this.repeat = in.createBooleanArray();
        this.isSelected = in.readByte() != 0;
        this.message = in.readString();
        this.mInterValHours = in.readInt();
        this.reminderId = in.readString();
    }

    public static final Creator<ReminderListItemVo> CREATOR = new Creator<ReminderListItemVo>() {
        @Override
        public ReminderListItemVo createFromParcel(Parcel source) {
            return new ReminderListItemVo(source);
        }

        @Override
        public ReminderListItemVo[] newArray(int size) {
            return new ReminderListItemVo[size];
        }
    };
}
