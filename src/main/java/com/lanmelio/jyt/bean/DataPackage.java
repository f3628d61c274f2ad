/*
 * Generic envelope that carries Encryption and Token strings around a typed Body, plus the Message
 * status fields.
 */
package com.lanmelio.jyt.bean;

public class DataPackage<T> extends Message {

	private static final long serialVersionUID = -7229898071137864687L;
	public String Encryption;
	public String Token;
	public T Body;
}
