package core;

import com.project.franklin.dcf_new_generation.R;

/**
 * The string ids of the four input port names.
 */
public abstract class Strings {
    public static int primaryString = R.string.port_input1;
    public static int secondaryString = R.string.port_input2;
    public static int tertiaryString = R.string.port_input3;
    public static int quaternaryString = R.string.port_input4;
}
