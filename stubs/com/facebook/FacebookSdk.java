/*
 * Stand-in for com.facebook.FacebookSdk: the Facebook SDK is served only on the old support library, which does not load
 * beside androidx. The app asks it for nothing but the running application's context.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public class FacebookSdk {

    /**
     * Works without sdkInitialize here, unlike the Facebook SDK, which throws when it has not been
     * initialized.
     */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
