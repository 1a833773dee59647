package com.vk.api.sdk.exceptions;

/**
 * Stand-in for the VK SDK's API error (see com.vk.api.sdk.VK), with the VK API's error code.
 */
public class VKApiExecutionException extends Exception {
    private final int code;

    public VKApiExecutionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
