/*
 * Holds a note record that adds no fields of its own and is created with type code 11. Its parcel
 * form is only what the base writeTo and init handle.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 备注
 */
public class NoteBabyEventVo extends BabyEventDocument implements Parcelable {

    public NoteBabyEventVo() {}

    public NoteBabyEventVo(long time) {
        super(11, time);
    }

    /**
     * No own data precedes the base data, so init reads from the start of the parcel, as
     * writeToParcel wrote it.
     */
    protected NoteBabyEventVo(Parcel in) {
        init(in);
    }

    public static final Creator<NoteBabyEventVo> CREATOR = new Creator<NoteBabyEventVo>() {
        @Override
        public NoteBabyEventVo createFromParcel(Parcel in) {
            return new NoteBabyEventVo(in);
        }

        @Override
        public NoteBabyEventVo[] newArray(int size) {
            return new NoteBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        writeTo(parcel, i);
    }
}
