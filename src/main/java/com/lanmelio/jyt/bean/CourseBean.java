/*
 * Course entry with a name and its time as text, plus the Message status fields.
 */
package com.lanmelio.jyt.bean;

public class CourseBean extends Message{

	private static final long serialVersionUID = 1L;
	public String ClzssTime;
	public String Name;

}
