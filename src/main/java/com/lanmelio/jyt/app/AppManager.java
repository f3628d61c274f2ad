/*
 * Keeps a static stack of live activities. BaseActivity adds each page in onCreate and removes it
 * in onDestroy. This lets the app find the newest page or finish them all.
 */
package com.lanmelio.jyt.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 页面销毁时移出堆栈
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的），没有时返回null
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Loops over an array copy, so changes to the stack during the loop cannot disturb it. The
		// stack is cleared afterwards.
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			activity.finish();
		}
		activityStack.clear();
	}
}
