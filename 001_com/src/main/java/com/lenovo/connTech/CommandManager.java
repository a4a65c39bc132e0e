/*
 * Handles commands pushed to the client over a ClientConnection: IME start/stop events and
 * keep-alive messages. onReceive reads the command id, parses the payload from the command's
 * stream and reports whether it consumed the command. Other ids return false. IME events update
 * the editor state in ConnTechAPI and then notify a listener that is set separately through
 * setImeStateNotifyCallback.
 */
package com.lenovo.connTech;

import com.android.server.conntech.DMessage;
import com.android.server.conntech.ImeCommand;
import com.android.server.conntech.KeepAliveCmd;
import com.android.server.conntech.MagicCommand;
import com.lenovo.connTech.net.NetDef;
import com.lenovo.connTech.service.ClientConnection;

public class CommandManager implements ClientConnection.OnMagicClientReceive, NetDef {
    private static final String TAG = "CommandManager";

    /**
     * This is set only through setImeStateNotifyCallback. While it is null, IME events still
     * update ConnTechAPI but nobody is notified.
     */
    private ConnTechCallback.NotificationCallback mNotifyCallback = null;
    private ConnTechAPI mConnTechApi=null;
    public CommandManager(ConnTechAPI connTechApi) {
    	mConnTechApi = connTechApi;
    }

	public void setImeStateNotifyCallback(ConnTechCallback.NotificationCallback imeStateNotifyCallback) {
		mNotifyCallback = imeStateNotifyCallback;
	}

    private void onImeCommand(ImeCommand ic,ClientConnection connection) {
    	DMessage.Dprintf(TAG, "onImeCommand() ");
        switch (ic.getSubId()) {
            case ImeCommand.IME_START_INPUT:
            	DMessage.Dprintf(TAG, " IME_START_INPUT  ");
                // The editor info and text are stored before the listener is called, so
                // onImeStartInput can read the new values from ConnTechAPI.
                mConnTechApi.setEditorInfo(ic.getEditorInfo());
                mConnTechApi.setExtractedText(ic.getExtractedText());
                if (mNotifyCallback != null)  mNotifyCallback.onImeStartInput();
                break;
            case ImeCommand.IME_STOP_INPUT:
            	DMessage.Dprintf(TAG, " IME_STOP_INPUT ");           
                if (mNotifyCallback != null) mNotifyCallback.onImeStopInput();
                break;
        }
    }

    @Override
    public boolean onReceive(MagicCommand mc, ClientConnection connection) {
        boolean consumed = false;

    	DMessage.Dprintf(TAG, "onReceive(): command_Id " + mc.getIdString());

        try {
            // Ids other than the IME and keep-alive commands leave consumed false.
            switch (mc.getId()) {
                case COMMAND_4S_IME:
                    onImeCommand(ImeCommand.createFromStream(mc.getSourceStream()), connection);
                    consumed = true;
                    break;
 
                case COMMAND_KEEP_ALIVE:
                    KeepAliveCmd kac = KeepAliveCmd.createFromStream(mc.getSourceStream());
                    // A request, with echo false, is sent back on the same connection with echo
                    // set. An echo is only logged, so two peers never bounce the same message
                    // endlessly.
                    if (!kac.isEcho()) {
                    	DMessage.Dprintf(TAG, "Receive: keep alive request");
                        kac.setEcho(true);
                        connection.sendCommand(kac);
                    } else {
                    	DMessage.Dprintf(TAG, "Receive: keep alive echo");
                    }
                    consumed = true;
                    break;
            }
        } catch (Exception e) {
        	DMessage.Eprintf(TAG, e.toString());
        }

        return consumed;
    }
}
