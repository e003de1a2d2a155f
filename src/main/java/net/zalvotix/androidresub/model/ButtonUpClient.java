/*
 * Reads the device's Settings.Secure ANDROID_ID and passes it to the execute call of a new AsyncT.
 */
package net.zalvotix.androidresub.model;

import android.content.Context;
import android.provider.Settings;

public class ButtonUpClient {

    public static void sendId(Context context){
        new AsyncT().execute(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

}
