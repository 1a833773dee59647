package com.garbevan.riddles;

/**
 * Response of WriteToUs.
 */
public class SimpleResult {
	public Boolean status;
	public String message;
}
