/*
 * Persists one boolean, whether PayPal is set, in private SharedPreferences named after this
 * class's simple name; it reads false until set.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.content.SharedPreferences;

public class DataInterfaceImpl implements DataInterface {

    private static final String IS_PAY_PAL_SET_PARAM = "IS_PAY_PAL_SET";

    private final SharedPreferences sharedPreferences;

    public DataInterfaceImpl(Context context) {
        // Uses the application context, so holding this object does not keep an activity alive.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean isPayPalSet() {
        return sharedPreferences.getBoolean(IS_PAY_PAL_SET_PARAM, false);
    }

    @Override
    public void setPayPalIsSet(boolean payPalIsSet) {
        // apply writes to disk asynchronously, but reads through the same preferences see the new
        // value at once.
        sharedPreferences.edit().putBoolean(IS_PAY_PAL_SET_PARAM, payPalIsSet).apply();
    }
}
