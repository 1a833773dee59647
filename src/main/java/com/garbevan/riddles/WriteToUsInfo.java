package com.garbevan.riddles;

/**
 * Request body for WriteToUs.
 */
public class WriteToUsInfo {
	public String package_name;
	public String message;
	public int user_id;
}
