package app.transmission;

import com.project.franklin.dcf_new_generation.R;

/**
 * These are non-final, so any code may reassign them and readers see the current value at run
 * time.
 */
public abstract class AttrIds {

    //Fields...
    public static int attrFirst = 2130903040;
    public static int attrSecond = 2130903042;
    public static int attrThird = 2130903043;

    // Named aliases of generated ids; names that stand for the same text share one string.
    public static int scanRanges = R.array.scan_ranges;
}
