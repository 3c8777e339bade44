package simple.babytracker.newbornfeeding.babycare.vo;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.UserDocument;

public class UserVo extends BaseFireNativeVo<UserDocument> {
    public String n_uid;
    public String f_uid;
    public String userName;
    public String email;
    public String tel;
    public int unit; // 单位unit
    public int ageNotation; // 年龄表示方式
    /**
     * Stays 0 until init copies a value from a document.
     */
    public int firstDayOfWeek = 0;
    public String babyEventConfig = "";
    public String iconPhotoUrl;

    @Override
    public void init(UserDocument userDocument) {
        // A null document leaves every field at its previous or default value instead of clearing
        // it.
        if (userDocument == null)
            return;

        this.n_uid = userDocument.n_uid;
        this.f_uid = userDocument.f_uid;
        this.userName = userDocument.userName;
        this.email = userDocument.email;
        this.tel = userDocument.tel;
        this.unit = userDocument.unit;
        this.ageNotation = userDocument.ageNotation;
        this.firstDayOfWeek = userDocument.firstDayOfWeek;
        this.babyEventConfig = userDocument.babyEventConfig;
        this.iconPhotoUrl = userDocument.iconPhotoUrl;
    }

    @Override
    public UserDocument toDocument() {
        // A new document is made on each call, so changing the returned object leaves this one
        // unchanged.
        UserDocument userDocument = new UserDocument();
        userDocument.n_uid = this.n_uid;
        userDocument.f_uid = this.f_uid;
        userDocument.userName = this.userName;
        userDocument.email = this.email;
        userDocument.tel = this.tel;
        userDocument.unit = this.unit;
        userDocument.ageNotation = this.ageNotation;
        userDocument.firstDayOfWeek = this.firstDayOfWeek;
        userDocument.babyEventConfig = this.babyEventConfig;
        userDocument.iconPhotoUrl = this.iconPhotoUrl;
        return userDocument;
    }

}
