/*
 * A single-button wait prompt. initAnimDialog installs the wait_prompt_dialog layout, animates its
 * tv_dialog_content view, and caches the message text and the tv_dialog_failed_understand button.
 * The dialog also holds an AsyncTask producing a ClipInfo, which callers store and read back.
 */
package com.lenovo.pleiades.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import com.ismartv.bean.ClipInfo;
import com.lenovo.pleiades.activity.R;

public class WaitPromptDialog extends BaseDialog {
    /**
     * Assigned in initAnimDialog while the super constructor runs. These fields have no
     * initializers, so the assigned views persist.
     */
    private Button understand;
    private TextView content;
    /**
     * Only stored and returned. The dialog never starts or cancels this task, so the caller that
     * owns it must do both.
     */
    private AsyncTask<Void, Void, ClipInfo> mAsyncTask;

    public WaitPromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public WaitPromptDialog(Context context, int theme) {
        super(context, theme);
    }

    public WaitPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAnimDialog() {
        super.initAnimDialog();
        setContentView(R.layout.wait_prompt_dialog);
        mAnimView = findViewById(R.id.tv_dialog_content);
        understand = (Button) findViewById(R.id.tv_dialog_failed_understand);
        content = (TextView) findViewById(R.id.tv_dialog_failed_text);
    }

    public Button getUnderstand() {
        return understand;
    }

    public TextView getContent() {
        return content;
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setUnderstand(String text) {
        understand.setText(text);
    }

    /**
     * The string resource id is looked up before setting the text. An unknown id throws
     * Resources.NotFoundException.
     */
    public void setContent(int res) {
        content.setText(getContext().getResources().getString(res));
    }

    public void setUnderstand(int res) {
        understand.setText(getContext().getResources().getString(res));
    }

    public void setASyncTask(AsyncTask<Void, Void, ClipInfo> task) {
        mAsyncTask = task;
    }

    public AsyncTask<Void, Void, ClipInfo> getASyncTask() {
        return mAsyncTask;
    }

}
