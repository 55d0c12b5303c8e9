/*
 * Receives Firebase token refreshes and stores the new token through MaApplication, also saving it
 * as the uuid when the push mode is 12.
 */
package com.google;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belmemex.MaApplication;
import com.tech.util.LogUtil;

public class FcmService extends FirebaseInstanceIdService {

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh()
    {
        String newToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(newToken);
    }

    /**
     * Stores the token only locally through MaApplication; nothing here sends it anywhere.
     */
    private void sendRegistrationToServer(String strToken)
    {
        LogUtil.d("strToken = "+strToken);
        MaApplication.saveFcmToken(strToken);
        if(MaApplication.getPushMode() == 12)
            MaApplication.saveUuid(strToken);
    }
}
