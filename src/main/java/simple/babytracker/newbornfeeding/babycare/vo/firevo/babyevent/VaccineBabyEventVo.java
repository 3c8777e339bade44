/*
 * Holds a vaccine record with a vaccineId string, created with type code 20, and carries it
 * through an Android Parcel.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;

/**
 * 疫苗
 */
public class VaccineBabyEventVo extends BabyEventDocument implements Parcelable {

    /** 疫苗名称的id */
    public String vaccineId;

    public VaccineBabyEventVo() {}

    public VaccineBabyEventVo(long time) {
        super(20, time);
    }

    /**
     * vaccineId is read before init because writeToParcel writes it before writeTo. An id written
     * as null reads back as null.
     */
    protected VaccineBabyEventVo(Parcel in) {
        vaccineId = in.readString();
        init(in);
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild instances.
     */
    public static final Creator<VaccineBabyEventVo> CREATOR = new Creator<VaccineBabyEventVo>() {
        @Override
        public VaccineBabyEventVo createFromParcel(Parcel in) {
            return new VaccineBabyEventVo(in);
        }

        @Override
        public VaccineBabyEventVo[] newArray(int size) {
            return new VaccineBabyEventVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(vaccineId);

        writeTo(parcel, i);
    }
}
