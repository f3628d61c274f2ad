/*
 * Device record that pairs an ID with a DeviceSerial, plus the Message status fields.
 */
package com.lanmelio.jyt.bean;

public class VideoManager extends Message{

	private static final long serialVersionUID = 1L;
	
	public Long ID;
	public String DeviceSerial;

}
