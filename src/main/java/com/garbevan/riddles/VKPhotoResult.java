package com.garbevan.riddles;

/**
 * Answer of the VK upload server, in the form photos.saveWallPhoto takes it.
 */
public class VKPhotoResult {
	public int server;
	public String photo;
	public String hash;
}
