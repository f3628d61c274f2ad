/*
 * Full notice with its school, title, content, photo and date. IsShowPhotoInDetail says whether
 * the photo appears in the detail view.
 */
package com.lanmelio.jyt.bean;

import java.util.Date;

public class NoticeDetailBean extends Message{

	private static final long serialVersionUID = 1L;
	
	public Long ID;
	public String SchoolName;
	public String Title;
	public String Content;
	public String Photo;
	public Date Date;
	public boolean IsShowPhotoInDetail;
	
}
