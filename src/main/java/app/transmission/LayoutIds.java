/*
 * Collects layout ids in public static int fields: ten hard-coded literals and seven aliases read
 * from the generated R.layout class. No field is final, so every reader sees any reassignment, and
 * none can serve as a switch case label.
 */
package app.transmission;

import com.project.franklin.dcf_new_generation.R;

public abstract class LayoutIds {

    //Fields...
    public static int layoutIdA = 2131492907;
    public static int layoutIdB = 2131492908;
    public static int layoutIdC = 2131492910;
    public static int layoutIdD = 2131492911;
    public static int layoutIdE = 2131492912;
    public static int layoutIdF = 2131492913;
    public static int layoutIdG = 2131492914;
    public static int layoutIdH = 2131492915;
    public static int layoutIdI = 2131492918;
    public static int layoutIdJ = 2131492919;

    // Named aliases of generated ids; names that stand for the same text share one string.
    public static int processing_dialog = R.layout.processing_dialog;
    public static int horizontal_progress_dialog = R.layout.horizontal_progress_dialog;
    public static int notification_dialog = R.layout.notification_dialog;
    public static int determination_dialog = R.layout.determination_dialog;
    public static int antenna_voltage_dialog = R.layout.antenna_voltage_dialog;
    public static int update_selection_dialog = R.layout.update_selection_dialog;
    /**
     * Unlike the other aliases, this one uses a camelCase name for a snake_case resource, so
     * search for both spellings.
     */
    public static int autoScanDialog = R.layout.auto_scan_dialog;
}
