/*
 * Builds and parses volume request commands: static factories fix the action id, writeDataToBytes
 * turns the action's payload into bytes, and createFromBytes rebuilds a command from a received
 * payload. Only the set-volume action carries data, one 32-bit big-endian int written by
 * DataOutputStream. Every other known action has an empty payload. Both methods and toString
 * switch on getParserActionId() with the same cases, so a new action has to be added to all three
 * switches.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VolumeRequestCmd extends ConnTechCommand {
	private static final String TAG = "VolumeRequestCmd";

	public static final int VOLUME_DOWN = 0;
	public static final int VOLUME_UP = 1;

	// if actionId not ok , the variable is meanless
	private int volume;

	/**
	 * Private, so callers outside the class get instances only through the obtain factories or
	 * createFromBytes; volume keeps its default 0 unless a factory or the parser sets it.
	 */
	private VolumeRequestCmd(int actionId) {
		// 5 is the volume module id
		super(ModuleId.COMMAND_VOLUME);
		mActionId = actionId;
	}

	public int getVolume() {
		return volume;
	}

	public static VolumeRequestCmd obtainGetVolumeCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(VOLUME_CMD_GET_VOLUME);
		return cmd;
	}

	public static VolumeRequestCmd obtainSetVolumeCmd(int volume) {
		VolumeRequestCmd cmd = new VolumeRequestCmd(VOLUME_CMD_SET_VOLUME);
		// Example: obtainSetVolumeCmd(7) later serializes to the four bytes 00 00 00 07.
		cmd.volume = volume;
		return cmd;
	}

	public static VolumeRequestCmd obtainVolumeUpCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(VOLUME_CMD_VOLUME_UP);
		return cmd;
	}

	public static VolumeRequestCmd obtainVolumeDownCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(VOLUME_CMD_VOLUME_DOWN);
		return cmd;
	}

	public static VolumeRequestCmd obtainMuteCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(VOLUME_CMD_VOLUME_MUTE);
		return cmd;
	}

	@Override
	public byte[] writeDataToBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] bytes = null;
		try {
			int actionId = this.getParserActionId();
			switch (actionId) {
			case VOLUME_CMD_GET_VOLUME:
				// no data
				break;
			case VOLUME_CMD_SET_VOLUME:
				dos.writeInt(this.volume);
				break;
			case VOLUME_CMD_VOLUME_UP:
			case VOLUME_CMD_VOLUME_DOWN:
			case VOLUME_CMD_VOLUME_MUTE:
				break;
			// An unknown action is only logged, and the method still returns an empty array rather
			// than null.
			default:
				DMessage.Wprintf(TAG, "error actionId " + actionId);
				break;
			}
		} catch (IOException e) {
			DMessage.Wprintf(TAG, "error in writing data to bytes ");
			e.printStackTrace();
		}
		// toByteArray returns whatever was written before any IOException, so a failed write still
		// yields a partial array, not null.
		bytes = baos.toByteArray();
		try {
			dos.close();
			baos.close();
		} catch (IOException e) {
			DMessage.Wprintf(TAG, "error in close outputStream");
			e.printStackTrace();
		}
		return bytes;
	}

	static public VolumeRequestCmd createFromBytes(byte[] source, int modId,
			int actionId) {
		VolumeRequestCmd cmd = new VolumeRequestCmd(actionId);
		cmd.source = source;
		// A null or empty payload returns a command for any action id, unknown ones included, with
		// volume left at 0; the id is checked only when there are bytes to parse.
		if (source == null || source.length == 0) {
			return cmd; // ok null actions
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(source);
			DataInputStream dis = new DataInputStream(bais);

			try {
				switch (cmd.getParserActionId()) {
				case VOLUME_CMD_GET_VOLUME:
					// no param
					break;
				case VOLUME_CMD_SET_VOLUME:
					// readInt needs four bytes; a shorter payload throws EOFException, an
					// IOException, so the catch below returns null.
					cmd.volume = dis.readInt();
					break;
				case VOLUME_CMD_VOLUME_UP:
				case VOLUME_CMD_VOLUME_DOWN:
				case VOLUME_CMD_VOLUME_MUTE:
					break;
				default:
					DMessage.Eprintf(TAG, "actionId error " + actionId);
					// Unlike writeDataToBytes, an unknown action with a non-empty payload makes
					// the parse return null, so callers must check the result.
					cmd = null;
					break;
				}
			} catch (IOException e) {
				DMessage.Eprintf(TAG, "data parser fail ");
				e.printStackTrace();
				cmd = null;
			}
			try {
				dis.close();
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return cmd;
	}

	@Override
	public String toString() {
		String superString = super.toString();
		String sub_str = "unknow volume command mActionId :"
				+ getParserActionId();
		// Any id that matches no case keeps the fallback text, which includes the numeric action
		// id.
		switch (getParserActionId()) {
		case VOLUME_CMD_SET_VOLUME:
			sub_str = "VOLUME_CMD_SET_VOLUME";
			break;
		case VOLUME_CMD_GET_VOLUME:
			sub_str = "VOLUME_CMD_GET_VOLUME";
			break;
		case VOLUME_CMD_VOLUME_UP:
			sub_str = "VOLUME_CMD_VOLUME_UP";
			break;
		case VOLUME_CMD_VOLUME_DOWN:
			sub_str = "VOLUME_CMD_VOLUME_DOWN";
			break;
		case VOLUME_CMD_VOLUME_MUTE:
			sub_str = "VOLUME_CMD_VOLUME_MUTE";
			break;
		default:
			// there is no default so far
			break;
		}
		return superString + ": " + sub_str;
	}

}
