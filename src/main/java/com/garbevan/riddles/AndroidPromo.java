/*
 * Plain public-field record of one promotional app entry, carried in AndroidPromoResult's adsList.
 */
package com.garbevan.riddles;

public class AndroidPromo {
	public int id;
	public int priority;
	public int lang;
	public String name;
	public String image;
	public String icon_image;
	public String link;
	public String package_name;
	public String for_package;
}
