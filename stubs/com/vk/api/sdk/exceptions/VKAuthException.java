package com.vk.api.sdk.exceptions;

/**
 * Stand-in for the VK SDK's sign-in error (see com.vk.api.sdk.VK): the sign-in was cancelled.
 */
public class VKAuthException extends Exception {
}
