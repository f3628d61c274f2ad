/*
 * Describes an app release: its name, numeric code, display name, download address and
 * description. The snake_case private fields are exposed to Gson and reached through camelCase
 * getters and setters.
 */
package com.lanmelio.jyt.bean;

import com.google.gson.annotations.Expose;

public class AppVersionBean extends Message {

	private static final long serialVersionUID = -8192262984677131631L;

	@Expose
	private long id;

	/**
	 * 应用名称
	 */
	@Expose
	private String app_name;

	/**
	 * 版本号
	 */
	@Expose
	private int version_code;

	/**
	 * 版本名称
	 */
	@Expose
	private String version_name;

	/**
	 * 下载地址
	 */
	@Expose
	private String download_url;

	/**
	 * 版本描述
	 */
	@Expose
	private String desc;

	
	public long getId() {
		return id;
	}

	
	public void setId(long id) {
		this.id = id;
	}

	
	public String getAppName() {
		return app_name;
	}

	
	public void setAppName(String appName) {
		this.app_name = appName;
	}

	
	public int getVersionCode() {
		return version_code;
	}

	
	public void setVersionCode(int versionCode) {
		this.version_code = versionCode;
	}

	
	public String getVersionName() {
		return version_name;
	}

	
	public void setVersionName(String versionName) {
		this.version_name = versionName;
	}

	
	/**
	 * Gson maps JSON to the field name download_url, not to these accessor names.
	 */
	public String getDownLoadUrl() {
		return download_url;
	}

	
	public void setDownLoadUrl(String downLoadUrl) {
		this.download_url = downLoadUrl;
	}

	
	public String getDesc() {
		return desc;
	}

	
	public void setDesc(String desc) {
		this.desc = desc;
	}

}
