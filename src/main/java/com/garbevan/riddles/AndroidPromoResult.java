/*
 * Reply to LoadAndroidAdvert: a status flag, a message and the promo entries.
 */
package com.garbevan.riddles;

import java.util.ArrayList;

public class AndroidPromoResult {
	public Boolean status;
	public String message;
	public ArrayList<AndroidPromo> adsList;
}
