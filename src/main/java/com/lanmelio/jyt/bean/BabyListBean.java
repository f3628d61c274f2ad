/*
 * Child list entry with a name, a photo, a boolean in-state flag and a time string.
 */
package com.lanmelio.jyt.bean;

public class BabyListBean extends Message {

	private static final long serialVersionUID = 1L;
	
	public Long ID;
	public String Name;
	public String Photo;
	public boolean state;//是否进园
	public String datetime;

}
