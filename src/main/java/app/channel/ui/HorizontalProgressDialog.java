/*
 * Non-cancelable dialog with a determinate horizontal bar, a percent label and a value/max count.
 * setProgress only stores a value; refreshProgress must be called afterwards to push it to the bar
 * and labels. An update from outside therefore takes two calls.
 */
package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.ViewIds;

public class HorizontalProgressDialog extends AlertDialog {
    View            contentView;
    TextView        titleView;
    TextView        messageView;
    TextView        percentView;
    TextView        countView;
    ProgressBar     progressBar;
    int             max;
    int             progress;
    int             lastValue;


    void setupViews(Context context, String message, int max) {
        lastValue = 0;
        // Zeroed first, then set to the real maximum once the bar exists.
        this.max = 0;
        progress = 0;

        titleView = new TextView(context);
        titleView.setText(context.getResources().getString(StringIds.dialog_system));
        titleView.setBackgroundColor(0xFF444444);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.horizontal_progress_dialog, null);
        setView(contentView);

        progressBar = contentView.findViewById(ViewIds.horizontal_progress_bar);

        messageView = contentView.findViewById(ViewIds.progress_message);
        percentView = contentView.findViewById(ViewIds.progress_percent);
        countView = contentView.findViewById(ViewIds.progress_count);

        messageView.setText(message);

        this.max = max;
        progressBar.setMax(max);
        // Shows 0 % and 0/ max before any progress arrives.
        updateProgress(progress, this.max);
        progressBar.setIndeterminate(false);
        setCancelable(false);
    }

    public void refreshProgress() {
        updateProgress(progress, max);
    }

    /**
     * The percent is value divided by maxCount as a float, times 100, then truncated: 37 of 120
     * gives 30.83 and shows 30 %. With maxCount 0, the float division yields NaN or infinity,
     * which intValue turns into 0 or Integer.MAX_VALUE.
     */
    void updateProgress(int value, int maxCount) {
        progressBar.setProgress(value);
        percentView.setText(((Float)(value / (float)maxCount * 100.f)).intValue() + " %");
        countView.setText(value + "/ " + maxCount);
    }

    /**
     * Only stores the value; nothing on screen changes until refreshProgress runs.
     */
    public void setProgress(int value) {
        this.progress = value;
    }

    protected HorizontalProgressDialog(Context context, String message, int max) {
        super(context);
        setupViews(context, message, max);
    }
}
