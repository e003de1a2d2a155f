/*
 * Builds seven IOneShotApiAction objects of different classes. Each must parcel to the same bytes
 * after a round trip through its CREATOR, and each is queued with
 * OneShotIntentService.sendActionToService. ServiceWork.run then runs the queued work, and
 * assertRequest searches the server's recorded query maps for a request on each endpoint carrying
 * the expected fields. SendMessage and TrackTransition are called straight on a worker thread and
 * checked the same way.
 */
package net.zalvotix.androidresub.service;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.SendMessage;
import net.zalvotix.androidresub.model.apis.TrackTransition;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.service.actions.IOneShotApiAction;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;
import net.zalvotix.androidresub.service.actions.LogConnectionCode;
import net.zalvotix.androidresub.service.actions.PromoRedeemOneShotApiAction;
import net.zalvotix.androidresub.service.actions.SendAuditEventApiAction;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.service.actions.SendRegistrationOneShotApiAction;
import net.zalvotix.androidresub.service.actions.SendStWAnaliticsActionOneShot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one-shot reports, each parcelled through OneShotIntentService to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OneShotIntentServiceTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void eachActionReachesTheServerWithItsFields() throws Exception {
        LobbyActivity lobby = app.lobby();
        // The user id the requests must carry, read once the lobby has initialised.
        String userId = InitializeUtil.getUserId();
        List<IOneShotApiAction> actions = Arrays.asList(
                new PromoRedeemOneShotApiAction(lobby, userId, "WELCOME1000"),
                new SendAuditEventApiAction(lobby, SendAuditEventApiAction.EVENT_TYPE_OVERBET, "bet-500", "f00d"),
                new SendPopupClickedOneShotApiAction(lobby, "WINNERFB", "SHARE", "win & share"),
                new SendRegistrationOneShotApiAction(lobby, true, false, "SAVED", "push-token"),
                new SendStWAnaliticsActionOneShot("StartPurchase", "coins_small"),
                new LogActionOneShots("spindata", 7),
                new LogConnectionCode(RespCode.SOCIAL, 503));
        for (IOneShotApiAction action : actions) {
            // Comparing the bytes of the original and its copy catches a field that is written but
            // read back wrong or out of order; the class name labels a failure.
            assertArrayEquals(action.getClass().getSimpleName(), marshall(action), marshall(roundTrip(action)));
            OneShotIntentService.sendActionToService(lobby, action);
        }
        // Runs only after all seven are queued, so the requests are checked once all have been
        // sent.
        ServiceWork.run();

        assertRequest("promocode", "deviceId", Initialize.getDeviceId(lobby), "token", userId,
                "promotionCode", "WELCOME1000");
        assertRequest("auditevent", "userId", userId, "eventType", "OVERBET", "eventData", "bet-500",
                "eventHash", "f00d");
        assertRequest("popupclicked", "userId", userId, "action", "WINNERFB", "value", "SHARE",
                "segment", "win & share");
        assertRequest("changesettings", "deviceId", Initialize.getAndroidID(lobby), "userId", "push-token",
                "soundOn", "true", "vegasModeOn", "false", "denom", "SAVED");
        assertRequest("stwanalytics", "userId", userId, "eventName", "StartPurchase", "parameters", "coins_small");
        // The log action's message is built from its name and number.
        assertRequest("log", "msg", "request spindata response time 7");
        assertRequest("log", "msg", "server connection SOCIAL 503");

        Thread reports = new Thread(() -> {
            SendMessage.sendMessage(lobby, "Help", "Coins & spins");
            TrackTransition.recordTransition(lobby, "LOBBY", "STORE");
        });
        reports.start();
        // The lambda yields true only once the worker thread has ended.
        AppRule.waitFor(() -> reports.isAlive() ? null : true);
        assertRequest("sendmessage", "userId", userId, "subject", "Help", "message", "Coins & spins");
        assertRequest("logtransition", "userId", userId, "previousState", "LOBBY", "currentState", "STORE");
    }

    private void assertRequest(String endpoint, String... keyValues) {
        List<Map<String, String>> requests = app.server.messages().requests(endpoint);
        for (Map<String, String> query : requests) {
            boolean all = true;
            // Keys and values alternate; an odd count would index past the end of the array.
            for (int i = 0; i < keyValues.length; i += 2) {
                // Calling equals on the expected value makes a missing key, read as null, a
                // mismatch rather than an error.
                all &= keyValues[i + 1].equals(query.get(keyValues[i]));
            }
            // Passes at the first recorded request holding every pair; extra query fields are
            // ignored.
            if (all) {
                return;
            }
        }
        // The failure lists every request seen on the endpoint.
        throw new AssertionError(endpoint + " " + Arrays.toString(keyValues) + " not in " + requests);
    }

    private static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static Parcelable roundTrip(Parcelable parcelable) throws Exception {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Rewound to 0 so CREATOR reads from the first byte written.
        parcel.setDataPosition(0);
        // getField finds only a public CREATOR; without one it throws NoSuchFieldException.
        Field creator = parcelable.getClass().getField("CREATOR");
        // get(null) reads the static field.
        Parcelable copy = (Parcelable) ((Parcelable.Creator<?>) creator.get(null)).createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
