/*
 * Adds an ID, title, date and photo path to the fields inherited from Message.
 */
package com.lanmelio.jyt.bean;

import java.util.Date;

/**
 * 公告列表项
 */
public class NoticeBean extends Message {

	private static final long serialVersionUID = 1L;

	public long ID;
	public String Title;
	public Date Date;
	public String Photo;

}
