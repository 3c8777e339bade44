/*
 * Named switches for debug pages. getShowPageList builds one selected entry for each of two
 * constant names, and isContainShowPage reports whether any entry with a given name is still
 * selected, so callers can turn a page off with setSelected(false).
 */
package simple.babytracker.newbornfeeding.babycare.vo;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class DebugShowPageVo {
    /**
     * Both names are decoded once, when the class loads, and serve as the keys that
     * isContainShowPage compares against.
     */
    public static final String MainActivity = StringDecoder.decode("", "");
    public static final String EventDialog = StringDecoder.decode("", "");
    private String name;
    private boolean isSelected = true;

    public DebugShowPageVo(String name) {
        this.name = name;
    }

    public static ArrayList<DebugShowPageVo> getShowPageList() {
        ArrayList<DebugShowPageVo> showPageList = new ArrayList<>();
        showPageList.add(new DebugShowPageVo(MainActivity));
        showPageList.add(new DebugShowPageVo(EventDialog));
        return showPageList;
    }

    /**
     * Returns true when at least one matching entry is selected. An empty list gives false, and a
     * null key throws a NullPointerException from key.equals.
     */
    public static boolean isContainShowPage(String key, List<DebugShowPageVo> debugShowPageVoList) {
        int num = 0;

        for (DebugShowPageVo debugShowPageVo : debugShowPageVoList) {
            if (key.equals(debugShowPageVo.getName()) && debugShowPageVo.isSelected()) {
                num++;
            }
        }
        return num > 0 ? true : false;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


}
