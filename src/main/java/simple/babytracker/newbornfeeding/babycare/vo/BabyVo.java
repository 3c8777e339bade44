package simple.babytracker.newbornfeeding.babycare.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.text.StringDecoder;

import app.babycare.SessionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyDocument;

public class BabyVo extends BaseFireNativeVo<BabyDocument> implements Parcelable {
    public static class BabyCaretakerVo implements Parcelable {
        /**
         * 1000 stays only when the entry is built with the no-arg constructor; init always
         * overwrites it from the document's bind list.
         */
        public int relationshipBabyId = 1000;
        public String userEmail;
        public int userAuthority;
        public String userId;
        public int acceptStatus = 0;

        public BabyCaretakerVo() {

        }

        /**
         * Every field is an int or a String, so the copy shares nothing that can be changed
         * through the original.
         */
        public BabyCaretakerVo copy() {
            BabyCaretakerVo vo = new BabyCaretakerVo();
            vo.relationshipBabyId = relationshipBabyId;
            vo.userEmail = userEmail;
            vo.userAuthority = userAuthority;
            vo.userId = userId;
            vo.acceptStatus = acceptStatus;
            return vo;
        }

        /**
         * Compares all five fields; strings go through TextUtils.equals, so two null emails or ids
         * count as equal.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            } else if (!(object instanceof BabyCaretakerVo)) {
                return false;
            }

            BabyCaretakerVo that = ((BabyCaretakerVo) object);

            if (relationshipBabyId != that.relationshipBabyId) {
                return false;
            }

            if (!TextUtils.equals(userEmail, that.userEmail)) {
                return false;
            }

            if (userAuthority != that.userAuthority) {
                return false;
            }

            if (!TextUtils.equals(userId, that.userId)) {
                return false;
            }

            if (acceptStatus != that.acceptStatus) {
                return false;
            }

            return true;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor below, one read for each write.
            dest.writeInt(relationshipBabyId);
            dest.writeString(userEmail);
            dest.writeInt(userAuthority);
            dest.writeString(userId);
            dest.writeInt(acceptStatus);
        }

        public static final Creator<BabyCaretakerVo> CREATOR = new Creator<BabyCaretakerVo>() {
            @Override
            public BabyCaretakerVo createFromParcel(Parcel source) {
                return new BabyCaretakerVo(source);
            }

            @Override
            public BabyCaretakerVo[] newArray(int size) {
                return new BabyCaretakerVo[size];
            }
        };

        protected BabyCaretakerVo(Parcel in) {
            relationshipBabyId = in.readInt();
            userEmail = in.readString();
            userAuthority = in.readInt();
            userId = in.readString();
            acceptStatus = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public Bitmap babyIconBitmap;

    public String babyId;
    public String name;
    public int genderType = -1;
    /**
     * Defaults to the creation time in epoch millis; creatBabyVo replaces it with 0 when the JSON
     * has no birthday key.
     */
    public long birthdayDate = System.currentTimeMillis();
    public long creatBabyDate; // Create Baby Date
    public boolean isBabyDue = false;  // 可能是預產期
    public long babyDueDate = System.currentTimeMillis();
    public int babyFrameColorId = 2000;
    public String iconImagePath;
    public String supplementList;
    public String medicineList;
    public String vaccineList;
    public String photoAlbumTagList;
    public int userConfigVersion = 0;
    public int babyStatus;
    public String babyDeleteReminder;
    public String babyIconBitmapPath;
    public int relationshipGuideBabyIndex = 1000;

    /**
     * After inputUserInfo this is the very object held in babyCaretakerVoList, so edits show
     * through both. After copy or unparceling it is a separate object.
     */
    public BabyCaretakerVo nowUserBabyCaretaker;
    public ArrayList<BabyCaretakerVo> babyCaretakerVoList = new ArrayList<>();

    /**
     * None of these three lists is filled, compared or parceled by anything in this class.
     */
    public List<BabyConfigListVo> supplementConfigListVos = new ArrayList<>();
    public List<BabyConfigListVo> medicineConfigListVos = new ArrayList<>();
    public List<BabyConfigListVo> vaccineConfigListVos = new ArrayList<>();

    public BabyVo() {

    }

    /**
     * Reads the same ten keys that toJSONObject writes, in the same order, with names from
     * StringDecoder. The opt* getters never throw: a missing key gives "", 0 or false, so an
     * absent gender key gives genderType 0 rather than the field default -1. A null object returns
     * a BabyVo with only the field defaults. babyId, creatBabyDate, the list strings and the
     * caretakers are not read from JSON.
     */
    public static BabyVo creatBabyVo(JSONObject jo) {
        BabyVo babyVo = new BabyVo();

        if (jo == null) {
            return babyVo;
        }

        babyVo.name = jo.optString(StringDecoder.decode("", ""));
        babyVo.genderType = jo.optInt(StringDecoder.decode("", ""));
        babyVo.birthdayDate = jo.optLong(StringDecoder.decode("", ""));
        babyVo.isBabyDue = jo.optBoolean(StringDecoder.decode("", ""));
        babyVo.babyDueDate = jo.optLong(StringDecoder.decode("", ""));
        babyVo.babyFrameColorId = jo.optInt(StringDecoder.decode("", ""));
        babyVo.babyIconBitmapPath = jo.optString(StringDecoder.decode("", ""));

        babyVo.relationshipGuideBabyIndex = jo.optInt(StringDecoder.decode("", ""));

        babyVo.babyStatus = jo.optInt(StringDecoder.decode("", ""));
        babyVo.babyDeleteReminder = jo.optString(StringDecoder.decode("", ""));

        return babyVo;
    }

    /**
     * Order-sensitive: caretakers A,B against B,A compare unequal. Any exception, such as a
     * NullPointerException from a null argument, is logged and treated as not equal.
     */
    public boolean babyCaretakerEquals(BabyVo that) {
        try {
            if (that.babyCaretakerVoList.size() != babyCaretakerVoList.size()) {
                return false;
            }
            for (int i = 0; i < babyCaretakerVoList.size(); i++) {
                if (!that.babyCaretakerVoList.get(i).equals(babyCaretakerVoList.get(i))) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Copies the caretaker list entry by entry and nowUserBabyCaretaker on its own, so the copy's
     * current caretaker is no longer the same instance as any element of its list. The bitmap is
     * shared by reference.
     */
    public BabyVo copy() {
        BabyVo babyVo = new BabyVo();

        babyVo.babyId = babyId;
        babyVo.name = name;
        babyVo.genderType = genderType;
        babyVo.birthdayDate = birthdayDate;
        babyVo.creatBabyDate = creatBabyDate;
        babyVo.isBabyDue = isBabyDue;
        babyVo.babyDueDate = babyDueDate;
        babyVo.babyFrameColorId = babyFrameColorId;
        babyVo.iconImagePath = iconImagePath;
        babyVo.supplementList = supplementList;
        babyVo.medicineList = medicineList;
        babyVo.vaccineList = vaccineList;
        babyVo.photoAlbumTagList = photoAlbumTagList;
        babyVo.userConfigVersion = userConfigVersion;
        babyVo.babyStatus = babyStatus;
        babyVo.babyDeleteReminder = babyDeleteReminder;
        if (nowUserBabyCaretaker != null) {
            babyVo.nowUserBabyCaretaker = nowUserBabyCaretaker.copy();
        }
        babyVo.babyIconBitmap = babyIconBitmap;
        babyVo.babyIconBitmapPath = babyIconBitmapPath;
        babyVo.relationshipGuideBabyIndex = relationshipGuideBabyIndex;

        // No supplementConfigListVos
        // No medicineConfigListVos
        // No vaccineConfigListVos

        for (BabyCaretakerVo vo : babyCaretakerVoList) {
            // Each element is copied, so editing a caretaker on the copy leaves this object's
            // entries unchanged.
            babyVo.babyCaretakerVoList.add(vo.copy());
        }

        return babyVo;
    }

    /**
     * Field-by-field equality over the persisted fields, the bitmap by reference, the caretaker
     * list in order, and nowUserBabyCaretaker.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (!(object instanceof BabyVo)) {
            return false;
        }

        BabyVo that = ((BabyVo) object);

        if (!TextUtils.equals(this.babyId, that.babyId)) {
            return false;
        }

        if (!TextUtils.equals(this.name, that.name)) {
            return false;
        }

        if (this.genderType != that.genderType) {
            return false;
        }

        if (this.birthdayDate != that.birthdayDate) {
            return false;
        }

        if (this.creatBabyDate != that.creatBabyDate) {
            return false;
        }

        if (this.isBabyDue != that.isBabyDue) {
            return false;
        }

        if (this.babyDueDate != that.babyDueDate) {
            return false;
        }

        if (this.babyFrameColorId != that.babyFrameColorId) {
            return false;
        }

        if (this.userConfigVersion != that.userConfigVersion) {
            return false;
        }

        if (!TextUtils.equals(this.iconImagePath, that.iconImagePath)) {
            return false;
        }

        if (!TextUtils.equals(this.medicineList, that.medicineList)) {
            return false;
        }

        if (!TextUtils.equals(this.vaccineList, that.vaccineList)) {
            return false;
        }

        if (!TextUtils.equals(this.supplementList, that.supplementList)) {
            return false;
        }

        if (!TextUtils.equals(this.photoAlbumTagList, that.photoAlbumTagList)) {
            return false;
        }

        if (this.babyIconBitmap != that.babyIconBitmap) {
            return false;
        }

        if (!TextUtils.equals(this.babyIconBitmapPath, that.babyIconBitmapPath)) {
            return false;
        }

        if (this.relationshipGuideBabyIndex != that.relationshipGuideBabyIndex) {
            return false;
        }

        if (this.babyStatus != that.babyStatus) {
            return false;
        }

        if (!TextUtils.equals(this.babyDeleteReminder, that.babyDeleteReminder)) {
            return false;
        }

        if (!babyCaretakerEquals(that)) {
            return false;
        }

        // Both null counts as equal. If only this side is null, or the two differ, the objects are
        // unequal. If only the other side is null, equals(null) returns false.
        if (nowUserBabyCaretaker == null && that.nowUserBabyCaretaker == null) {
            return true;
        } else if (nowUserBabyCaretaker == null || !nowUserBabyCaretaker.equals(that.nowUserBabyCaretaker)) {
            return false;
        }

        return true;
    }

    /**
     * Matches a caretaker by session user id or by email, and returns the first match in list
     * order. Returns null when there is no session user or no match. Because TextUtils.equals
     * treats two nulls as equal, a null id on both sides also counts as a match.
     */
    public BabyCaretakerVo getCurrentUserBabyCaretakerVo() {
        if (SessionState.getCurrentUser() == null) {
            return null;
        }

        String nowUserId = SessionState.getCurrentUser().n_uid;
        String nowUserEmail = SessionState.getCurrentUser().email;

        for (BabyCaretakerVo babyCaretakerVo : babyCaretakerVoList) {
            if (TextUtils.equals(nowUserId, babyCaretakerVo.userId) || TextUtils.equals(nowUserEmail, babyCaretakerVo.userEmail)) {
                return babyCaretakerVo;
            }
        }
        return null;
    }

    /**
     * Unlike getCurrentUserBabyCaretakerVo, this matches by id only. On a match it stores the list
     * element itself. With no match, or a null user, nowUserBabyCaretaker keeps its previous value
     * and false is returned.
     */
    public boolean inputUserInfo(UserVo userVo) {
        if (userVo == null) {
            return false;
        }
        for (BabyCaretakerVo babyCaretakerVo: babyCaretakerVoList) {
            if (TextUtils.equals(babyCaretakerVo.userId, userVo.n_uid)) {
                nowUserBabyCaretaker = babyCaretakerVo;
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the ten keys creatBabyVo reads. A JSONException is logged and whatever was already
     * put is returned. With org.json, putting a null string removes the key, so a null name comes
     * back from creatBabyVo as "".
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(StringDecoder.decode("", ""), name);
            jo.put(StringDecoder.decode("", ""), genderType);
            jo.put(StringDecoder.decode("", ""), birthdayDate);
            jo.put(StringDecoder.decode("", ""), isBabyDue);
            jo.put(StringDecoder.decode("", ""), babyDueDate);
            jo.put(StringDecoder.decode("", ""), babyFrameColorId);
            jo.put(StringDecoder.decode("", ""), babyIconBitmapPath);

            jo.put(StringDecoder.decode("", ""), relationshipGuideBabyIndex);

            jo.put(StringDecoder.decode("", ""), babyStatus);
            jo.put(StringDecoder.decode("", ""), babyDeleteReminder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order mirrors the Parcel constructor, starting with relationshipGuideBabyIndex;
     * changing one side without the other misaligns every later read. The caretaker list goes
     * through writeList, and the constructor reads it back with BabyCaretakerVo's class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(relationshipGuideBabyIndex);
        dest.writeString(babyId);
        dest.writeString(name);
        dest.writeInt(genderType);
        dest.writeLong(birthdayDate);
        dest.writeLong(creatBabyDate);
        dest.writeByte((byte) (isBabyDue ? 1 : 0));
        dest.writeLong(babyDueDate);
        dest.writeInt(babyFrameColorId);
        dest.writeString(iconImagePath);
        dest.writeString(supplementList);
        dest.writeString(medicineList);
        dest.writeString(vaccineList);
        dest.writeString(photoAlbumTagList);
        dest.writeInt(userConfigVersion);
        dest.writeParcelable(nowUserBabyCaretaker, flags);
        dest.writeList(babyCaretakerVoList);
        dest.writeInt(babyStatus);
        dest.writeString(babyDeleteReminder);
        dest.writeString(babyIconBitmapPath);
    }

    /**
     * A null document leaves every field unchanged. babyIconBitmapPath, relationshipGuideBabyIndex
     * and nowUserBabyCaretaker are not touched here.
     */
    @Override
    public void init(BabyDocument babyDocument) {
        if (babyDocument == null) {
            return;
        }

        this.name = babyDocument.name;
        this.genderType = babyDocument.genderType;
        this.birthdayDate = babyDocument.birthdayDate;
        this.creatBabyDate = babyDocument.creatBabyDate;
        this.isBabyDue = babyDocument.isBabyDue;
        this.babyDueDate = babyDocument.babyDueDate;
        this.babyFrameColorId = babyDocument.babyFrameColorIndex;
        this.babyId = babyDocument.id;
        this.iconImagePath = babyDocument.iconImagePath;
        this.supplementList = babyDocument.supplementList;
        this.medicineList = babyDocument.medicineList;
        this.vaccineList = babyDocument.vaccineList;
        this.photoAlbumTagList = babyDocument.photoAlbumTagList;
        this.userConfigVersion = babyDocument.userConfigVersion;
        this.babyStatus = babyDocument.babyStatus;
        this.babyDeleteReminder = babyDocument.babyDeleteReminder;

        // Cleared first, so calling init twice does not duplicate caretakers.
        babyCaretakerVoList.clear();

        // The loop length comes from userEmailList, and the other four lists are read at the same
        // index. A shorter list or a non-numeric string throws inside the try, so only that entry
        // is skipped. For example, bind list ["1001","x"] keeps the first caretaker and drops the
        // second.
        for (int i=0; i< babyDocument.userEmailList.size(); i++) {
            try {
                BabyCaretakerVo babyCaretakerVo = new BabyCaretakerVo();
                babyCaretakerVo.relationshipBabyId = Integer.valueOf(babyDocument.userBindList.get(i));
                babyCaretakerVo.userEmail = babyDocument.userEmailList.get(i);
                babyCaretakerVo.userAuthority = Integer.valueOf(babyDocument.userAuthorityList.get(i));
                babyCaretakerVo.userId = babyDocument.userIdList.get(i);
                babyCaretakerVo.acceptStatus = Integer.valueOf(babyDocument.userAcceptStatusList.get(i));
                babyCaretakerVoList.add(babyCaretakerVo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh document from the same fields init reads, flattening each caretaker into one
     * entry of each of the five parallel lists, so index i across all lists describes caretaker i.
     */
    @Override
    public BabyDocument toDocument() {
        BabyDocument babyDocument = new BabyDocument();

        babyDocument.name = this.name;
        babyDocument.genderType = this.genderType;
        babyDocument.birthdayDate = this.birthdayDate;
        babyDocument.creatBabyDate = this.creatBabyDate;
        babyDocument.isBabyDue = this.isBabyDue;
        babyDocument.babyDueDate = this.babyDueDate;
        babyDocument.babyFrameColorIndex = this.babyFrameColorId;
        babyDocument.id = this.babyId;
        babyDocument.iconImagePath = this.iconImagePath;
        babyDocument.supplementList = this.supplementList;
        babyDocument.medicineList = this.medicineList;
        babyDocument.vaccineList = this.vaccineList;
        babyDocument.photoAlbumTagList = this.photoAlbumTagList;
        babyDocument.userConfigVersion = this.userConfigVersion;
        babyDocument.babyStatus = this.babyStatus;
        babyDocument.babyDeleteReminder = this.babyDeleteReminder;

        for (BabyCaretakerVo babyCaretakerVo: babyCaretakerVoList) {
            babyDocument.userIdList.add(babyCaretakerVo.userId);
            babyDocument.userAuthorityList.add(babyCaretakerVo.userAuthority + "");
            // Concatenating with "" turns a null email into the text "null", which init later
            // reads back as that text. userId is added as-is and can stay null.
            babyDocument.userEmailList.add(babyCaretakerVo.userEmail + "");
            babyDocument.userBindList.add("" + babyCaretakerVo.relationshipBabyId);
            babyDocument.userAcceptStatusList.add("" + babyCaretakerVo.acceptStatus);
        }

        return babyDocument;
    }



    /**
     * Reads in exactly the writeToParcel order. The bitmap and the three config lists stay at
     * their field defaults.
     */
    public BabyVo(Parcel in) {
        relationshipGuideBabyIndex = in.readInt();
        babyId = in.readString();
        name = in.readString();
        genderType = in.readInt();
        birthdayDate = in.readLong();
        creatBabyDate = in.readLong();
        isBabyDue = in.readByte() != 0;
        babyDueDate = in.readLong();
        babyFrameColorId = in.readInt();
        iconImagePath = in.readString();
        supplementList = in.readString();
        medicineList = in.readString();
        vaccineList = in.readString();
        photoAlbumTagList = in.readString();
        userConfigVersion = in.readInt();
        nowUserBabyCaretaker = in.readParcelable(BabyCaretakerVo.class.getClassLoader());
        babyCaretakerVoList = in.readArrayList(BabyCaretakerVo.class.getClassLoader());
        babyStatus = in.readInt();
        babyDeleteReminder = in.readString();
        babyIconBitmapPath = in.readString();
    }

    /**
     * Android uses this to rebuild BabyVo instances and arrays from a Parcel.
     */
    public static final Creator<BabyVo> CREATOR = new Creator<BabyVo>() {
        @Override
        public BabyVo createFromParcel(Parcel source) {
            return new BabyVo(source);
        }

        @Override
        public BabyVo[] newArray(int size) {
            return new BabyVo[size];
        }
    };
}
