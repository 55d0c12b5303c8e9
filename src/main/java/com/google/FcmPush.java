/*
 * Configures Firebase at runtime from an asset and wraps the token calls. resolve reads
 * "google-services.json" from assets into the static m_hashMap, and init builds FirebaseOptions
 * from it and stores the context that FcmMessagingService later reads. unRegister deletes the
 * instance id and token in the background, and getToken returns the current token.
 */
package com.google;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FcmPush {

    /**
     * Set only by a successful init; stays null when the asset is missing or cannot be parsed.
     */
    public static Context context = null;
    private static String authorizedEntity = "";
    private static HashMap<String, String> m_hashMap = new HashMap<>();

    /**
     * Reads only the first "client" entry and its first "api_key" entry; a missing key or empty
     * array throws JSONException, which resolve turns into an empty map.
     */
    private static void createHashMap(String strRead) throws Exception {
        JSONObject jsonObject = new JSONObject(strRead);

        JSONObject jsonProject = jsonObject.getJSONObject("project_info");
        JSONArray jsonArray = jsonObject.getJSONArray("client");
        JSONObject jsonClient = jsonArray.getJSONObject(0);
        JSONArray jsonArray2 = jsonClient.getJSONArray("api_key");
        JSONObject jsonKey = jsonArray2.getJSONObject(0);
        JSONObject jsonInfo = jsonClient.getJSONObject("client_info");

        m_hashMap.put("ProjectId", jsonProject.getString("project_id"));
        m_hashMap.put("ApiKey", jsonKey.getString("current_key"));
        m_hashMap.put("ApplicationId", jsonInfo.getString("mobilesdk_app_id"));
        m_hashMap.put("DatabaseUrl", jsonProject.getString("firebase_url"));
        m_hashMap.put("GcmSenderId", jsonProject.getString("project_number"));

        return;
    }

    protected static HashMap<String, String> resolve(Context context) {
        InputStream inputStream = null;
        try {
            // A null context also fails here and is caught the same way, so init sees an empty map
            // and returns before touching Firebase.
            inputStream = context.getResources().getAssets().open("google-services.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int size;
            byte[] buf = new byte[1024];
            while((size = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, size);
            }
            bos.flush();

            // ISO-8859-1 maps each byte to one char, so decoding never fails on any byte sequence.
            String strRead = new String(bos.toByteArray(), "ISO-8859-1");

            createHashMap(strRead);

            bos.close();
            inputStream.close();
        } catch (Exception e) {
            // if there is no asset file, or a field is missing, then resolve() just return empty map.
            e.printStackTrace();
            // The map is static and shared, so on failure it is cleared to drop entries left by an
            // earlier successful call.
            m_hashMap.clear();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return m_hashMap;
    }

    public static void init(Context mcontext) {
        HashMap<String, String> mhashmap = resolve(mcontext);

        if (( mcontext == null ) || ( mhashmap.isEmpty() )) {
            return;
        }

        context = mcontext;
        // Kept as the authorized entity that unRegister passes to deleteToken.
        authorizedEntity = mhashmap.get("ProjectId");

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApiKey(mhashmap.get("ApiKey"));
        builder.setApplicationId(mhashmap.get("ApplicationId"));
        builder.setDatabaseUrl(mhashmap.get("DatabaseUrl"));
        builder.setGcmSenderId(mhashmap.get("GcmSenderId"));

        FirebaseApp.initializeApp(mcontext, builder.build());
    }

    public static void unRegister() {
        // deleteInstanceId and deleteToken block on network I/O, so they run on a new thread; an
        // IOException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseApp app = FirebaseApp.getInstance();
                    FirebaseInstanceId.getInstance(app).deleteInstanceId();
                    FirebaseInstanceId.getInstance(app).deleteToken(authorizedEntity, "GCM");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A missing token becomes "", so callers never receive null.
        if (token == null) {
            token = "";
        }
        return token;
    }
}
