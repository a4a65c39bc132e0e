/*
 * Converts between discovery datagram payloads and field values: toJsonString writes the fields as
 * a JSON object under the KEY_ names, parceFromJson reads a received object back, and getTvInfo
 * turns the parsed fields into a TvInfo for the discovery client. Received objects are accepted
 * only when they carry all seven of TYPE, IP, ID, MODEL, VERSION, MIN_PAD_VERSION and PRIORITY;
 * parceFromJson does not read EXPECT_IP.
 */
package com.lenovo.pleiades.conntek.discovery;

import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.conntek.utils.DMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryMessage {

	/**
	 * build DiscoveryMessage trasnsfer data to json format
	 */

	private String mType = "";
	private String mLocalIp = "";
	private String mConnectId = "";
	private String mPriority = "";
	private String mModel = "";
	private String mVersion = "";
	private String mMinPadVersion = "";
	private String mExpectIp = "";

	private static final String TAG = "DiscoveryMessage";

	public static final String KEY_MSGTYPE = "TYPE";
	public static final String KEY_TV_IP = "IP";
	public static final String KEY_TV_EXPECT_IP = "EXPECT_IP";
	public static final String KEY_TV_ID = "ID";
	public static final String KEY_TV_PRIORITY = "PRIORITY";
	public static final String KEY_TV_MODEL = "MODEL";
	public static final String KEY_TV_VERSION = "VERSION";
	public static final String KEY_TV_MIN_PAD_VERSION = "MIN_PAD_VERSION";

	/**
	 * The argument order differs from the field order: type, id, local IP, expected IP, priority,
	 * model, version, minimum pad version. Callers pass null for the parts they do not use.
	 */
	public DiscoveryMessage(String type, String id, String localip,
			String expectip, String priority, String model, String version,
			String minpadversion) {
		this.mType = type;
		this.mLocalIp = localip;
		this.mExpectIp = expectip;
		this.mPriority = priority;
		this.mConnectId = id;
		this.mModel = model;
		this.mMinPadVersion = minpadversion;
		this.mVersion = version;
	}

	/**
	 * Returns "{}" when the type or local IP is null. org.json's put removes a key whose value is
	 * null, so null fields are left out rather than written as null.
	 */
	public String toJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			if ((this.mType != null) && (this.mLocalIp != null)) {
				jsonObject.put(KEY_TV_IP, this.mLocalIp);
				jsonObject.put(KEY_TV_EXPECT_IP, this.mExpectIp);
				jsonObject.put(KEY_TV_ID, this.mConnectId);
				jsonObject.put(KEY_MSGTYPE, this.mType);
				jsonObject.put(KEY_TV_PRIORITY, this.mPriority);
				jsonObject.put(KEY_TV_MODEL, this.mModel);
				jsonObject.put(KEY_TV_VERSION, this.mVersion);
				jsonObject.put(KEY_TV_MIN_PAD_VERSION, this.mMinPadVersion);
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			DMessage.Eprintf(TAG, "TO JsonString Fail!!!");
		}
		return null;
	}

	/**
	 * getString throws for a missing key, so a payload lacking any of the seven keys is rejected
	 * here, and EXPECT_IP stays null in the result. An empty IP or ID is logged and also returns
	 * null.
	 */
	public static DiscoveryMessage parceFromJson(JSONObject jsonObj) {

		if (jsonObj == null) {
			return null;
		}
		try {
			String type = jsonObj.getString(KEY_MSGTYPE);
			String ip = jsonObj.getString(KEY_TV_IP);
			String id = jsonObj.getString(KEY_TV_ID);
			String model = jsonObj.getString(KEY_TV_MODEL);
			String version = jsonObj.getString(KEY_TV_VERSION);
			String minPadVersion = jsonObj.getString(KEY_TV_MIN_PAD_VERSION);
			String priority = jsonObj.getString(KEY_TV_PRIORITY);
			if ((ip != null) && (!ip.equals("")) && (id != null)
					&& (!id.equals(""))) {
				return new DiscoveryMessage(type, id, ip, null, priority,
						model, version, minPadVersion);
			} else {
				DMessage.Eprintf(TAG, "MESSAGE HAS NO ID OR IP");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DMessage.Eprintf(TAG, "MESSAGE ILLEGAL");
			return null;
		}
		return null;
	}

	/**
	 * Builds a new TvInfo on each call from the parsed fields, passing the fixed string "5000",
	 * the value of SEARCH_SERVER_PORT, as the third argument. The expected IP and message type are
	 * not carried over.
	 */
	public TvInfo getTvInfo() {
		return new TvInfo(this.mPriority, this.mLocalIp, "5000", this.mConnectId,
				this.mModel, this.mVersion, this.mMinPadVersion);
	}

	public String getType() {
		return this.mType;
	}
}
