package com.vk.api.sdk.auth;

/**
 * Stand-in for the VK SDK's access token (see com.vk.api.sdk.VK): the signed-in user.
 */
public class VKAccessToken {
    public final int userId;

    public VKAccessToken(int userId) {
        this.userId = userId;
    }
}
