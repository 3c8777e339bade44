/*
 * Holds a diary record with a local image path, created with fixed type code 10, and carries it
 * through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 日记
 */
public class DiaryBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 本地图片路径 */
    public String imagePath = "";

    public DiaryBabyEventVo() {}

    public DiaryBabyEventVo(long time) {
        super(10, time);
    }

    /**
     * readString returns null when null was written, which replaces the empty-string default.
     * imagePath is read before init, mirroring writeToParcel.
     */
    protected DiaryBabyEventVo(Parcel in) {
        imagePath = in.readString();
        init(in);
    }

    public static final Creator<DiaryBabyEventVo> CREATOR = new Creator<DiaryBabyEventVo>() {
        @Override
        public DiaryBabyEventVo createFromParcel(Parcel in) {
            return new DiaryBabyEventVo(in);
        }

        @Override
        public DiaryBabyEventVo[] newArray(int size) {
            return new DiaryBabyEventVo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imagePath);

        writeTo(parcel, i);
    }
}
