package com.lanmelio.jyt;

/**
 * 自动生成的，不要自行修改
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
