/*
 * Holds a sleep-start record with a wokeupEventId string, created with type code 8, and carries it
 * through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 睡觉、入睡
 */
public class SleptBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 唤醒id */
    public String wokeupEventId;

    public SleptBabyEventVo() {}

    /**
     * Sets the inherited clazzType to 1 after the base constructor, the same value the timed
     * constructor of WokeUpBabyEventVo uses.
     */
    public SleptBabyEventVo(long time) {
        super(8, time);
        clazzType = 1;
    }

    /**
     * wokeupEventId comes back null if it was null when written.
     */
    protected SleptBabyEventVo(Parcel in) {
        wokeupEventId = in.readString();

        init(in);
    }

    public static final Creator<SleptBabyEventVo> CREATOR = new Creator<SleptBabyEventVo>() {
        @Override
        public SleptBabyEventVo createFromParcel(Parcel in) {
            return new SleptBabyEventVo(in);
        }

        @Override
        public SleptBabyEventVo[] newArray(int size) {
            return new SleptBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wokeupEventId);

        writeTo(dest, flags);
    }
}
