/*
 * Builds a Retrofit client whose endpoint is the given upload address and exposes its multipart
 * service, which posts one file under the part name "photo" and hands a VKPhotoResult to the
 * callback asynchronously.
 */
package com.garbevan.riddles;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Uploads a photo to the upload address that photos.getWallUploadServer gave.
 */
public class VKRestService {

	public interface VKUploadService {
		@Multipart
		@POST("/")
		void UploadFile(@Part("photo") TypedFile photo, Callback<VKPhotoResult> cb);
	}

	private final VKUploadService service;

	public VKRestService(String uploadUrl) {
		service = new RestAdapter.Builder().setEndpoint(uploadUrl).build().create(VKUploadService.class);
	}

	public VKUploadService getService() {
		return service;
	}
}
