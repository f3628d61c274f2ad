/*
 * Search result with an image, a name and a time as strings, and a boxed state code that may be
 * null.
 */
package com.lanmelio.jyt.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SearchBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String Image;

	@Expose
	public String username;

	@Expose
	public String datetime;

	@Expose
	public Integer state;

}
