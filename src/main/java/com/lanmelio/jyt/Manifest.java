/*
 * Holds fixed permission name strings as constants for the app to reference; it defines values
 * only.
 */
package com.lanmelio.jyt;

/**
 * 类文件; 注意： 自动生成的文件，不要自行修改, 避免不必要的麻烦
 */
public final class Manifest {

	public final static class permission {
		public static final String C2D_MESSAGE = "com.videogo.permission.C2D_MESSAGE";
		/** 极光推送权限 */
		public static final String JPUSH_MESSAGE = "com.lanmelio.jyt.permission.JPUSH_MESSAGE";
	}
}
