/*
 * Single-button message dialog whose title colour depends on type: 0 gives a dark grey title and
 * any other value gives red. Pressing OK posts a close-dialog command. When the event tracker
 * lacks flag 131072, it also posts UI_CMD_SYS_INIT to the primary side.
 */
package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.transmission.LayoutIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;
import com.project.franklin.dcf_new_generation.DcfApplication;

public class NotificationDialog extends AlertDialog {
    View            contentView;
    TextView        titleView;
    TextView        messageView;
    Button          okButton;
    Context         context;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TransmissionHub transmissionHub = DcfApplication.getInstance().getAppComponent();
            if ( view == okButton ) {
                // Close is posted before the flag check, so the dialog closes whether or not the
                // init command follows.
                transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);
                if(transmissionHub.getEventTracker().hasFlag(131072)==false)   {
                    Log.d("NotificationDialog", "dcfSysInit 1");
                    transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 0);
                }
            }
        }
    };

    void setupDialog(Context context, String title, String message, int type) {
        this.context = context;
        titleView = new TextView(context);
        titleView.setText(title);
        if ( type == 0 )
            titleView.setBackgroundColor(0xFF444444);
        else
            titleView.setBackgroundColor(Color.RED);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.notification_dialog, null);

        setView(contentView);

        messageView = contentView.findViewById(ViewIds.notification_message);
        messageView.setText(message);

        okButton = contentView.findViewById(ViewIds.notification_ok);

        okButton.setOnClickListener(clickListener);

        // The OK button is the only way to leave the dialog.
        setCancelable(false);

    }
    public NotificationDialog(Context context, String title, String message, int type) {
        super(context);
        setupDialog(context, title, message, type);
    }

}
