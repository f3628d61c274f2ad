/*
 * Album record with an ID, a cover photo, a name, its creator, a date and an item count, on top of
 * the shared Message status fields.
 */
package com.lanmelio.jyt.bean;

import java.util.Date;

public class AlbumBean extends Message{

	private static final long serialVersionUID = 1L;

	public Long ID;
	public String Photo;
	public String Name;
	public int CreatePersonID;
	public Date Date;
	public String Count;
}
