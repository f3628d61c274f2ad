/*
 * Record with a name and two photo flags. toString returns Name, so widgets that display objects
 * through toString show the name, and they show null text when Name is unset.
 */
package com.lanmelio.jyt.bean;

import com.google.gson.annotations.Expose;

public class Clzss extends Message {

	private static final long serialVersionUID = 7548242935165459070L;

	@Expose
	public Long ID;

	@Expose
	public String Name;

	@Expose
	public boolean HasClassPhoto;

	@Expose
	public boolean HasGrowPhoto;
	
	@Override
	public String toString() {
		return Name;
	}
}
