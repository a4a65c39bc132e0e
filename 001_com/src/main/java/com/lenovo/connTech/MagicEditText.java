/*
 * Mirrors a text field from the other end of a ConnTech link, so that local typing is sent out as
 * IME commands instead of only being kept in this widget. The caller first hands over a
 * ConnTechInterface, an EditorInfo and an ExtractedText through initMagicInformation, which copies
 * the field's settings and text and then installs the widget as its own input filter. After that,
 * every edit goes through filter and becomes a text-replace command. Non-empty selections become
 * cursor commands, and editor actions become action commands, all sent through the same shared
 * interface.
 */
package com.lenovo.connTech;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.server.conntech.DMessage;
import com.android.server.conntech.ImeCommand;
import com.lenovo.connTech.net.NetDef;

public class MagicEditText extends EditText implements NetDef, InputFilter {
	
	private final static String TAG = "MagicEditText";
	
	/**
	 * Stays null until initMagicInformation runs. While it is null, no cursor or action commands
	 * are sent, and filter rejects every edit.
	 */
	protected ConnTechInterface mConnTechInterface;
	
	public MagicEditText(Context context) {
		super(context);
	}
	
	public MagicEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MagicEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override  
    public void onSelectionChanged(int selStart, int selEnd) {  
        super.onSelectionChanged(selStart, selEnd);  
        
        // A plain cursor move, where start equals end, is not sent. Only a real range such as 2..5
        // produces a cursor command.
        if(selStart != selEnd && mConnTechInterface != null) {
        	mConnTechInterface.sendImeCommand(
        		ImeCommand.obtainCursorCommand(selStart, selEnd));
        	
        }        
    }  

	@Override
	public void onEditorAction(int actionCode) {
		DMessage.Dprintf(TAG, "==>onEditorAction():" + actionCode);
		if (mConnTechInterface != null) {
			DMessage.Dprintf(TAG, "send :ImeCmdAction");
        	mConnTechInterface.sendImeCommand(
        			ImeCommand.obtainActionCommand(actionCode));
		}
	}
	
	public boolean onPrivateIMECommand(String action, Bundle data) {
		DMessage.Dprintf(TAG, "==>onPrivateIMECommand():" + action);
		return super.onPrivateIMECommand(action, data);
	}
		
	@Override  
    public boolean onKeyUp (int keyCode, KeyEvent event) {  
        boolean rv = true;
        
        // The Enter key-up is consumed here with true and never reaches super.onKeyUp. Every other
        // key-up keeps the default handling.
        if (KeyEvent.KEYCODE_ENTER == keyCode 
        		&& KeyEvent.ACTION_UP == event.getAction()) {
        	DMessage.Dprintf(TAG, "==>onKey():KEYCODE_ENTER");
        
        	cancelLongPress();

        } else {
        	rv = super.onKeyUp(keyCode, event);
        }
        
  
        return rv;
    }
    
	
	public void setInputExtras(Bundle bundle) {
		// intentionally a no-op
	}
		

	public void initMagicInformation(
			ConnTechInterface conntech,
			EditorInfo editorInfo,
			ExtractedText extractedText) {
	
		mConnTechInterface = conntech;
		
		//clear current filter
		this.setFilters(new InputFilter[0]);
		
		this.setInputType(editorInfo.inputType);

		int imeOptions = editorInfo.imeOptions;
		DMessage.Dprintf(TAG, "imeOptions:" + editorInfo.imeOptions);
		this.setImeOptions(imeOptions);
		
		this.setImeActionLabel(editorInfo.actionLabel, editorInfo.actionId);
		
		this.setPrivateImeOptions(editorInfo.privateImeOptions);
		
		this.setHint("");

		this.setInputExtras(editorInfo.extras);
		
		// Filters were cleared above so that restoring the text here, and the setText below, do
		// not run through filter and get sent back out as text-replace commands.
		this.setExtractedText(extractedText);
		
		// Offsets in ExtractedText are relative to startOffset. For example, startOffset 10 and
		// selectionStart 2 select from index 12.
		this.setSelection(
				extractedText.startOffset+extractedText.selectionStart, 
				extractedText.startOffset+extractedText.selectionEnd);

		if(extractedText.text==null
				||extractedText.text.toString().equalsIgnoreCase("")){
			this.setText("");
		}		
		// set new filter
		InputFilter[] filter = {this};
		// The widget installs itself as the only filter last, so only edits made after setup are
		// forwarded.
		this.setFilters(filter);

	}

	
    @Override  
    public CharSequence filter(  
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
        // Under the InputFilter contract, null keeps the edit as typed and "" drops the inserted
        // text. So an edit stays only when the send reports success.
        String rv = null;  
          
        // Typing "a" at caret 3 gives source "a", start 0, end 1, dstart 3 and dend 3. The current
        // selection is sent along with it.
        ImeCommand ict = ImeCommand.obtainTextReplaceCommand(
        		source.subSequence(start, end), dstart,  
                dend, getSelectionStart(), getSelectionEnd());  
          
        boolean flag = false;  
        if(mConnTechInterface == null) {  
            DMessage.Wprintf(TAG, "filter():null == mConnTechInterface");  
        } else {  
            flag = mConnTechInterface.sendImeCommand(ict);  
        }  
          
        if (!flag) {  
            rv = "";  
        }
        
        if (rv!=null)
        	DMessage.Eprintf(TAG, "filter(): reject");  
          
        return rv;  
    }

	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	

	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		
        return super.onCreateInputConnection(outAttrs);
    } 

}
