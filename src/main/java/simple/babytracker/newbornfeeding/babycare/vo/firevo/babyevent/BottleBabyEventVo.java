/*
 * Holds a bottle-feeding record, a type id and an amount in millilitres on top of the shared event
 * fields, and carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 瓶喂
 */
public class BottleBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 类型 奶粉 母乳 */
    public int bottleTypeId = 6000;
    /** 喂养毫升数 */
    public int amountMl = 0;

    public BottleBabyEventVo() {
    }

    public BottleBabyEventVo(int type, long time) {
        super(type, time);
    }

    /**
     * Reads the two ints in the order writeToParcel wrote them, then lets init read the base
     * fields. Any change in this order shifts every later value.
     */
    protected BottleBabyEventVo(Parcel in) {
        bottleTypeId = in.readInt();
        amountMl = in.readInt();

        init(in);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<BottleBabyEventVo> CREATOR = new Creator<BottleBabyEventVo>() {
        @Override
        public BottleBabyEventVo createFromParcel(Parcel in) {
            return new BottleBabyEventVo(in);
        }

        @Override
        public BottleBabyEventVo[] newArray(int size) {
            return new BottleBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bottleTypeId);
        dest.writeInt(amountMl);

        writeTo(dest, flags);
    }
}
