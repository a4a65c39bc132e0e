/*
 * Builds and parses the replies to volume requests. Each reply starts with a one-byte success
 * flag, and only the get-volume reply adds a 32-bit int holding the current volume. The
 * constructor sets the 0x80 bit on the action id it is given, both in the obtain factories and in
 * createFromBytes. writeDataToBytes and createFromBytes must keep the same field order, flag first
 * and then the optional int.
 */
package com.android.server.conntech;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VolumeResponseCmd extends ConnTechCommand {

	private int mVolume;
	/**
	 * Defaults to true; in the shown code it changes only when createFromBytes reads the flag from
	 * a payload.
	 */
	private boolean isSuccess = true;

	/**
	 * private constructor
	 */
	private VolumeResponseCmd(int actionId) {
		// 5 is the volume module id
		super(ModuleId.COMMAND_VOLUME);
		// the high bit marks a response
		mActionId = actionId | 0x80;
	}

	/**
	 * the volume carried by this response
	 * 
	 * @return
	 */
	public int getVolume() {
		return mVolume;
	}

	public static VolumeResponseCmd obtainGetVolumeResponseCmd(int volume) {
		// Example: obtainGetVolumeResponseCmd(10) serializes to the five bytes 01 00 00 00 0A, the
		// flag followed by the int.
		VolumeResponseCmd cmd = new VolumeResponseCmd(VOLUME_CMD_GET_VOLUME);
		cmd.mVolume = volume;
		return cmd;
	}

	public static VolumeResponseCmd obtainSetVolumeResponseCmd() {
		VolumeResponseCmd cmd = new VolumeResponseCmd(VOLUME_CMD_SET_VOLUME);
		return cmd;
	}

	public static VolumeResponseCmd obtainVolumeUpResponseCmd() {
		VolumeResponseCmd cmd = new VolumeResponseCmd(VOLUME_CMD_VOLUME_UP);
		return cmd;
	}

	public static VolumeResponseCmd obtainVolumeDownResponseCmd() {
		VolumeResponseCmd cmd = new VolumeResponseCmd(VOLUME_CMD_VOLUME_DOWN);
		return cmd;
	}

	public static VolumeResponseCmd obtainMuteResponseCmd() {
		VolumeResponseCmd cmd = new VolumeResponseCmd(VOLUME_CMD_VOLUME_MUTE);
		return cmd;
	}

	@Override
	public byte[] writeDataToBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] bytes = null;
		int actionId = this.getParserActionId();
		try {
			// The flag is written for every action, even unknown ones, so the smallest output is
			// one byte.
			dos.writeBoolean(isSuccess);
			switch (actionId) {
			case VOLUME_CMD_GET_VOLUME:
				dos.writeInt(mVolume);
				break;
			case VOLUME_CMD_SET_VOLUME:
			case VOLUME_CMD_VOLUME_UP:
			case VOLUME_CMD_VOLUME_DOWN:
			case VOLUME_CMD_VOLUME_MUTE:
				// no data
				break;
			default:
				DMessage.Wprintf(TAG, "error actionId "
						+ actionId);
				break;
			}
		} catch (IOException e) {
			DMessage.Wprintf(TAG, "error in writing data to bytes ");
			e.printStackTrace();
		}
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

	static public VolumeResponseCmd createFromBytes(byte[] source, int moduleId,
			int actionId) {

		// OR-ing 0x80 leaves an id unchanged if it already has that bit, so 0x03 and 0x83 both
		// become 0x83.
		VolumeResponseCmd cmd = new VolumeResponseCmd(actionId);
		cmd.source = source;
		// A null or empty payload skips parsing, so isSuccess stays true and mVolume stays 0.
		if (source == null || source.length == 0) {
			return cmd; // null actions
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(source);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Must be read before the switch to mirror the write order; a payload shorter than
				// one byte cannot reach here.
				cmd.isSuccess = dis.readBoolean();
				switch (cmd.getParserActionId()) {
				case VOLUME_CMD_GET_VOLUME:
					// A get-volume payload under five bytes throws EOFException here, and the
					// catch returns null.
					cmd.mVolume = dis.readInt();
					break;
				case VOLUME_CMD_SET_VOLUME:
				case VOLUME_CMD_VOLUME_UP:
				case VOLUME_CMD_VOLUME_DOWN:
				case VOLUME_CMD_VOLUME_MUTE:
					// no data
					break;
				default:
					DMessage.Eprintf(TAG, "actionId error "
							+ actionId);
					// An unknown action id with a non-empty payload gives null, even though its
					// success flag was read.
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
		case VOLUME_CMD_GET_VOLUME:
			sub_str = "VOLUME_CMD_GET_VOLUME";
			break;
		case VOLUME_CMD_SET_VOLUME:
			sub_str = "VOLUME_CMD_SET_VOLUME";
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
