/*
 * News item whose string fields keep their mixed-case names as sent. It does not extend Message,
 * so it has no status fields.
 */
package com.lanmelio.jyt.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NewsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String username;

	@Expose
	public String Image;

	@Expose
	public String datetime;

	@Expose
	public String content;

}
