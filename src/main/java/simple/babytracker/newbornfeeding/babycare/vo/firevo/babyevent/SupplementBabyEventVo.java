/*
 * Holds a supplement record (a supplement id, an amount and a unit id), created with type code 2,
 * and carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 营养补充
 */
public class SupplementBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 营养补充剂id */
    public String supplementId;
    /** 补充量 */
    public float value;
    /** 补充量单位 */
    public int unitId = 5000;

    /**
     * supplementId stays null and unitId stays 5000 until they are set.
     */
    public SupplementBabyEventVo() {}

    public SupplementBabyEventVo(long time) { super(2, time); }

    /**
     * Reads string, float, int, then base data via init, mirroring writeToParcel field for field.
     * Reading a float from a slot written by writeInt would misread both values.
     */
    protected SupplementBabyEventVo(Parcel in) {
        supplementId = in.readString();
        value = in.readFloat();
        unitId = in.readInt();

        init(in);
    }

    public static final Creator<SupplementBabyEventVo> CREATOR = new Creator<SupplementBabyEventVo>() {
        @Override
        public SupplementBabyEventVo createFromParcel(Parcel in) {
            return new SupplementBabyEventVo(in);
        }

        @Override
        public SupplementBabyEventVo[] newArray(int size) {
            return new SupplementBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(supplementId);
        dest.writeFloat(value);
        dest.writeInt(unitId);

        writeTo(dest, flags);
    }
}
