/*
 * A Parcelable pair of a start time and a background color for one timeline item. The Parcel
 * constructor reads the long and then the int, in the same order writeToParcel writes them.
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedTimeLineItemVo implements Parcelable {
    public long startTime;
    public int bgColor;

    public FeedTimeLineItemVo (long startTime, int bgColor) {
        this.startTime = startTime;
        this.bgColor = bgColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; swapping it would read the color bits as
        // part of the time.
        dest.writeLong(this.startTime);
        dest.writeInt(this.bgColor);
    }

    protected FeedTimeLineItemVo(Parcel in) {
        this.startTime = in.readLong();
        this.bgColor = in.readInt();
    }

    public static final Creator<FeedTimeLineItemVo> CREATOR = new Creator<FeedTimeLineItemVo>() {
        @Override
        public FeedTimeLineItemVo createFromParcel(Parcel source) {
            return new FeedTimeLineItemVo(source);
        }

        @Override
        public FeedTimeLineItemVo[] newArray(int size) {
            return new FeedTimeLineItemVo[size];
        }
    };
}
