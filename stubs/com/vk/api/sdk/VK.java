package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the VK SDK, which no registry here serves, and for the VK API behind it. Sign-in
 * is an activity result; once signed in, execute answers the methods the game calls, on the main
 * thread. The upload address comes from the vk.upload_url system property (by default the apps
 * server stand-in on its default port).
 */
public class VK {
    public static final int AUTH_REQUEST_CODE = 282;
    public static final String ACTION_LOGIN = "com.vk.api.sdk.action.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";

    private static VKAccessToken token;
    private static boolean groupMember = false;
    private static int lastPhotoId = 0;
    private static int lastPostId = 0;

    /**
     * Starts the VK sign-in screen for a result.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes)
            names.add(scope.name().toLowerCase());
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("scopes", names);
        activity.startActivityForResult(intent, AUTH_REQUEST_CODE);
    }

    /**
     * Takes the sign-in result; returns false when the result is not VK's.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE)
            return false;
        if (resultCode == Activity.RESULT_OK) {
            // A missing result intent or user id gives user 1 here, and no real token is read.
            token = new VKAccessToken(data == null ? 1 : data.getIntExtra(EXTRA_USER_ID, 1));
            callback.onLogin(token);
        } else {
            callback.onLoginFailed(new VKAuthException());
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.success((T) answer(request));
            } catch (VKApiExecutionException e) {
                callback.fail(e);
            } catch (JSONException e) {
                callback.fail(new VKApiExecutionException(1, e.getMessage()));
            }
        });
    }

    /**
     * Unlike the VK SDK, which sends each request to the VK API over the network, this answers
     * from in-process state: only four methods are known, others fail with code 3, and photo and
     * post ids are counters from 1 that restart with the process.
     */
    private static JSONObject answer(VKRequest<?> request) throws VKApiExecutionException, JSONException {
        if (token == null)
            throw new VKApiExecutionException(5, "User authorization failed");
        JSONObject result = new JSONObject();
        switch (request.method) {
            case "groups.join":
                if (groupMember)
                    throw new VKApiExecutionException(15, "Access denied: already a member");
                groupMember = true;
                return result.put("response", 1);
            case "photos.getWallUploadServer":
                String url = System.getProperty("vk.upload_url", "http://127.0.0.1:8153/vkupload");
                return result.put("response", new JSONObject().put("upload_url", url));
            case "photos.saveWallPhoto":
                if (request.params.get("photo") == null || request.params.get("hash") == null)
                    throw new VKApiExecutionException(100, "One of the parameters specified was missing or invalid");
                JSONObject photo = new JSONObject().put("owner_id", token.userId).put("id", ++lastPhotoId);
                return result.put("response", new JSONArray().put(photo));
            case "wall.post":
                return result.put("response", new JSONObject().put("post_id", ++lastPostId));
            default:
                throw new VKApiExecutionException(3, "Unknown method passed");
        }
    }
}
