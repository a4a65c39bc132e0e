package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request to the volume module. Action ids 0 to 4 are get, set, up, down and mute, and only set
 * carries a payload.
 */
public class VolumeRequestCmd extends ConnTechCommand {
	private static final String TAG = "VolumeRequestCmd";

	public static final int VOLUME_DOWN = 0;
	public static final int VOLUME_UP = 1;

	// if actionId not ok , the variable is meanless
	private int volume;

	private VolumeRequestCmd(int actionId) {
		// 5 is the volume module id
		super(ModuleId.COMMAND_VOLUME);
		mActionId = actionId;
	}

	public int getVolume() {
		return volume;
	}

	public static VolumeRequestCmd obtainGetVolumeCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(0);
		return cmd;
	}

	/**
	 * The volume is sent as a 4-byte big-endian int, so 7 becomes 00 00 00 07.
	 */
	public static VolumeRequestCmd obtainSetVolumeCmd(int volume) {
		VolumeRequestCmd cmd = new VolumeRequestCmd(1);
		cmd.volume = volume;
		return cmd;
	}

	public static VolumeRequestCmd obtainVolumeUpCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(2);
		return cmd;
	}

	public static VolumeRequestCmd obtainVolumeDownCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(3);
		return cmd;
	}

	public static VolumeRequestCmd obtainMuteCmd() {
		VolumeRequestCmd cmd = new VolumeRequestCmd(4);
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
			case 0:
				// no data
				break;
			case 1:
				dos.writeInt(this.volume);
				break;
			case 2:
			case 3:
			case 4:
				break;
			default:
				DMessage.Wprintf(TAG, "error actionId " + actionId);
				break;
			}
		} catch (IOException e) {
			DMessage.Wprintf(TAG, "error in writing data to bytes ");
			e.printStackTrace();
		}
		// The bytes are taken before closing. If a write failed, the caller still gets whatever
		// was written, which may be an empty array.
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
		// An empty input is accepted for every id, including set or an unknown id, and the volume
		// then stays 0.
		if (source == null || source.length == 0) {
			return cmd; // ok null actions
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(source);
			DataInputStream dis = new DataInputStream(bais);

			try {
				switch (cmd.getParserActionId()) {
				case 0:
					// no param
					break;
				case 1:
					// Fewer than 4 bytes make readInt throw an EOFException, so the result is
					// null. Any extra bytes are ignored.
					cmd.volume = dis.readInt();
					break;
				case 2:
				case 3:
				case 4:
					break;
				default:
					DMessage.Eprintf(TAG, "actionId error " + actionId);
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
		switch (getParserActionId()) {
		case 1:
			sub_str = "VOLUME_CMD_SET_VOLUME";
			break;
		case 0:
			sub_str = "VOLUME_CMD_GET_VOLUME";
			break;
		case 2:
			sub_str = "VOLUME_CMD_VOLUME_UP";
			break;
		case 3:
			sub_str = "VOLUME_CMD_VOLUME_DOWN";
			break;
		case 4:
			sub_str = "VOLUME_CMD_VOLUME_MUTE";
			break;
		default:
			// there is no default so far
			break;
		}
		return superString + ": " + sub_str;
	}

}
