/*
 * Gathers Android view ids into public static ints so other code can reach them through one class.
 * There are 26 numbered image views and 15 other views, covering ports, filters, wireless fields,
 * country, message and check mode. The class is abstract and has only static fields, so it is
 * never instantiated. None of the fields is final, so any code can reassign an id at run time;
 * each one starts from the R.id value when the class is initialized.
 */
package app.resid;

import com.project.franklin.dcf_new_generation.R;

public abstract class ResIdControl {

    /**
     * Numbered from 01 to 26; each maps to the image view with the same number.
     */
    public static int viewId01 = R.id.imageView01;
    public static int viewId02 = R.id.imageView02;
    public static int viewId03 = R.id.imageView03;
    public static int viewId04 = R.id.imageView04;
    public static int viewId05 = R.id.imageView05;
    public static int viewId06 = R.id.imageView06;
    public static int viewId07 = R.id.imageView07;
    public static int viewId08 = R.id.imageView08;
    public static int viewId09 = R.id.imageView09;
    public static int viewId10 = R.id.imageView10;
    public static int viewId11 = R.id.imageView11;
    public static int viewId12 = R.id.imageView12;
    public static int viewId13 = R.id.imageView13;
    public static int viewId14 = R.id.imageView14;
    public static int viewId15 = R.id.imageView15;
    public static int viewId16 = R.id.imageView16;
    public static int viewId17 = R.id.imageView17;
    public static int viewId18 = R.id.imageView18;
    public static int viewId19 = R.id.imageView19;
    public static int viewId20 = R.id.imageView20;
    public static int viewId21 = R.id.imageView21;
    public static int viewId22 = R.id.imageView22;
    public static int viewId23 = R.id.imageView23;
    public static int viewId24 = R.id.imageView24;
    public static int viewId25 = R.id.imageView25;
    public static int viewId26 = R.id.imageView26;

    /**
     * Numbers 01 to 05 map to the five port views, and the rest go to individually named views.
     */
    public static int viewIdAlt01 = R.id.port01;
    public static int viewIdAlt02 = R.id.port02;
    public static int viewIdAlt03 = R.id.port03;
    public static int viewIdAlt04 = R.id.port04;
    public static int viewIdAlt05 = R.id.port05;
    public static int viewIdAlt06 = R.id.wirelessDeviceCode;
    public static int viewIdAlt07 = R.id.wirelessRSSI;
    public static int viewIdAlt08 = R.id.usageFrequency;
    public static int viewIdAlt09 = R.id.filter01;
    public static int viewIdAlt10 = R.id.filter02;
    public static int viewIdAlt11 = R.id.filter03;
    public static int viewIdAlt12 = R.id.filter04;
    public static int viewIdAlt13 = R.id.country;
    public static int viewIdAlt14 = R.id.message;
    public static int viewIdAlt15 = R.id.checkMode;

}
