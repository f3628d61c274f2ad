/*
 * Attendance record for one date: in and out times, each with its own photo path, all stored as
 * strings.
 */
package com.lanmelio.jyt.bean;

public class InOutBean extends Message{

	private static final long serialVersionUID = 1L;

	public String Date;
	public String InTime;
	public String OutTime;
	public String InPhoto;
	public String OutPhoto;
}
