/*
 * Loads one user's prize entries in the background by delegating to an API call object built from
 * the loader's context and the user id.
 */
package net.zalvotix.androidresub.ui.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import net.zalvotix.androidresub.network.api.GetPrizesBoundlesApiCall;
import net.zalvotix.androidresub.network.model.PrizeEntity;

public class MyEntriesDataLoader extends AsyncTaskLoader<List<PrizeEntity>> {

    private String mUserId;

    public MyEntriesDataLoader(Context context, String userId) {
        super(context);
        this.mUserId = userId;
    }

    @Override
    public List<PrizeEntity> loadInBackground() {
        // A fresh call object is built for every load, so nothing carries over between reloads.
        GetPrizesBoundlesApiCall getPrizesBoundlesApiCall = new GetPrizesBoundlesApiCall(getContext(), mUserId);
        return getPrizesBoundlesApiCall.getPrizeBoundlesList();
    }
}
