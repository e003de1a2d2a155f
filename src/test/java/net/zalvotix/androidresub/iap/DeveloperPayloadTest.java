/*
 * Checks the comma-separated key and value text that DeveloperPayload writes and parses, including
 * an empty campaign and text that lacks the source pair.
 */
package net.zalvotix.androidresub.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payload that a purchase carries to the server, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperPayloadTest {

    @Test
    public void roundTrip() {
        String written = new DeveloperPayload(PurchaseSource.BILLBOARD, "spring").toString();
        // Keys and values alternate: source, the enum name, campaign, the campaign name.
        assertEquals("source,BILLBOARD,campaign,spring", written);
        DeveloperPayload read = DeveloperPayload.from(written);
        assertEquals(PurchaseSource.BILLBOARD, read.getPurchaseSource());
        assertEquals("spring", read.getCampaignName());

        DeveloperPayload store = DeveloperPayload.from(new DeveloperPayload(PurchaseSource.STORE, "").toString());
        assertEquals(PurchaseSource.STORE, store.getPurchaseSource());
        // An empty campaign is read back as null, not as an empty string.
        assertNull(store.getCampaignName());
    }

    @Test
    public void unreadablePayloadFallsBackToPopup() {
        // Empty text, a key without a value and a campaign without a source all give POPUP.
        for (String payload : new String[] {"", "source", "campaign,spring"}) {
            assertEquals(PurchaseSource.POPUP, DeveloperPayload.from(payload).getPurchaseSource());
        }
    }
}
