/*
 * Plain holder for an IM account name, a nickname and an avatar path, read from and written to the
 * contact table.
 */
package com.lanmelio.jyt.imhx.bean;

/**
 * 聊天用户：IM账号、名字、头像（服务器上的路径）
 */
public class User {

	public String username;

	public String nick;

	public String avatar;

	public User(String username, String nick, String avatar) {
		this.username = username;
		this.nick = nick;
		this.avatar = avatar;
	}
}
