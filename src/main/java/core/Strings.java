package core;

import com.project.franklin.dcf_new_generation.R;

/**
 * The string ids of the four input port names.
 */
public abstract class Strings {
    public static int input1Name = R.string.port_input1;
    public static int input2Name = R.string.port_input2;
    public static int input3Name = R.string.port_input3;
    public static int input4Name = R.string.port_input4;
}
