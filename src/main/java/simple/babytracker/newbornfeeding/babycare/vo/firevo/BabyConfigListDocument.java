/*
 * Firestore document for one entry in a configuration list, holding a text value, a type, a show
 * flag, timestamps and five spare text fields. writeTo and init write it into an Android Parcel
 * and read it back, and both use the same field order, so a change to one needs the same change in
 * the other.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo;

import android.os.Parcel;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.UUID;

public class BabyConfigListDocument extends BaseDocument {

    public String id;
    public int showStatus; // 0 显示
    public long createTime;
    public String value;
    @ServerTimestamp
    public Date serviceCreateDate;
    public String type;
    public long nativeCreateDate;

    public String temp1 = "";
    public String temp2 = "";
    public String temp3 = "";
    public String temp4 = "";
    public String temp5 = "";

    public BabyConfigListDocument() {
    }

    /**
     * Creates a visible entry with a random UUID id and the current device time in milliseconds as
     * createTime; nativeCreateDate stays 0 and serviceCreateDate stays null.
     */
    public BabyConfigListDocument(String value, String type) {
        this.id = UUID.randomUUID().toString();
        this.showStatus = 0;
        this.createTime = System.currentTimeMillis();
        this.value = value;
        this.type = type;
    }

    public void init(Parcel in) {
        this.id = in.readString();
        this.showStatus = in.readInt();
        this.createTime = in.readLong();
        this.value = in.readString();
        // The Date goes through Java serialization, matching writeSerializable in writeTo.
        this.serviceCreateDate = (Date) in.readSerializable();
        this.type = in.readString();
        this.nativeCreateDate = in.readLong();
        this.temp1 = in.readString();
        this.temp2 = in.readString();
        this.temp3 = in.readString();
        this.temp4 = in.readString();
        this.temp5 = in.readString();
    }

    public boolean isShow() {
        // Only status 0 counts as shown; any other value hides the entry.
        return this.showStatus == 0;
    }

    public void writeTo(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(showStatus);
        parcel.writeLong(createTime);
        parcel.writeString(value);
        parcel.writeSerializable(serviceCreateDate);
        parcel.writeString(type);
        parcel.writeLong(nativeCreateDate);
        parcel.writeString(temp1);
        parcel.writeString(temp2);
        parcel.writeString(temp3);
        parcel.writeString(temp4);
        parcel.writeString(temp5);
    }
}
