/*
 * Shares the id, name, photo and ExpertType fields of CropBean and adds contact, address,
 * introduction, password and region fields. Longitude and Latitude are stored as float values.
 */
package com.lanmelio.jyt.bean;

public class CropDetailBean extends Message{

	private static final long serialVersionUID = 1L;
	
	public int ID;
	public String ExpertType;
	public String Name;
	public String Tel;
	public String Eamil;
	public String WorkAdress;
	public String Introduction;
	public String Photo;
	public String Password;
	public String Province;
	public String City;
	public String District;
	public float Longitude;
	public float Latitude;
	
}
