/*
 * One stored image with a full Path and a SmallPath for a reduced version.
 */
package com.lanmelio.jyt.bean;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = -2575796121350032054L;

	public Long ID;
	public String Path;
	public String SmallPath;
}
