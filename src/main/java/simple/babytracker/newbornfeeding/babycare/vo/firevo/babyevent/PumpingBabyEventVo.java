/*
 * Holds a pumping record with left and right millilitre amounts, created with type code 7, and
 * carries it through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 吸奶
 */
public class PumpingBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 左侧吸奶毫升数 */
    public int leftMl = 0;
    /** 右侧吸奶毫升数 */
    public int rightMl = 0;

    /**
     * Both amounts stay 0 until they are set.
     */
    public PumpingBabyEventVo() {}

    public PumpingBabyEventVo(long time) { super(7, time); }

    /**
     * Reads leftMl then rightMl, the same order writeToParcel uses. Swapping them would silently
     * exchange the two sides rather than fail.
     */
    protected PumpingBabyEventVo(Parcel in) {
        leftMl = in.readInt();
        rightMl = in.readInt();

        init(in);
    }

    public static final Creator<PumpingBabyEventVo> CREATOR = new Creator<PumpingBabyEventVo>() {
        @Override
        public PumpingBabyEventVo createFromParcel(Parcel in) {
            return new PumpingBabyEventVo(in);
        }

        @Override
        public PumpingBabyEventVo[] newArray(int size) {
            return new PumpingBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own fields go first so that the base data written by writeTo follows them, as the Parcel
     * constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(leftMl);
        dest.writeInt(rightMl);

        writeTo(dest, flags);
    }
}
