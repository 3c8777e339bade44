/*
 * Holds a record with one float value and a caller-chosen type, and carries it through an Android
 * Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 只带有一个数值的记录
 */
public class WHHTBabyEventVo extends BabyEventDocument implements Parcelable {

    public float value = 0;

    public WHHTBabyEventVo (int recordType, long timestamp) {
        super(recordType, timestamp);
    }

    /**
     * The float goes first and the base data after it, the order in which the Parcel constructor
     * reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(value);

        writeTo(parcel, i);
    }

    public WHHTBabyEventVo() { }

    /**
     * Reads the float as written, then init takes the base fields.
     */
    protected WHHTBabyEventVo(Parcel in) {
        value = in.readFloat();

        init(in);
    }

    public static final Creator<WHHTBabyEventVo> CREATOR = new Creator<WHHTBabyEventVo>() {
        @Override
        public WHHTBabyEventVo createFromParcel(Parcel in) {
            return new WHHTBabyEventVo(in);
        }

        @Override
        public WHHTBabyEventVo[] newArray(int size) {
            return new WHHTBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
