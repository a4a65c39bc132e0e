/*
 * A two-button prompt set up like the other BaseDialog prompts, but with the timeout_prompt_dialog
 * layout. Its right button is the refresh_button view and its left button is wlan_setting_button.
 * Callers supply the texts and listeners before show().
 */
package com.lenovo.pleiades.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pleiades.activity.R;

public class TimeoutPromptDialog extends BaseDialog {
    /**
     * Filled during the super constructor through initAnimDialog, so these fields must stay
     * without initializers or they would be cleared to null afterwards.
     */
    private Button rightButton;
    private Button leftButton;
    private TextView content;

    public TimeoutPromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TimeoutPromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimeoutPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAnimDialog() {
        super.initAnimDialog();
        setContentView(R.layout.timeout_prompt_dialog);
        mAnimView = findViewById(R.id.tv_dialog_content);
        content = (TextView) findViewById(R.id.tv_dialog_failed_text);
        rightButton = (Button) findViewById(R.id.refresh_button);
        leftButton = (Button) findViewById(R.id.wlan_setting_button);
    }

    /**
     * Returned so callers can attach the click behaviour, since the dialog attaches none.
     */
    public Button getRightButton() {
        return rightButton;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setLeftButton(String text) {
        leftButton.setText(text);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    /**
     * Resolves the id to a string first. An unknown id throws Resources.NotFoundException.
     */
    public void setLeftButton(int res) {
        leftButton.setText(getContext().getResources().getString(res));
    }

    public void setRightButton(int res) {
        rightButton.setText(getContext().getResources().getString(res));
    }

    public void setContent(int res) {
        content.setText(getContext().getResources().getString(res));
    }

}
