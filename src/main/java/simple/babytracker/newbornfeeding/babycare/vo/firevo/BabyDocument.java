/*
 * Firestore document for one baby: profile data, several lists stored as single strings, and five
 * lists that describe the users linked to the baby. update returns the fields as a key-to-value
 * map whose keys come from StringDecoder.decode. id and creatBabyDate are not in that map, so a
 * write made only from it leaves those two fields unchanged.
 */
package simple.babytracker.newbornfeeding.babycare.vo.firevo;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyDocument extends BaseDocument {
    public String id;
    public int genderType = -1;
    public String name;
    public long birthdayDate;
    public boolean isBabyDue = false;
    /**
     * Defaults to the device time when the object is constructed, not when it is saved.
     */
    public long babyDueDate = System.currentTimeMillis();
    public int babyFrameColorIndex = 0;
    public String iconImagePath;
    public String supplementList;
    public String medicineList;
    public int userConfigVersion = 0;

    public String photoAlbumTagList;

    public long creatBabyDate;

    /**
     * These lists go into the update map as references, so the map holds the same list objects and
     * not snapshots of them.
     */
    public List<String> userIdList = new ArrayList<>();
    public List<String> userAuthorityList = new ArrayList<>();
    public List<String> userEmailList = new ArrayList<>();
    public List<String> userBindList = new ArrayList<>();
    public List<String> userAcceptStatusList = new ArrayList<>();

    public int babyStatus;

    public String babyDeleteReminder; // 删除提醒

    public String vaccineList;


    /**
     * A new map is built on each call from the current field values, so calling it again after a
     * change gives the new values.
     */
    public Map<String, Object> update() {
        Map<String, Object> data = new HashMap<>();
        data.put(StringDecoder.decode("", ""), this.genderType);
        data.put(StringDecoder.decode("", ""), this.name);
        data.put(StringDecoder.decode("", ""), this.birthdayDate);
        data.put(StringDecoder.decode("", ""), this.isBabyDue);
        data.put(StringDecoder.decode("", ""), this.babyDueDate);
        data.put(StringDecoder.decode("", ""), this.babyFrameColorIndex);
        data.put(StringDecoder.decode("", ""), this.iconImagePath);
        data.put(StringDecoder.decode("", ""), this.supplementList);
        data.put(StringDecoder.decode("", ""), this.medicineList);
        data.put(StringDecoder.decode("", ""), this.photoAlbumTagList);
        data.put(StringDecoder.decode("", ""), this.userConfigVersion);
        data.put(StringDecoder.decode("", ""), this.userIdList);
        data.put(StringDecoder.decode("", ""), this.userAuthorityList);
        data.put(StringDecoder.decode("", ""), this.userEmailList);
        data.put(StringDecoder.decode("", ""), this.userBindList);
        data.put(StringDecoder.decode("", ""), this.userAcceptStatusList);
        data.put(StringDecoder.decode("", ""), this.babyStatus);
        data.put(StringDecoder.decode("", ""), this.babyDeleteReminder);
        data.put(StringDecoder.decode("", ""), this.vaccineList);
        return data;
    }
}
