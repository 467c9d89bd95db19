/*
 * Gathers view ids as public static int fields: 104 hard-coded literals under letter names, each
 * paired with a 0-suffixed partner, then aliases read from the generated R.id class. No field is
 * final, so a write anywhere changes what every reader sees, and none can be used as a switch case
 * label.
 */
package app.transmission;

import com.project.franklin.dcf_new_generation.R;

public abstract class ViewIds {

    //Fields...
    public static int viewIdUpperA = 2131296458;
    /**
     * Counting viewIdUpperA above, the upper-case plain names rise strictly from A to Z. The
     * 0-suffixed upper-case names rise too and hold the highest literals in this class.
     */
    public static int viewIdUpperA0 = 2131296629;
    public static int viewIdUpperB = 2131296460;
    public static int viewIdUpperB0 = 2131296630;
    public static int viewIdUpperC = 2131296463;
    public static int viewIdUpperC0 = 2131296632;
    public static int viewIdUpperD = 2131296464;
    public static int viewIdUpperD0 = 2131296633;
    public static int viewIdUpperE = 2131296465;
    public static int viewIdUpperE0 = 2131296634;
    public static int viewIdUpperF = 2131296467;
    public static int viewIdUpperF0 = 2131296635;
    public static int viewIdUpperG = 2131296470;
    public static int viewIdUpperG0 = 2131296636;
    public static int viewIdUpperH = 2131296471;
    public static int viewIdUpperH0 = 2131296637;
    public static int viewIdUpperI = 2131296473;
    public static int viewIdUpperI0 = 2131296639;
    public static int viewIdUpperJ = 2131296474;
    public static int viewIdUpperJ0 = 2131296640;
    public static int viewIdUpperK = 2131296476;
    public static int viewIdUpperK0 = 2131296641;
    public static int viewIdUpperL = 2131296477;
    public static int viewIdUpperL0 = 2131296642;
    public static int viewIdUpperM = 2131296503;
    public static int viewIdUpperM0 = 2131296643;
    public static int viewIdUpperN = 2131296504;
    public static int viewIdUpperN0 = 2131296644;
    public static int viewIdUpperO = 2131296509;
    public static int viewIdUpperO0 = 2131296645;
    public static int viewIdUpperP = 2131296510;
    public static int viewIdUpperP0 = 2131296663;
    public static int viewIdUpperQ = 2131296511;
    public static int viewIdUpperQ0 = 2131296664;
    public static int viewIdUpperR = 2131296512;
    public static int viewIdUpperR0 = 2131296665;
    public static int viewIdUpperS = 2131296536;
    public static int viewIdUpperS0 = 2131296666;
    public static int viewIdUpperT = 2131296537;
    public static int viewIdUpperT0 = 2131296673;
    public static int viewIdUpperU = 2131296538;
    public static int viewIdUpperU0 = 2131296674;
    public static int viewIdUpperV = 2131296553;
    public static int viewIdUpperV0 = 2131296675;
    public static int viewIdUpperW = 2131296554;
    public static int viewIdUpperW0 = 2131296676;
    public static int viewIdUpperX = 2131296555;
    public static int viewIdUpperX0 = 2131296682;
    public static int viewIdUpperY = 2131296556;
    public static int viewIdUpperY0 = 2131296683;
    public static int viewIdUpperZ = 2131296557;
    /**
     * Unlike StringIds, every letter here, in both cases, has a 0-suffixed partner, so there are
     * fifty-two pairs in all.
     */
    public static int viewIdUpperZ0 = 2131296684;

    /**
     * Lower-case plain names hold the lowest literals, rising from A to Z. Their 0-suffixed
     * partners rise from A0 to Z0 and fall between the upper-case plain and upper-case 0-suffixed
     * series, so no two of the 104 literals are equal.
     */
    public static int viewIdLowerA = 2131296260;
    public static int viewIdLowerA0 = 2131296558;
    public static int viewIdLowerB = 2131296263;
    public static int viewIdLowerB0 = 2131296559;
    public static int viewIdLowerC = 2131296332;
    public static int viewIdLowerC0 = 2131296560;
    public static int viewIdLowerD = 2131296333;
    public static int viewIdLowerD0 = 2131296561;
    public static int viewIdLowerE = 2131296334;
    public static int viewIdLowerE0 = 2131296564;
    public static int viewIdLowerF = 2131296335;
    public static int viewIdLowerF0 = 2131296565;
    public static int viewIdLowerG = 2131296336;
    public static int viewIdLowerG0 = 2131296566;
    public static int viewIdLowerH = 2131296337;
    public static int viewIdLowerH0 = 2131296581;
    public static int viewIdLowerI = 2131296338;
    public static int viewIdLowerI0 = 2131296582;
    public static int viewIdLowerJ = 2131296339;
    public static int viewIdLowerJ0 = 2131296583;
    public static int viewIdLowerK = 2131296340;
    public static int viewIdLowerK0 = 2131296584;
    public static int viewIdLowerL = 2131296341;
    public static int viewIdLowerL0 = 2131296585;
    public static int viewIdLowerM = 2131296342;
    public static int viewIdLowerM0 = 2131296586;
    public static int viewIdLowerN = 2131296343;
    public static int viewIdLowerN0 = 2131296587;
    public static int viewIdLowerO = 2131296344;
    public static int viewIdLowerO0 = 2131296588;
    public static int viewIdLowerP = 2131296413;
    public static int viewIdLowerP0 = 2131296589;
    public static int viewIdLowerQ = 2131296414;
    public static int viewIdLowerQ0 = 2131296613;
    public static int viewIdLowerR = 2131296415;
    public static int viewIdLowerR0 = 2131296617;
    public static int viewIdLowerS = 2131296435;
    public static int viewIdLowerS0 = 2131296620;
    public static int viewIdLowerT = 2131296436;
    public static int viewIdLowerT0 = 2131296621;
    public static int viewIdLowerU = 2131296437;
    public static int viewIdLowerU0 = 2131296622;
    public static int viewIdLowerV = 2131296438;
    public static int viewIdLowerV0 = 2131296623;
    public static int viewIdLowerW = 2131296439;
    public static int viewIdLowerW0 = 2131296624;
    public static int viewIdLowerX = 2131296440;
    public static int viewIdLowerX0 = 2131296625;
    public static int viewIdLowerY = 2131296456;
    public static int viewIdLowerY0 = 2131296626;
    public static int viewIdLowerZ = 2131296457;
    public static int viewIdLowerZ0 = 2131296627;

    // Named aliases of generated ids; names that stand for the same text share one string.
    public static int processing_progress_bar = R.id.processing_progress_bar;
    /**
     * Every alias here names a different R.id entry, unlike StringIds, where several names share
     * one id.
     */
    public static int progress_message = R.id.progress_message;
    public static int horizontal_progress_bar = R.id.horizontal_progress_bar;
    /**
     * progress_percent and progress_count are two different ids, so text written to one never
     * appears in the other.
     */
    public static int progress_percent = R.id.progress_percent;
    public static int progress_count = R.id.progress_count;
    public static int notification_message = R.id.notification_message;
    public static int notification_ok = R.id.notification_ok;
    public static int determination_message = R.id.determination_message;
    public static int determination_sub_message = R.id.determination_sub_message;
    /**
     * determination_positive and determination_negative are distinct ids, so code that tells the
     * two choices apart must compare against each.
     */
    public static int determination_positive = R.id.determination_positive;
    public static int determination_negative = R.id.determination_negative;
    /**
     * antenna_voltage_group, the three numbered antenna_voltage_ entries and
     * antenna_voltage_confirm are five separate ids. Nothing in this class links the group to the
     * others beyond their names.
     */
    public static int antenna_voltage_group = R.id.antenna_voltage_group;
    public static int antenna_voltage_first = R.id.antenna_voltage_first;
    public static int antenna_voltage_second = R.id.antenna_voltage_second;
    public static int antenna_voltage_third = R.id.antenna_voltage_third;
    public static int antenna_voltage_confirm = R.id.antenna_voltage_confirm;
    /**
     * These two names also exist in StringIds, where they hold R.string values. Since both are
     * plain ints, passing an id from here where a string id is expected still compiles.
     */
    public static int sw_file_version = R.id.sw_file_version;
    public static int table_file_version = R.id.table_file_version;
    /**
     * sw_update_button and table_update_button are distinct ids, so code handling a press must
     * compare against each to know which button was used.
     */
    public static int sw_update_button = R.id.sw_update_button;
    public static int table_update_button = R.id.table_update_button;
    /**
     * From here on the aliases use camelCase names for snake_case resources, for example
     * scanButton for R.id.scan_button, so search both spellings when tracing a view.
     */
    public static int scanButton = R.id.scan_button;
    public static int rangeSpinner = R.id.range_spinner;
    public static int startChannelSpinner = R.id.start_channel_spinner;
    public static int endChannelSpinner = R.id.end_channel_spinner;
    public static int optionsLayout = R.id.options_layout;
    public static int statusText = R.id.status_text;
}
