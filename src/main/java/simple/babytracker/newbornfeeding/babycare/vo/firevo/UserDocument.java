package simple.babytracker.newbornfeeding.babycare.vo.firevo;

import java.util.HashMap;
import java.util.Map;

/**
 * The user profile as stored in Firestore (one document per user, keyed by n_uid).
 */
public class UserDocument extends BaseDocument {
    public String n_uid;
    public String f_uid;
    public String userName;
    public String email;
    public String tel;
    public String iconPhotoUrl;
    public int unit;
    public int ageNotation;
    public int firstDayOfWeek;
    public String babyEventConfig;

    /** The fields to write when an existing profile is updated. */
    public Map<String, Object> update() {
        Map<String, Object> data = new HashMap<>();
        data.put("n_uid", this.n_uid);
        data.put("f_uid", this.f_uid);
        data.put("userName", this.userName);
        data.put("email", this.email);
        data.put("tel", this.tel);
        data.put("iconPhotoUrl", this.iconPhotoUrl);
        data.put("unit", this.unit);
        data.put("ageNotation", this.ageNotation);
        data.put("firstDayOfWeek", this.firstDayOfWeek);
        data.put("babyEventConfig", this.babyEventConfig);
        return data;
    }
}
