/*
 * Resolves file names against an external-storage directory for published images, and offers
 * existence checks, directory creation and recursive deletion.
 */
package com.lanmelio.jyt.utils;

import android.os.Environment;

import com.lanmelio.jyt.constant.Constant;

import java.io.File;

/**
 * 发布内容的图片目录
 */
public class PhotoFileUtils {

	/**
	 * Computed once when the class loads; the field is public and non-final, so other code can
	 * reassign it.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + File.separator
			+ Constant.PUBLISH_CONTENT_IMG;

	/**
	 * 相对路径放在 SDPATH 下，绝对路径照用
	 */
	private static File toFile(String name) {
		File file = new File(name);
		// No separator is inserted, e.g. "a/b" becomes SDPATH + "a/b".
		return file.isAbsolute() ? file : new File(SDPATH + name);
	}

	public static boolean isFileExist(String name) {
		return toFile(name).exists();
	}

	public static void createSDDir(String name) {
		// mkdirs also creates missing parents; its boolean result is ignored.
		toFile(name).mkdirs();
	}

	/**
	 * 删除目录及其中的所有文件
	 */
	public static void deleteDir(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Children are deleted before their directory so that it is empty when removed. listFiles
	 * returns null for an unreadable directory, and failed deletes are ignored.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
