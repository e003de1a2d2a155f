/*
 * Fetches the next scratch card of a given type for a user on a background thread and
 * pre-downloads all of its images so the card can be shown from local files. The URL comes from a
 * string resource filled with the server endpoint, the user id and the card type name. The JSON
 * body is parsed with Jackson into a response entity. Glide then downloads the card's three images
 * and both images of every element, and the entity's image fields are overwritten with the
 * absolute paths of the downloaded files. Slow calls and failures are logged, and the outcome goes
 * as a Result to a weakly held listener.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.apis.ScratchCardElement;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;

import okhttp3.Response;

public class GetScratchCardAsyncTask extends AsyncTask<Void, Void, GetScratchCardAsyncTask.Result> {

    private static final String TAG = GetScratchCardAsyncTask.class.getSimpleName();
    private final WeakReference<Context> contextRef;
    private final User user;
    private final ScratchCardType cardType;
    /**
     * Held weakly, so a listener that has been collected is simply not notified and the result is
     * dropped.
     */
    private WeakReference<Listener> listenerRef;

    public GetScratchCardAsyncTask(Context context,
                                   User user,
                                   ScratchCardType cardType,
                                   Listener listener) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.user = user;
        this.cardType = cardType;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Result doInBackground(Void... params) {
        final Context context = contextRef.get();
        // With the context gone the task returns a null Result, which onPostExecute passes on to
        // the listener as null.
        if (context == null) return null;

        Resources resources = context.getResources();
        String url = resources.getString(
                R.string.request_scretch_card_url,
                Root.getServerEndpoint(),
                user.getUserid(),
                cardType.getName());

        long start = System.currentTimeMillis();
        Response response = NetworkActionUtils.doApiCall(url, null);
        long end = System.currentTimeMillis();

        // Whole seconds, truncated: 5,400 ms gives 5, which is logged only when the threshold is
        // positive and below 5.
        long time = (end - start) / 1000;
        long timeValue = InitializeUtil.getResponseThresholdLog();
        Context instrumentedContext =
                InstrumentedUtil.get(context);
        if (timeValue > 0 && time > timeValue) {
            OneShotIntentService.sendActionToService(instrumentedContext,
                    new LogActionOneShots("scratch_getNext", time));
        }

        ObjectMapper objectMapper = new ObjectMapper();
        RequestScratchCardResponseEntity entity = null;
        // respCode starts as ALL_OTHER and is cleared to null only after a successful parse, so a
        // non-null value with no download error at the end means the request itself failed. code
        // stays -1 when no response came back.
        RespCode respCode = RespCode.ALL_OTHER;
        boolean isError = false;
        int code = -1;

        if (response != null) {
            code = response.code();
            if (response.isSuccessful()) {
                try {
                    entity = objectMapper.readValue(response.body().byteStream(),
                            RequestScratchCardResponseEntity.class);
                    respCode = null;
                } catch (Exception e) {
                    Log.e(TAG, "loadInBackground: ", e);
                } finally {
                    // The body stream is read inside the try, so closing it in finally frees the
                    // connection whether parsing worked or threw.
                    response.close();
                }

                // nothing to download when the response could not be parsed
                if (entity == null) {
                    InstrumentedUtil.logConnectionCode(RespCode.SCRATCH_GET_NEXT, code);
                    return new Result(null, new Throwable());
                }

                // The three card-level downloads are started before the element loop, so they
                // proceed while this thread waits on element files.
                RequestManager glide = Glide.with(context);
                FutureTarget<File> image1Future = glide.load(Uri.parse(Client.getImageURL(entity.getScratchImage())))
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                FutureTarget<File> image2Future = glide.load(Uri.parse(Client.getImageURL(entity.getScratchBackImage())))
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                FutureTarget<File> image3Future = glide.load(Uri.parse(Client.getImageURL(entity.getBackgroundImage())))
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                List<ScratchCardElement> scratchCardElementList = entity.getElements();
                // A card without elements counts as a failure: the entity is returned with an
                // error, and its three image fields still hold the server values rather than local
                // paths.
                if (scratchCardElementList == null || scratchCardElementList.isEmpty()) {
                    InstrumentedUtil.logConnectionCode(RespCode.SCRATCH_GET_NEXT, code);
                    return new Result(entity, new Throwable());
                } else {
                    // get() blocks this background thread, so each element's two files are awaited
                    // before the next element starts. A failed element keeps its server values and
                    // marks the task as errored, and the loop goes on with the remaining elements.
                    for (ScratchCardElement element : scratchCardElementList) {
                        FutureTarget<File> elementImage1 = glide.load(Uri.parse(Client.getImageURL(element.getImage1())))
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        FutureTarget<File> elementImage2 = glide.load(Uri.parse(Client.getImageURL(element.getImage2())))
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);

                        try {
                            File file1 = elementImage1.get();
                            File file2 = elementImage2.get();
                            element.setImage1(file1.getAbsolutePath());
                            element.setImage2(file2.getAbsolutePath());
                        } catch (Exception e) {
                            respCode = RespCode.DOWNLOAD_SCRATCH_ITEMS;
                            Log.e(TAG, "loadInBackground: ", e);
                            isError = true;
                        }
                    }
                }

                // All three files are awaited before any field is set, so if one fails none of the
                // three fields is replaced.
                try {
                    File file1 = image1Future.get();
                    File file2 = image2Future.get();
                    File image3 = image3Future.get();
                    entity.setScratchImage(file1.getAbsolutePath());
                    entity.setScratchBackImage(file2.getAbsolutePath());
                    entity.setBackgroundImage(image3.getAbsolutePath());
                } catch (Exception e) {
                    respCode = RespCode.DOWNLOAD_SCRATCH_ITEMS;
                    Log.e(TAG, "loadInBackground: ", e);
                    isError = true;
                }
            } else {
                // On a non-success status the body is left unread and the connection closed;
                // respCode stays ALL_OTHER, so the status code is logged below.
                response.close();
            }
        }


        // Reached with respCode still set and no download error only when there was no response or
        // a non-success status. For example, a 500 logs SCRATCH_GET_NEXT with 500 and a missing
        // response logs it with -1. Both cases return no entity.
        if (!isError && respCode != null) {
            InstrumentedUtil.logConnectionCode(RespCode.SCRATCH_GET_NEXT, code);
            return new Result(entity, new Throwable());
        }
        // After a download error the partly localized entity is still returned alongside the
        // error; only a complete run returns a Result whose error is null.
        return isError ? new Result(entity, new Throwable())
                : new Result(entity);
    }

    @Override
    protected void onPostExecute(Result result) {
        Listener listener = listenerRef.get();
        if (listener != null) listener.onPostExecute(result);
    }

    interface Listener {
        void onPostExecute(Result result);
    }

    /**
     * error is null only on full success, and result can be non-null while error is set, so a
     * present result alone does not mean success. The error is a bare Throwable with no message or
     * cause.
     */
    public static class Result {
        public RequestScratchCardResponseEntity result;
        public Throwable error;

        public Result(RequestScratchCardResponseEntity result) {
            this.result = result;
        }

        public Result(RequestScratchCardResponseEntity result, Throwable error) {
            this.result = result;
            this.error = error;
        }
    }
}
