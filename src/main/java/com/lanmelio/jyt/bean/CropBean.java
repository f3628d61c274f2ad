/*
 * Summary record with an int id, a name, a photo and ExpertType, plus the Message status fields.
 */
package com.lanmelio.jyt.bean;

public class CropBean extends Message{

	private static final long serialVersionUID = 1L;
	public int ID;
	public String Name;
	public String Photo;
	public String ExpertType;
	
}
