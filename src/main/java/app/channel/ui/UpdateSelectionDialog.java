package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.graphics.Color;

import app.device.sync.SwUpdater;
import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;
import com.project.franklin.dcf_new_generation.DcfApplication;

/**
 * Shows the versions of the software file and of the frequency-table file in Downloads, each with
 * a button that asks for confirmation of its update (DeterminationDialog type 1 or 3).
 */
public class UpdateSelectionDialog extends AlertDialog {
    View            contentView;
    TextView        titleView;
    Button          swButton;
    Button          tableButton;
    Context         context;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TransmissionHub transmissionHub = DcfApplication.getInstance().getAppComponent();
            Bundle b = new Bundle();
            b.putString("title", context.getResources().getString(StringIds.update_selection_title));
            if ( view == swButton ) {
                b.putString("content", context.getResources().getString(StringIds.sw_update_confirm));
                b.putInt("type", 1);
            } else {
                b.putString("content", context.getResources().getString(StringIds.table_update_confirm));
                b.putInt("type", 3);
            }
            transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);
            transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CREATE_DETERMINE_DIALOG.ordinal(), b, 0, 0, 0);
        }
    };

    void setupDialog(Context context) {
        this.context = context;
        titleView = new TextView(context);
        titleView.setText(context.getResources().getString(StringIds.update_selection_title));
        titleView.setBackgroundColor(0xFF444444);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.update_selection_dialog, null);
        setView(contentView);

        ((TextView) contentView.findViewById(ViewIds.sw_file_version)).setText(
                context.getResources().getString(StringIds.sw_file_version, fileVersion(0)));
        ((TextView) contentView.findViewById(ViewIds.table_file_version)).setText(
                context.getResources().getString(StringIds.table_file_version, fileVersion(1)));

        swButton = contentView.findViewById(ViewIds.sw_update_button);
        tableButton = contentView.findViewById(ViewIds.table_update_button);
        swButton.setOnClickListener(clickListener);
        tableButton.setOnClickListener(clickListener);

        setCancelable(false);
    }

    /**
     * The version of the file in Downloads, or a note that there is none.
     */
    private String fileVersion(int type) {
        String version = SwUpdater.readVersion(type);
        return version != null ? version : context.getResources().getString(StringIds.no_update_file);
    }

    public UpdateSelectionDialog(Context context) {
        super(context);
        setupDialog(context);
    }
}
