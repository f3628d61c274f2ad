/*
 * Base for many beans here. It adds the server's message text, code and state, and subclasses
 * inherit Serializable from it.
 */
package com.lanmelio.jyt.bean;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 405876976767733742L;
	/**
	 * 返回信息
	 */
	public String CustomMessage;
	/**
	 * 返回编号
	 */
	public int CustomCode;
	/**
	 * 返回状态
	 */
	public int State;
}
