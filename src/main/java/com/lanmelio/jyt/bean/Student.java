/*
 * Student attendance record. StudentAdapter compares Status with fixed labels and shows InTime or
 * OutTime to match.
 */
package com.lanmelio.jyt.bean;

import com.google.gson.annotations.Expose;

public class Student extends Message{

	private static final long serialVersionUID = 1L;
	@Expose
	public Long ID;
	@Expose
	public String Name;
	@Expose
	public String Photo;
	@Expose
	public String Status;
	@Expose
	public String InTime;
	@Expose
	public String OutTime;
	
}
