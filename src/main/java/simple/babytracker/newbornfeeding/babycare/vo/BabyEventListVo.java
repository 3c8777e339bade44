/*
 * Parcelable list item for one event type, holding resource ids for its name and icon, an open
 * flag, a name string and a display mode taken from the three show-type constants.
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BabyEventListVo implements Parcelable {
    public int eventType;
    public int nameId;
    public int iconId;
    public boolean isOpen;
    /**
     * Defaults to MULTI_SHOW_TYPE; the five-argument constructor and copy() leave it at that
     * default.
     */
    public int showType = MULTI_SHOW_TYPE;

    public static final int MULTI_SHOW_TYPE = 0;
    public static final int SINGLE_SHOW_TYPE = 1;
    public static final int FIX_SINGLE_SHOW_TYPE = 2;


    public String name;

    public BabyEventListVo(int eventType, int nameId, int iconId, boolean isOpen, String name) {
        this.eventType = eventType;
        this.nameId = nameId;
        this.iconId = iconId;
        this.isOpen = isOpen;
        this.name = name;
    }


    public BabyEventListVo copy() {
        // The copy carries every constructor argument, while showType takes the default instead of
        // this object's value.
        return new BabyEventListVo(eventType, nameId, iconId, isOpen, name);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at eventType and isOpen, so items that differ in ids, name or
        // showType still compare equal.
        if (obj instanceof BabyEventListVo) {
            BabyEventListVo source = (BabyEventListVo) obj;
            if (source.eventType != this.eventType) {
                return false;
            }
            if (source.isOpen != this.isOpen) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them; isOpen is written as
        // a single byte, 1 for true.
        dest.writeInt(this.eventType);
        dest.writeInt(this.nameId);
        dest.writeInt(this.iconId);
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeInt(this.showType);
    }

    protected BabyEventListVo(Parcel in) {
        this.eventType = in.readInt();
        this.nameId = in.readInt();
        this.iconId = in.readInt();
        this.isOpen = in.readByte() != 0;
        this.name = in.readString();
        // showType is restored here, so unlike copy() a parcel round trip keeps it.
        this.showType = in.readInt();
    }

    public static final Creator<BabyEventListVo> CREATOR = new Creator<BabyEventListVo>() {
        @Override
        public BabyEventListVo createFromParcel(Parcel source) {
            return new BabyEventListVo(source);
        }

        @Override
        public BabyEventListVo[] newArray(int size) {
            return new BabyEventListVo[size];
        }
    };
}
