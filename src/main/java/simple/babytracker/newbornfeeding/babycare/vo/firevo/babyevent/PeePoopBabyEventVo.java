/*
 * Holds a diaper record (a diaper type id, a poop color id and whether the diaper was changed)
 * with a caller-chosen type, and carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 嘘嘘、便便
 */
public class PeePoopBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 尿布类型 */
    public int diaperTypeId = 7000;
    /** 大便类型 */
    public int poopColorId = -1;
    /** 是否换纸尿裤 */
    public boolean isExchangeDiaper;

    /**
     * Sets the inherited clazzType to 2 after the base constructor runs. The other two
     * constructors here do not set it.
     */
    public PeePoopBabyEventVo(int type, long time) {
        super(type, time);
        clazzType = 2;
    }

    protected PeePoopBabyEventVo(Parcel in) {
        diaperTypeId = in.readInt();
        poopColorId = in.readInt();
        // The boolean travels as one byte, written as 1 or 0 below, and any nonzero byte reads
        // back as true.
        isExchangeDiaper = in.readByte() != 0;

        init(in);
    }

    public PeePoopBabyEventVo() {}

    public static final Creator<PeePoopBabyEventVo> CREATOR = new Creator<PeePoopBabyEventVo>() {
        @Override
        public PeePoopBabyEventVo createFromParcel(Parcel in) {
            return new PeePoopBabyEventVo(in);
        }

        @Override
        public PeePoopBabyEventVo[] newArray(int size) {
            return new PeePoopBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(diaperTypeId);
        dest.writeInt(poopColorId);
        dest.writeByte((byte) (isExchangeDiaper ? 1 : 0));

        writeTo(dest, flags);
    }
}
