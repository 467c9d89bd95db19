/*
 * Non-cancelable dialog with a dark grey title and a progress bar, shown while work runs. It has
 * no buttons, so it stays up until dismissed; DialogManager dismisses it through dismissAll when
 * the next dialog is requested.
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

public class ProcessingDialog extends AlertDialog {
    View            contentView;
    TextView        titleView;
    TextView        messageView;
    ProgressBar     progressBar;

    void setupViews(Context context) {
        titleView = new TextView(context);
        titleView.setText(context.getResources().getString(StringIds.dialog_system));
        titleView.setBackgroundColor(0xFF444444);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.processing_dialog, null);
        setView(contentView);

        progressBar = contentView.findViewById(ViewIds.processing_progress_bar);

        messageView = contentView.findViewById(ViewIds.progress_message);
        // The int overload of setText loads the string resource, so the message repeats the title
        // text.
        messageView.setText(StringIds.dialog_system);

        progressBar.setIndeterminate(false);
        setCancelable(false);
    }

    protected ProcessingDialog(Context context) {
        super(context);
        setupViews(context);
    }
}
