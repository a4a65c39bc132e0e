/*
 * A three-button prompt built on BaseDialog. initAnimDialog installs the
 * three_button_prompt_dialog layout, uses its tv_dialog_content view as the animated view, and
 * caches the message text and the left, centre and right buttons. Before showing, callers set the
 * texts, either directly or from a string resource id, and attach listeners through the button
 * getters.
 */
package com.lenovo.pleiades.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pleiades.activity.R;

public class ThreeButtonPromptDialog extends BaseDialog {
    /**
     * These fields are assigned inside the super constructor through initAnimDialog. They have no
     * initializers, which would otherwise reset them to null after initAnimDialog had run.
     */
    private Button rightButton;
    private Button leftButton;
    private Button centerButton;
    private TextView content;

    public ThreeButtonPromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ThreeButtonPromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public ThreeButtonPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAnimDialog() {
        super.initAnimDialog();
        setContentView(R.layout.three_button_prompt_dialog);
        mAnimView = findViewById(R.id.tv_dialog_content);
        content = (TextView) findViewById(R.id.tv_dialog_failed_text);
        rightButton = (Button) findViewById(R.id.right_button);
        leftButton = (Button) findViewById(R.id.left_button);
        centerButton = (Button) findViewById(R.id.center_button);
    }

    /**
     * Exposed so callers can attach click listeners, since the dialog sets none itself.
     */
    public Button getRightButton() {
        return rightButton;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getCenterButton() {
        return centerButton;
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

    public void setCenterButton(String text) {
        centerButton.setText(text);
    }

    /**
     * The id is resolved through the dialog context's resources. An unknown id makes getString
     * throw Resources.NotFoundException.
     */
    public void setLeftButton(int res) {
        leftButton.setText(getContext().getResources().getString(res));
    }

    public void setRightButton(int res) {
        rightButton.setText(getContext().getResources().getString(res));
    }

    public void setCenterButton(int res) {
        centerButton.setText(getContext().getResources().getString(res));
    }

    public void setContent(int res) {
        content.setText(getContext().getResources().getString(res));
    }

}
