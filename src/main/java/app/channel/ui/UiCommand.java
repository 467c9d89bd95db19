/*
 * Lists the commands posted to the primary side. Senders pass ordinal() as an int, and
 * uiCommandNames gives the text for each ordinal.
 */
package app.channel.ui;

public abstract  class  UiCommand {
    public enum UiCommandType{
        UI_CMD_SYS_INIT,
        UI_CMD_FACTORY_SETTING,
        UI_CREATE_NOTIFICATION_DIALOG,
        UI_CREATE_PROGRESS_VER,
        UI_CREATE_PROGRESS_HOR_UPDATE,
        UI_CREATE_DETERMINE_DIALOG,
        UI_CREATE_SW_UPDATE_SELECT_DIALOG,
        UI_CREATE_CH_EDIT_DIALOG,
        UI_CREATE_AUTOSCAN_DIALOG,
        UI_CREATE_AUTOCONFIG_DIALOG,
        UI_CREATE_CONFIG_DIALOG,
        UI_CREATE_SELECT_ANT_VOL_DIALOG,
        UI_CLOSE_DIALOG,
        UI_REFRESH_ALL,
        UI_REFRESH_STATE,
        UI_REFRESH_CH_SETTING,
        UI_REFRESH_PROGRESS_HOR_UPDATE;
    }

    /**
     * Must list the enum constants in the same order so that indexing by ordinal() yields the
     * matching name; a constant added without a name here shifts or breaks that lookup.
     */
    public static String[] uiCommandNames = {
            "UI_CMD_SYS_INIT",
            "UI_CMD_FACTORY_SETTING",
            "UI_CREATE_NOTIFICATION_DIALOG",
            "UI_CREATE_PROGRESS_VER",
            "UI_CREATE_PROGRESS_HOR_UPDATE",
            "UI_CREATE_DETERMINE_DIALOG",
            "UI_CREATE_SW_UPDATE_SELECT_DIALOG",
            "UI_CREATE_CH_EDIT_DIALOG",
            "UI_CREATE_AUTOSCAN_DIALOG",
            "UI_CREATE_AUTOCONFIG_DIALOG",
            "UI_CREATE_CONFIG_DIALOG",
            "UI_CREATE_SELECT_ANT_VOL_DIALOG",
            "UI_CLOSE_DIALOG",
            "UI_REFRESH_ALL",
            "UI_REFRESH_STATE",
            "UI_REFRESH_CH_SETTING",
            "UI_REFRESH_PROGRESS_HOR_UPDATE"
    };


}
