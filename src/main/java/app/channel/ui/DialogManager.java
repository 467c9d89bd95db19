/*
 * Keeps at most one dialog of each kind and shows dialogs selected by the ordinal of DialogType.
 * showDialog first cancels and clears every tracked dialog through dismissAll, so only one is up
 * at a time. It then builds the requested dialog from the Bundle's keys and stores it, so
 * getDialog can return it later. Callers pass the ordinal as an int, so both methods depend on the
 * constants keeping their order.
 */
package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class DialogManager {
    private final int slotZero = 0;
    private final int slotOne   = 1;
    private final int slotTwo   = 2;

    /**
     * Order matters: callers send ordinal() values, so inserting or reordering constants changes
     * which dialog a given int selects.
     */
    public enum DialogType
    {
        DIALOG_PROCESSING_VER,
        DIALOG_PROCESSING_HOR,
        DIALOG_NOTIFICATION,
        DIALOG_DETERMINATION,
        DIALOG_CHANNEL_EDIT,
        DIALOG_MULTI_CHANNEL_EDIT,
        DIALOG_UPDATE_SELECTION,
        DIALOG_AUTO_SCAN,
        DIALOG_AUTO_CONFIG,
        DIALOG_CONFIG_SETTING,
        DIALOG_SELECT_ANT_VOL
    }

    /**
     * Each field holds the last dialog of its kind that was shown, or null after dismissAll.
     */
    ProcessingDialog processingDialog;
    HorizontalProgressDialog horizontalProgressDialog;
    UpdateSelectionDialog updateSelectionDialog;
    DeterminationDialog determinationDialog;
    NotificationDialog notificationDialog;
    ChannelSettingDialog channelEditDialog;
    ChMultiEditDialog multiChannelEditDialog;
    AutoScanDialog autoScanDialog;
    AntennaVoltageDialog antVolDialog;

    public DialogManager() {

    }

    /**
     * Cancels each non-null dialog and nulls its field, after which getDialog returns null for
     * that kind; with nothing shown, it does nothing.
     */
    public void dismissAll() {
        if ( processingDialog != null ) {
            processingDialog.cancel();
            processingDialog = null;
        }

        if ( horizontalProgressDialog != null ) {
            horizontalProgressDialog.cancel();
            horizontalProgressDialog = null;
        }

        if ( updateSelectionDialog != null ) {
            updateSelectionDialog.cancel();
            updateSelectionDialog = null;
        }

        if ( determinationDialog != null ) {
            determinationDialog.cancel();
            determinationDialog = null;
        }

        if ( notificationDialog != null ) {
            notificationDialog.cancel();
            notificationDialog = null;
        }

        if( channelEditDialog != null ){
            channelEditDialog.cancel();
            channelEditDialog = null;
        }

        if( multiChannelEditDialog != null ){
            multiChannelEditDialog.cancel();
            multiChannelEditDialog = null;
        }

        if( autoScanDialog != null ) {
            autoScanDialog.cancel();
            autoScanDialog = null;
        }

        if( antVolDialog != null ) {
            antVolDialog.cancel();
            antVolDialog = null;
        }
    }

    public void showDialog(Context context, int dialogType, Bundle args) {
        String title;
        String content;
        int    type;

        // Clearing first means a new request always replaces whatever was showing, even a dialog
        // of the same kind.
        dismissAll();
        // Each branch returns after show. A type with no branch here, such as DIALOG_AUTO_CONFIG
        // or DIALOG_CONFIG_SETTING, ends with everything dismissed and nothing shown.
        if ( DialogType.DIALOG_PROCESSING_VER.ordinal() == dialogType ) {
            processingDialog = new ProcessingDialog(context);
            processingDialog.show();
            return;
        }

        if ( DialogType.DIALOG_PROCESSING_HOR.ordinal() == dialogType ) {
            // args must be non-null for this branch and every later one that reads it; only the
            // vertical, update-selection and auto-scan branches ignore it.
            content = args.getString("content");
            // digital becomes the progress bar's maximum.
            int digital = args.getInt("digital");
            horizontalProgressDialog = new HorizontalProgressDialog(context, content, digital);
            horizontalProgressDialog.show();
            return;
        }

        if ( DialogType.DIALOG_NOTIFICATION.ordinal() == dialogType ) {
            title   = args.getString("title");
            content  = args.getString("content");
            type    = args.getInt("type");
            notificationDialog = new NotificationDialog(context, title, content, type);
            notificationDialog.show();
            return;
        }

        if ( DialogType.DIALOG_DETERMINATION.ordinal() == dialogType ) {
            title           = args.getString("title");
            content          = args.getString("content");
            // type picks the action in DeterminationDialog, and the whole Bundle is also handed
            // over for its type 5 branch.
            type            = args.getInt("type");
            determinationDialog = new DeterminationDialog(context, title, content,null, type, args);
            determinationDialog.show();
            return;
        }

        if(DialogType.DIALOG_CHANNEL_EDIT.ordinal() == dialogType){
            int index  = args.getInt("index");
            int channelEditType    = args.getInt("type");
            channelEditDialog = new ChannelSettingDialog(context, index, channelEditType);
            channelEditDialog.show();
            return;
        }

        if(DialogType.DIALOG_MULTI_CHANNEL_EDIT.ordinal() == dialogType){
            int index  = args.getInt("index");
            int channelEditType    = args.getInt("type");
            multiChannelEditDialog = new ChMultiEditDialog(context, index, channelEditType);
            multiChannelEditDialog.show();
            return;
        }

        if(DialogType.DIALOG_UPDATE_SELECTION.ordinal() == dialogType) {
            updateSelectionDialog = new UpdateSelectionDialog(context);
            updateSelectionDialog.show();
            return;
        }

        if(DialogType.DIALOG_AUTO_SCAN.ordinal() == dialogType){
            autoScanDialog = new AutoScanDialog(context);
            autoScanDialog.show();
            return;
        }

        if(DialogType.DIALOG_SELECT_ANT_VOL.ordinal() == dialogType) {
            // sw_select is 0 when missing, since Bundle.getInt returns 0 for an absent key.
            int antSelect = args.getInt("sw_select");
            antVolDialog = new AntennaVoltageDialog(context, antSelect);
            antVolDialog.show();
            return;
        }
    }

    /**
     * Returns the tracked dialog for the ordinal, or null when none is shown or the type has no
     * field.
     */
    public AlertDialog getDialog(int dialogType) {
        if(DialogType.DIALOG_PROCESSING_VER.ordinal() == dialogType){
            return processingDialog;
        }

        if(DialogType.DIALOG_PROCESSING_HOR.ordinal() == dialogType){
            return horizontalProgressDialog;
        }

        if(DialogType.DIALOG_NOTIFICATION.ordinal() == dialogType){
            return notificationDialog;
        }

        if(DialogType.DIALOG_DETERMINATION.ordinal() == dialogType){
            return determinationDialog;
        }

        if(DialogType.DIALOG_CHANNEL_EDIT.ordinal() == dialogType){
            return channelEditDialog;
        }

        if(DialogType.DIALOG_MULTI_CHANNEL_EDIT.ordinal() == dialogType){
            return multiChannelEditDialog;
        }

        if(DialogType.DIALOG_UPDATE_SELECTION.ordinal() == dialogType){
            return updateSelectionDialog;
        }

        if(DialogType.DIALOG_AUTO_SCAN.ordinal() == dialogType){
            return autoScanDialog;
        }

        if(DialogType.DIALOG_SELECT_ANT_VOL.ordinal() ==  dialogType) {
            return antVolDialog;
        }

        return null;
    }
}
