/*
 * Menu made of four text fields: breakfast, lunch, soup and afternoon tea.
 */
package com.lanmelio.jyt.bean;

public class FoodBean extends Message {

	private static final long serialVersionUID = 1L;
	
	public String AfternoonTea;
	public String Breakfast;
	public String Lunch;
	public String Soup;
	
}
