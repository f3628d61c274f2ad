/*
 * Conversation history entry with a count, date, title, content, int message type and received
 * flag, and the other party as a nested Contact.
 */
package com.lanmelio.jyt.bean;

import java.util.Date;

public class History extends Message {

	private static final long serialVersionUID = 1L;
	public Long ID;
	public String Tel;
	public int Count;
	public Date Date;
	public String Photo;
	public String Title;
	public String Content;
	public int MsgType;
	public boolean IsReceive;
	public Contact Contact;
}
