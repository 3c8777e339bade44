/*
 * Parcelable form of the superclass that adds an isCheck flag. writeToParcel writes the flag as an
 * int before the superclass fields from writeTo, and the Parcel constructor reads it first before
 * init restores the rest.
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import android.os.Parcel;
import android.os.Parcelable;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyConfigListDocument;

public class BabyConfigListVo extends BabyConfigListDocument implements Parcelable {
    public boolean isCheck = false;

    public BabyConfigListVo() {
    }


    public BabyConfigListVo(String labelTitle, String labelIcon) {
        super(labelTitle, labelIcon);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: the flag first, then the superclass data.
        dest.writeInt(isCheck ? 1 : 0);
        writeTo(dest, flags);
    }

    protected BabyConfigListVo(Parcel in) {
        this.isCheck = in.readInt() != 0;
        init(in);
    }

    public static final Creator<BabyConfigListVo> CREATOR = new Creator<BabyConfigListVo>() {
        @Override
        public BabyConfigListVo createFromParcel(Parcel source) {
            return new BabyConfigListVo(source);
        }

        @Override
        public BabyConfigListVo[] newArray(int size) {
            return new BabyConfigListVo[size];
        }
    };
}
