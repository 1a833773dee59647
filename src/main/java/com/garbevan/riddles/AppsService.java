/*
 * Retrofit interface for two POST endpoints; each sends its info object as the request body and
 * hands the parsed reply to a Callback.
 */
package com.garbevan.riddles;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AppsService {
	@POST("/loadandroidadvert/")
	void LoadAndroidAdvert(
			@Body AndroidPromoInfo info,
			Callback<AndroidPromoResult> cb);
	
	@POST("/writetous/")
	void WriteToUs(
			@Body WriteToUsInfo info,
			Callback<SimpleResult> cb);
}
