/*
 * Gathers string ids as public static int fields: a block of hard-coded literals under upper- and
 * lower-case letter names, then aliases read from the generated R.string class. Several aliases
 * hold the same R.string value, so code that compares ids cannot tell those names apart. No field
 * is final, so a write anywhere changes the value every reader sees. For the same reason none of
 * them can serve as a switch case label, so compare them with if/else instead.
 */
package app.transmission;

import com.project.franklin.dcf_new_generation.R;

public abstract class StringIds {

    //Fields...
    public static int stringIdUpperA = 2131689522;
    /**
     * Counting stringIdUpperA above, the twenty-six upper-case literals rise strictly from A to Z,
     * so no two of them are equal.
     */
    public static int stringIdUpperB = 2131689550;
    public static int stringIdUpperC = 2131689551;
    public static int stringIdUpperD = 2131689552;
    public static int stringIdUpperE = 2131689555;
    public static int stringIdUpperF = 2131689556;
    public static int stringIdUpperG = 2131689559;
    public static int stringIdUpperH = 2131689564;
    public static int stringIdUpperI = 2131689565;
    public static int stringIdUpperJ = 2131689572;
    public static int stringIdUpperK = 2131689573;
    public static int stringIdUpperL = 2131689579;
    public static int stringIdUpperM = 2131689584;
    public static int stringIdUpperN = 2131689587;
    public static int stringIdUpperO = 2131689591;
    public static int stringIdUpperP = 2131689593;
    public static int stringIdUpperQ = 2131689594;
    public static int stringIdUpperR = 2131689595;
    public static int stringIdUpperS = 2131689600;
    public static int stringIdUpperT = 2131689603;
    public static int stringIdUpperU = 2131689604;
    public static int stringIdUpperV = 2131689609;
    public static int stringIdUpperW = 2131689610;
    public static int stringIdUpperX = 2131689619;
    public static int stringIdUpperY = 2131689620;
    public static int stringIdUpperZ = 2131689621;

    /**
     * Lower-case literals come in pairs, a plain name and one ending in 0. The plain ones rise
     * from A to Z and the 0-suffixed ones rise from A0 to Y0. The two series overlap neither each
     * other nor the upper-case values.
     */
    public static int stringIdLowerA = 2131689472;
    public static int stringIdLowerA0 = 2131689629;
    public static int stringIdLowerB = 2131689474;
    public static int stringIdLowerB0 = 2131689630;
    public static int stringIdLowerC = 2131689482;
    public static int stringIdLowerC0 = 2131689631;
    public static int stringIdLowerD = 2131689483;
    public static int stringIdLowerD0 = 2131689632;
    public static int stringIdLowerE = 2131689485;
    public static int stringIdLowerE0 = 2131689634;
    public static int stringIdLowerF = 2131689486;
    public static int stringIdLowerF0 = 2131689635;
    public static int stringIdLowerG = 2131689487;
    public static int stringIdLowerG0 = 2131689637;
    public static int stringIdLowerH = 2131689488;
    public static int stringIdLowerH0 = 2131689646;
    public static int stringIdLowerI = 2131689490;
    public static int stringIdLowerI0 = 2131689647;
    public static int stringIdLowerJ = 2131689491;
    public static int stringIdLowerJ0 = 2131689648;
    public static int stringIdLowerK = 2131689497;
    public static int stringIdLowerK0 = 2131689649;
    public static int stringIdLowerL = 2131689499;
    public static int stringIdLowerL0 = 2131689653;
    public static int stringIdLowerM = 2131689500;
    public static int stringIdLowerM0 = 2131689655;
    public static int stringIdLowerN = 2131689501;
    public static int stringIdLowerN0 = 2131689658;
    public static int stringIdLowerO = 2131689502;
    public static int stringIdLowerO0 = 2131689662;
    public static int stringIdLowerP = 2131689503;
    public static int stringIdLowerP0 = 2131689671;
    public static int stringIdLowerQ = 2131689506;
    public static int stringIdLowerQ0 = 2131689675;
    public static int stringIdLowerR = 2131689507;
    public static int stringIdLowerR0 = 2131689676;
    public static int stringIdLowerS = 2131689510;
    public static int stringIdLowerS0 = 2131689677;
    public static int stringIdLowerT = 2131689512;
    public static int stringIdLowerT0 = 2131689678;
    public static int stringIdLowerU = 2131689514;
    public static int stringIdLowerU0 = 2131689679;
    public static int stringIdLowerV = 2131689515;
    public static int stringIdLowerV0 = 2131689680;
    public static int stringIdLowerW = 2131689516;
    public static int stringIdLowerW0 = 2131689681;
    public static int stringIdLowerX = 2131689519;
    public static int stringIdLowerX0 = 2131689682;
    public static int stringIdLowerY = 2131689520;
    public static int stringIdLowerY0 = 2131689687;
    /**
     * stringIdLowerZ is the only lower-case name with no 0-suffixed partner.
     */
    public static int stringIdLowerZ = 2131689521;

    // Named aliases of generated ids; names that stand for the same text share one string.
    public static int dialog_system = R.string.dialog_system;
    public static int device_disconnect = R.string.device_disconnect;
    public static int device_title = R.string.device_title;
    public static int errorTitle = R.string.error_title;
    /**
     * errorTitle and stringIdErrorTitle hold the same value, so a lookup by either shows the same
     * text. Reassigning one leaves the other unchanged.
     */
    public static int stringIdErrorTitle = R.string.error_title;
    /**
     * This field and the next two, noticeTitle and stringIdInfoTitle, all hold
     * R.string.notification_title.
     */
    public static int notificationTitle = R.string.notification_title;
    public static int noticeTitle = R.string.notification_title;
    public static int stringIdInfoTitle = R.string.notification_title;
    public static int autoScanTitle = R.string.auto_scan_title;
    public static int channelRangeError = R.string.channel_range_error;
    public static int select_antenna_voltage = R.string.select_antenna_voltage;
    public static int syncFailedMessage = R.string.sync_failed_message;
    public static int incompatibleVersionMessage = R.string.incompatible_version_message;
    public static int unsupportedDeviceMessage = R.string.unsupported_device_message;
    public static int defaultSettingFailed = R.string.default_setting_failed;
    public static int filterErrorMessage = R.string.filter_error_message;
    public static int syncErrorMessage = R.string.sync_error_message;
    public static int countryUnsupportedMessage = R.string.country_unsupported_message;
    public static int fileErrorMessage = R.string.file_error_message;
    public static int fileNotFoundMessage = R.string.file_not_found_message;
    public static int loadSuccessTitle = R.string.load_success_title;
    public static int loadSuccessMessage = R.string.load_success_message;
    public static int stringIdSaveDone = R.string.save_done_message;
    public static int swUpdateMessage = R.string.sw_update_message;
    /**
     * updateProgressLabel holds the same id as swUpdateMessage, so editing sw_update_message
     * changes the text under both names.
     */
    public static int updateProgressLabel = R.string.sw_update_message;
    public static int dataUpdateMessage = R.string.data_update_message;
    public static int mcuUpdateMessage = R.string.mcu_update_message;
    /**
     * stringIdUpdating shares mcu_update_message with mcuUpdateMessage and is not a separate
     * string.
     */
    public static int stringIdUpdating = R.string.mcu_update_message;
    public static int swUpdateErrorMessage = R.string.sw_update_error_message;
    /**
     * updateFailedMessage and swUpdateErrorMessage resolve to one id, sw_update_error_message.
     */
    public static int updateFailedMessage = R.string.sw_update_error_message;
    public static int initErrorFirstFlagMessage = R.string.init_error_first_flag_message;
    /**
     * Each init_error_*_flag_message string has two names: an initError...FlagMessage field and an
     * initFailedMessageN field. N is 1, 2 or 3 for first, second and third.
     */
    public static int initFailedMessage1 = R.string.init_error_first_flag_message;
    public static int initErrorSecondFlagMessage = R.string.init_error_second_flag_message;
    public static int initFailedMessage2 = R.string.init_error_second_flag_message;
    public static int initErrorThirdFlagMessage = R.string.init_error_third_flag_message;
    public static int initFailedMessage3 = R.string.init_error_third_flag_message;
    public static int flashBusyMessage = R.string.flash_busy_message;
    /**
     * retryLimitMessage points at flash_busy_message, so it shows the same text as
     * flashBusyMessage rather than a text of its own.
     */
    public static int retryLimitMessage = R.string.flash_busy_message;
    public static int sequenceErrorMessage = R.string.sequence_error_message;
    public static int fileMissingMessage = R.string.file_missing_message;
    /**
     * fileOpenFailedMessage shares file_missing_message with fileMissingMessage.
     */
    public static int fileOpenFailedMessage = R.string.file_missing_message;
    public static int sendErrorMessage = R.string.send_error_message;
    /**
     * stringIdSendError and sendErrorMessage are one id.
     */
    public static int stringIdSendError = R.string.send_error_message;
    public static int responseErrorMessage = R.string.response_error_message;
    /**
     * stringIdChecksumError holds response_error_message, the same id as responseErrorMessage.
     */
    public static int stringIdChecksumError = R.string.response_error_message;
    public static int updateDoneTitle = R.string.update_done_title;
    public static int updateDoneMessage = R.string.update_done_message;
    /**
     * updateDoneMessage, updateSucceededMessage and stringIdUpdateDone all hold
     * update_done_message, while updateDoneTitle above is a different string.
     */
    public static int updateSucceededMessage = R.string.update_done_message;
    public static int stringIdUpdateDone = R.string.update_done_message;
    public static int update_selection_title = R.string.update_selection_title;
    /**
     * sw_file_version and table_file_version here are R.string ids. ViewIds has fields with the
     * same names that hold R.id values, so always qualify them by class.
     */
    public static int sw_file_version = R.string.sw_file_version;
    public static int table_file_version = R.string.table_file_version;
    public static int sw_update_confirm = R.string.sw_update_confirm;
    public static int table_update_confirm = R.string.table_update_confirm;
    public static int no_update_file = R.string.no_update_file;
}
