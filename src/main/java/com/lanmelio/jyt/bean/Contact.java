/*
 * Contact record that is Serializable without a declared serialVersionUID. The three-argument
 * constructor fills only IMID, Name and Photo and leaves the other fields null.
 */
package com.lanmelio.jyt.bean;

import java.io.Serializable;

public class Contact implements Serializable {
	public Long ID;
	public String Tel;
	public String IMID;
	public String Name;

	/**
	 * 存放头像在服务器上的路径
	 */
	public String Photo;
	public String Post;
	public String Relationship;

	public Contact() {

	}

	public Contact(String iMID, String name, String photo) {
		super();
		IMID = iMID;
		Name = name;
		Photo = photo;
	}
}
