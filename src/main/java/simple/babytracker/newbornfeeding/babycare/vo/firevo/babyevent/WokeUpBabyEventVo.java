/*
 * Holds a wake-up record with a fallAsleep time and a sleepEventId string, created with type code
 * 9, and carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 醒来
 */
public class WokeUpBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 入睡时间 */
    public long fallAsleep;
    /** 睡觉id */
    public String sleepEventId;

    public WokeUpBabyEventVo() {}

    /**
     * fallAsleep starts equal to the event timestamp, so the two times match until a caller
     * changes fallAsleep. clazzType is set to 1, as in SleptBabyEventVo.
     */
    public WokeUpBabyEventVo(final long timestamp) {
        super(9, timestamp);
        fallAsleep = timestamp;
        clazzType = 1;
    }

    /**
     * Reads the long and then the string, as writeToParcel wrote them, before init reads the base
     * fields.
     */
    protected WokeUpBabyEventVo(Parcel in) {
        fallAsleep = in.readLong();
        sleepEventId = in.readString();

        init(in);
    }

    public static final Creator<WokeUpBabyEventVo> CREATOR = new Creator<WokeUpBabyEventVo>() {
        @Override
        public WokeUpBabyEventVo createFromParcel(Parcel in) {
            return new WokeUpBabyEventVo(in);
        }

        @Override
        public WokeUpBabyEventVo[] newArray(int size) {
            return new WokeUpBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fallAsleep);
        dest.writeString(sleepEventId);

        writeTo(dest, flags);
    }
}
