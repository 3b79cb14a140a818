// Stand-in for the SweetAlert dialog library (cn.pedant.SweetAlert), which no registry here
// serves: a plain android.app.AlertDialog. The error type shows the platform alert icon and the
// progress type an indeterminate progress bar; there are no animations.
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SweetAlertDialog extends AlertDialog {
    public static final int ERROR_TYPE = 1;
    public static final int PROGRESS_TYPE = 5;

    private String confirmText = "OK";
    private OnSweetClickListener confirmClickListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        if (alertType == ERROR_TYPE) {
            setIcon(android.R.drawable.ic_dialog_alert);
        } else if (alertType == PROGRESS_TYPE) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            setView(progressBar);
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        updateConfirmButton();
        return this;
    }

    /**
     * The listener runs when the confirm button is pressed; the dialog then closes as every
     * AlertDialog button does.
     */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        updateConfirmButton();
        return this;
    }

    private void updateConfirmButton() {
        // The library dialog stays open when a confirm listener is set and closes on its own only
        // without one; this button closes it in both cases.
        setButton(BUTTON_POSITIVE, confirmText, (dialog, which) -> {
            if (confirmClickListener != null) confirmClickListener.onClick(this);
        });
    }

    public void dismissWithAnimation() {
        dismiss();
    }
}
