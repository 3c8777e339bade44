/*
 * Holds a medicine record (a medicine id, a dose value and a unit id), created with type code 19,
 * and carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 用药
 */
public class MedicineBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 药物id */
    public String medicineId;
    /** 服用量 */
    public float value;
    /** 剂量单位 */
    public int unitId = 4000;

    /**
     * Leaves medicineId null, value 0 and unitId at 4000 until they are set.
     */
    public MedicineBabyEventVo() {}

    public MedicineBabyEventVo(long time) { super(19, time); }

    /**
     * Reads string, float, int in the exact order writeToParcel wrote them, then init reads the
     * base fields from that position onward.
     */
    protected MedicineBabyEventVo(Parcel in) {
        medicineId = in.readString();
        value = in.readFloat();
        unitId = in.readInt();

        init(in);
    }

    public static final Creator<MedicineBabyEventVo> CREATOR = new Creator<MedicineBabyEventVo>() {
        @Override
        public MedicineBabyEventVo createFromParcel(Parcel in) {
            return new MedicineBabyEventVo(in);
        }

        @Override
        public MedicineBabyEventVo[] newArray(int size) {
            return new MedicineBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medicineId);
        dest.writeFloat(value);
        dest.writeInt(unitId);

        writeTo(dest, flags);
    }
}
