/*
 * A plain mutable row model that the caller fills and SettingsAdapter reads at bind time. Setters
 * only store values and check none of them, so a change shows only once the adapter rebinds that
 * row.
 */
package settings;

/**
 * One row of the settings list. View types: 0 a row (icon, title, subtitle), 1 a section header,
 * 2 a row with a switch. "checked" shows the row's new-mark dot, "on" is the switch state.
 */
public class SettingsItem {
    /**
     * SettingsItemType.fromItemId reads this as an enum ordinal, so it must lie within that enum's
     * range, or the lookup throws.
     */
    private int itemId;
    private int viewType;
    private String title;
    /**
     * Shown on rows other than switch rows; null or empty hides their second line.
     */
    private String subtitle;
    /**
     * Shown instead of the subtitle on switch rows, view type 2.
     */
    private String description;
    /**
     * 0 means no icon, and SettingsAdapter then clears the image view.
     */
    private int iconRes;
    private String[] options;
    private int selectedIndex;
    private boolean checked;
    private boolean on;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
