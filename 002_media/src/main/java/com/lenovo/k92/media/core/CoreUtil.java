/*
 * Reads /proc/cpuinfo into a key/value map and checks its Features entry for NEON support. Each
 * line is split at runs of colons, and a later line with the same key overwrites an earlier one,
 * so on multi-core output the map holds the last processor's values. If an IOException occurs, the
 * map is returned holding whatever was read before the failure, possibly nothing.
 */
package com.lenovo.k92.media.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class CoreUtil {
	private static final String TAG = "LeCoreUtil";
	private static final String CPUINFO_FILE = "/proc/cpuinfo";
	private static final String FEATURES = "Features";
	private static final String NEON = "neon";

	public static HashMap<String, String> getCpuInfo() {
		HashMap<String, String> cpuInfo = new HashMap<String, String>();
		try {
			FileReader fileReader = new FileReader(CPUINFO_FILE);
			BufferedReader bufferedReader = new BufferedReader(fileReader,
					8192);

			String lineString = "";
			while ((lineString = bufferedReader.readLine()) != null) {
				// For example, "Features : half thumb neon" gives the key "Features" and the value
				// "half thumb neon"; a line with no colon becomes a key with the value "".
				String[] keyValue = lineString.split(":+");
				String key = keyValue[0].trim();
				String value = "";
				for (int pos = 1; pos < keyValue.length; pos++) {
					value += keyValue[pos];
				}

				value = value.trim();

				cpuInfo.put(key, value);
			}

			bufferedReader.close();

			Log.v(TAG, cpuInfo.toString());
		} catch (IOException e) {
			Log.e(TAG, "Get cpuInfo error");
		}

		return cpuInfo;
	}

	/**
	 * Judge whether platform supports NEON instruction.
	 */
	public static boolean isSupportNeon() {
		boolean support = false;

		HashMap<String, String> cpuInfo = getCpuInfo();            //读取cpu信息保存到hashMap中
		// An empty map, such as after a failed read, yields false.
		if (cpuInfo.size() != 0) {
			String features = cpuInfo.get(FEATURES);
			// This is a substring match, so any feature word containing "neon" counts.
			if (null != features && features.contains(NEON)) {
				support = true;
			}
		}

		return support;
	}
}
