package com.vk.api.sdk.requests;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the VK SDK's request (see com.vk.api.sdk.VK): a method and its parameters.
 */
public class VKRequest<T> {
    public final String method;
    public final Map<String, String> params = new HashMap<>();

    public VKRequest(String method, String version) {
        this.method = method;
        params.put("v", version);
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        return addParam(name, String.valueOf(value));
    }
}
