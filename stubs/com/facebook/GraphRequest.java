// Stand-in for Facebook's Graph API request (a sign-in service that cannot be reached here). The "me" request
// answers later on the main thread with the requested fields of the profile that a test stored for the token's
// user through putProfile; with none it answers no object, as when offline.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, JSONObject> profiles = new HashMap<>();
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Only tests call this: the profile that "me" has for this user. */
    public static void putProfile(String userId, JSONObject profile) {
        profiles.put(userId, profile);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String fields = parameters.getString("fields", "id,name");
        Log.i("GraphRequest", "me user=" + accessToken.getUserId() + " fields=" + fields);
        JSONObject profile = profiles.get(accessToken.getUserId());
        JSONObject answer = null;
        try {
            answer = profile == null ? null : new JSONObject(profile, fields.split(","));
        } catch (JSONException ignored) {
        }
        final JSONObject object = answer;
        // The response here never carries an error, unlike Facebook's, which holds the failure
        // when the object is null.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(object, new GraphResponse()));
    }
}
