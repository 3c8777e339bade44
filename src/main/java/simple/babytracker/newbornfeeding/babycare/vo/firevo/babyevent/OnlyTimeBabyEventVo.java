/*
 * Holds a record carrying only the shared event fields, with the event type chosen by the caller
 * rather than fixed, and carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 只带有开始事件的记录
 */
public class OnlyTimeBabyEventVo extends BabyEventDocument implements Parcelable {

    public OnlyTimeBabyEventVo(int type, long time) {
        super(type, time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        writeTo(parcel, i);
    }

    public OnlyTimeBabyEventVo() {}

    /**
     * With no own fields, the parcel holds base data only, so init reads it directly, matching
     * writeToParcel.
     */
    protected OnlyTimeBabyEventVo(Parcel in) {
        init(in);
    }

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public static final Creator<OnlyTimeBabyEventVo> CREATOR = new Creator<OnlyTimeBabyEventVo>() {
        @Override
        public OnlyTimeBabyEventVo createFromParcel(Parcel in) {
            return new OnlyTimeBabyEventVo(in);
        }

        @Override
        public OnlyTimeBabyEventVo[] newArray(int size) {
            return new OnlyTimeBabyEventVo[size];
        }
    };

}
