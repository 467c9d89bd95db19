/*
 * Modal dialog that lets the user pick 12V or 24V for one antenna switch and sends that choice to
 * the device side. The constructor stores the switch index and builds the views. The radio group
 * listener keeps toggleValue in step with the checked button. The confirm button posts a
 * close-dialog command to the primary side, then a toggle-antenna command to the secondary side
 * carrying both the switch index and the toggle value.
 */
package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.device.sync.DeviceCommand;
import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;
import com.project.franklin.dcf_new_generation.DcfApplication;

public class AntennaVoltageDialog extends AlertDialog {

    /**
     * Labels for the two visible radio buttons, read in order by setupViews: index 0 labels the
     * first button and index 1 the second.
     */
    public static String[] voltageOptions = new String[] { "12V", "24V"};

    View contentView;
    TextView titleView;
    private RadioGroup voltageGroup;
    private RadioButton radio12V;
    private RadioButton radio24V;
    private RadioButton radioHidden;

    private Button confirmButton;
    /**
     * Switch index supplied by the caller; it is passed through unchanged as sw_select.
     */
    private int antSelect;
    /**
     * 1 when the first button is checked and 2 for the second; it is 0 only until setupViews
     * checks the first button, which fires the listener.
     */
    private int toggleValue;

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TransmissionHub transmissionHub = DcfApplication.getInstance().getAppComponent();
            if(view == confirmButton) {
                // The close request is posted before the toggle command, and both go through the
                // same hub.
                transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);

                Bundle args = new Bundle();
                args.putInt("sw_select", antSelect);
                args.putInt("sw_toggle", toggleValue);

                transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_TOGGLE_ANT.ordinal(), args, 0, 0, 0);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checked id leaves toggleValue as it was.
            if(group.getCheckedRadioButtonId() == radio12V.getId()) {
                toggleValue = 1;
            } else if(group.getCheckedRadioButtonId() == radio24V.getId()) {
                toggleValue = 2;
            }
        }
    };


    void setupViews(Context context) {
        titleView = new TextView(context);
        titleView.setText(context.getResources().getString(StringIds.select_antenna_voltage));
        titleView.setBackgroundColor(Color.DKGRAY);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.antenna_voltage_dialog, null);
        setView(contentView);

        radio12V = contentView.findViewById(ViewIds.antenna_voltage_first);
        radio24V = contentView.findViewById(ViewIds.antenna_voltage_second);
        radioHidden = contentView.findViewById(ViewIds.antenna_voltage_third);
        voltageGroup = contentView.findViewById(ViewIds.antenna_voltage_group);
        confirmButton = contentView.findViewById(ViewIds.antenna_voltage_confirm);

        radio12V.setText(voltageOptions[0]);
        radio24V.setText(voltageOptions[1]);

        // Only two choices are offered, so the layout's third button is removed from view.
        radioHidden.setVisibility(View.GONE);
        // The listener must be attached before the initial check below; that check is what sets
        // toggleValue to 1.
        voltageGroup.setOnCheckedChangeListener(checkListener);
        voltageGroup.check(radio12V.getId());

        confirmButton.setOnClickListener(confirmListener);

        // With cancel disabled, the confirm button is the only way out of the dialog.
        setCancelable(false);

    }

    protected AntennaVoltageDialog(Context context, int swSelect) {
        super(context);
        this.antSelect = swSelect;
        setupViews(context);
    }

}
