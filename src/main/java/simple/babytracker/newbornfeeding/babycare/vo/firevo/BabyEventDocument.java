/*
 * Firestore document for one logged baby event, holding its type, time, note, timestamps and four
 * spare text fields. writeTo and init move it through an Android Parcel, and both must keep the
 * same field order.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo;

import android.os.Parcel;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class BabyEventDocument extends BaseDocument {

    public String id;
    public int eventType;
    public long eventTime;
    public String note;
    public long nativeCreateDate;

    @ServerTimestamp
    public Date serviceCreateDate;

    public int clazzType = 0;

    public String temp1 = "";
    public String temp2 = "";
    public String temp3 = "";
    public String temp4 = "";

    public BabyEventDocument() {
    }

    /**
     * Sets only the type and the time; id and note stay null, and nativeCreateDate stays 0.
     */
    public BabyEventDocument(int eventType, long eventTime) {
        this.eventType = eventType;
        this.eventTime = eventTime;
    }

    public void init(Parcel in) {
        this.id = in.readString();
        this.eventType = in.readInt();
        this.eventTime = in.readLong();
        this.note = in.readString();
        this.nativeCreateDate = in.readLong();
        // Read with readSerializable to match writeSerializable in writeTo.
        this.serviceCreateDate = (Date) in.readSerializable();
        this.clazzType = in.readInt();
        this.temp1 = in.readString();
        this.temp2 = in.readString();
        this.temp3 = in.readString();
        this.temp4 = in.readString();
    }

    public void writeTo(Parcel parcel, int flags) {
        // init reads these fields back in this same order.
        parcel.writeString(this.id);
        parcel.writeInt(this.eventType);
        parcel.writeLong(this.eventTime);
        parcel.writeString(this.note);
        parcel.writeLong(this.nativeCreateDate);
        parcel.writeSerializable(this.serviceCreateDate);
        parcel.writeInt(this.clazzType);
        parcel.writeString(this.temp1);
        parcel.writeString(this.temp2);
        parcel.writeString(this.temp3);
        parcel.writeString(this.temp4);
    }
}
