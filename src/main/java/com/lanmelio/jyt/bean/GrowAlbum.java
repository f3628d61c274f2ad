/*
 * Album record that holds its photos and student ids as arrays. It does not extend Message, and
 * VisibleRange and Count are boxed so they can stay null when absent.
 */
package com.lanmelio.jyt.bean;

import java.io.Serializable;
import java.util.Date;

public class GrowAlbum implements Serializable {

	private static final long serialVersionUID = 7548242935165459070L;

	public String ID;
	public Long CreatePersonID;
	public Date Date;
	public Integer VisibleRange;
	public int CreatePersonType;

	public String Name;
	public Photo[] Photos;
	public String[] Students;

	public Integer Count;
}
