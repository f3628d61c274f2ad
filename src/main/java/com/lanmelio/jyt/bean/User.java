/*
 * User profile with identity, password, school, messaging credentials, personal details and the
 * Clzss entries it belongs to or holds photos for.
 */
package com.lanmelio.jyt.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User extends Message {

	/**
	 * Gson uses this no-argument constructor, so when the JSON leaves out either photo list, that
	 * list stays empty instead of null.
	 */
	public User() {
		super();
		HasClassPhoto = new ArrayList<Clzss>();
		HasGrowPhoto = new ArrayList<Clzss>();
	}

	private static final long serialVersionUID = 2474975259417681966L;
	@Expose
	public Long ID;

	@Expose
	public String Password;

	@Expose
	public String Name;

	@Expose
	public String Tel;
	@Expose
	public Long SchoolID;
	@Expose
	public String SchoolName;

	@Expose
	public String Photo;

	@Expose
	public String IMID;

	@Expose
	public String IMPW;

	@Expose
	public Integer Sex;

	@Expose
	public Date Birthday;

	@Expose
	public Integer Position;

	@Expose
	public String Remark;

	@Expose
	public String Post;

	@Expose
	public Boolean IsActivy;

	/**
	 * Unlike the two lists below, this array has no default and stays null when it is not
	 * supplied.
	 */
	@Expose
	public Clzss[] Clzsses;

	@Expose
	public List<Clzss> HasClassPhoto;

	@Expose
	public List<Clzss> HasGrowPhoto;

}
