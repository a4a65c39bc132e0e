/*
 * Carries seven strings describing a TV. They are set once by the constructor and written to and
 * read from a Parcel in one fixed order.
 */
package com.lenovo.pleiades.conntek;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV found by discovery or named by the user; crosses the binder between the apps.
 */
public class TvInfo implements Parcelable {

	/**
	 * Every field is a plain string, including port, priority and versions; nothing is parsed or
	 * checked here.
	 */
	private String mPriority;
	private String mLocalIp;
	private String mPort;
	private String mId;
	private String mModel;
	private String mVersion;
	private String mMinPadVersion;

	public TvInfo(String priority, String localIp, String port, String id,
			String model, String version, String minPadVersion) {
		this.mPriority = priority;
		this.mLocalIp = localIp;
		this.mPort = port;
		this.mId = id;
		this.mModel = model;
		this.mVersion = version;
		this.mMinPadVersion = minPadVersion;
	}

	public String getPriority() {
		return mPriority;
	}

	public String getLocalIp() {
		return mLocalIp;
	}

	public String getPort() {
		return mPort;
	}

	public String getId() {
		return mId;
	}

	public String getModel() {
		return mModel;
	}

	public String getVersion() {
		return mVersion;
	}

	public String getMinPadVersion() {
		return mMinPadVersion;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel: priority, ip, port, id,
		// model, version, minPadVersion. Moving one write would shift every later field.
		dest.writeString(mPriority);
		dest.writeString(mLocalIp);
		dest.writeString(mPort);
		dest.writeString(mId);
		dest.writeString(mModel);
		dest.writeString(mVersion);
		dest.writeString(mMinPadVersion);
	}

	public static final Parcelable.Creator<TvInfo> CREATOR = new Parcelable.Creator<TvInfo>() {
		@Override
		public TvInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the seven reads fill the constructor
			// parameters in the order they were written.
			return new TvInfo(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public TvInfo[] newArray(int size) {
			return new TvInfo[size];
		}
	};

	@Override
	public String toString() {
		// Port and minPadVersion are not shown.
		return "TvInfo [id=" + mId + ", ip=" + mLocalIp + ", model=" + mModel
				+ ", priority=" + mPriority + ", version=" + mVersion + "]";
	}
}
