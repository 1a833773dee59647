/*
 * Request body for LoadAndroidAdvert, giving a package name and a numeric language.
 */
package com.garbevan.riddles;

public class AndroidPromoInfo {
	public String package_name;
	public int lang;
}
