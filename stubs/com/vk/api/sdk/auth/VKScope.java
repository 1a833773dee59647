package com.vk.api.sdk.auth;

/**
 * Stand-in for the VK SDK's access scopes (see com.vk.api.sdk.VK).
 */
public enum VKScope {
    WALL, PHOTOS, GROUPS
}
