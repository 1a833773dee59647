package com.garbevan.riddles;

import retrofit.RestAdapter;

/**
 * The apps server's Retrofit service on Constant.ServerLink.
 */
public class RestService {
	private final AppsService service;

	public RestService() {
		service = new RestAdapter.Builder().setEndpoint(Constant.ServerLink).build().create(AppsService.class);
	}

	public AppsService getService() {
		return service;
	}
}
