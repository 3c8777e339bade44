/*
 * Holds a breastfeeding record with per-side durations and a running timer. While countdownType
 * names a side, that side's getter reports live elapsed seconds from countdownStartTime instead of
 * its stored duration, and the other side keeps its stored value. needCountdown tells callers
 * whether a timer is active. Parcel write and read keep the five own fields in the same order
 * ahead of the base data.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 母乳
 */
public class NursingBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 左乳时长 */
    public long leftDuration = 0;
    /** 右乳时长 */
    public long rightDuration = 0;
    /** 计时类型 */
    public @CountdownType int countdownType;
    /** 开始计时时间 */
    public long countdownStartTime;
    /** 开始喂奶时间即正数 */
    public long startNursingTime;

    /**
     * Source-only annotation holding the three timer states; the getters and needCountdown compare
     * countdownType against these constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CountdownType {
        /** 不在计数中 */
        int NO_TYPE = 0;
        /** 左乳开始喂奶 */
        int LEFT = 1;
        /** 右乳开始喂奶 */
        int RIGHT = 2;
    }

    public NursingBabyEventVo() {}

    public NursingBabyEventVo(long time) {
        super(3, time);
    }

    protected NursingBabyEventVo(Parcel in) {
        leftDuration = in.readLong();
        rightDuration = in.readLong();
        countdownType = in.readInt();
        countdownStartTime = in.readLong();
        startNursingTime = in.readLong();

        init(in);
    }

    public static final Creator<NursingBabyEventVo> CREATOR = new Creator<NursingBabyEventVo>() {
        @Override
        public NursingBabyEventVo createFromParcel(Parcel in) {
            return new NursingBabyEventVo(in);
        }

        @Override
        public NursingBabyEventVo[] newArray(int size) {
            return new NursingBabyEventVo[size];
        }
    };

    /**
     * Returns whole seconds since countdownStartTime, truncated, and gives 0 for a start time in
     * the future. Example: a start at 10,000 ms and now at 75,500 ms give 65,500 ms, so 65.
     */
    private long obtainDuration() {
        long duration = System.currentTimeMillis() - countdownStartTime;
        if (duration < 0)  duration = 0;
        return duration / 1000;
    }

    /**
     * While the left side is being timed, this ignores leftDuration and returns only the live
     * elapsed seconds.
     */
    public long getLeftDuration() {
        if (countdownType == CountdownType.LEFT)  return obtainDuration();
        else  return leftDuration;
    }

    public long getRightDuration() {
        if (countdownType == CountdownType.RIGHT) return obtainDuration();
        else  return rightDuration;
    }

    public boolean needCountdown() {
        return countdownType != CountdownType.NO_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(leftDuration);
        parcel.writeLong(rightDuration);
        parcel.writeInt(countdownType);
        parcel.writeLong(countdownStartTime);
        parcel.writeLong(startNursingTime);

        writeTo(parcel, i);
    }
}
