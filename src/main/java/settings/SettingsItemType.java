package settings;

/** What a settings row does; a row's item id is the ordinal of its type. */
public enum SettingsItemType {
    HEADER,
    EVENTS,
    LANGUAGE,
    UNIT,
    TIMER_NOTIFICATION,
    AGE_NOTATION,
    FIRST_DAY_OF_WEEK,
    SWITCH,
    UPGRADE,
    REVIEW,
    SUPPORT,
    PRIVACY;

    public static SettingsItemType fromItemId(int itemId) {
        return values()[itemId];
    }
}
