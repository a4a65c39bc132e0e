/*
 * Holds the bind permission name as a string constant.
 */
package com.lenovo.pleiades.activity;

public final class Manifest {
	public static final class permission {
		public static final String bindpermission="com.lenovo.pleiades.conntek.bindpermission";
	}
}
