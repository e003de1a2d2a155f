package net.zalvotix.androidresub.iap;

/**
 * Where a purchase was started. The name is sent to the server, so renaming a constant changes
 * what the server records and what DeveloperPayload.from can read back.
 */
public enum PurchaseSource {
    POPUP,
    STORE,
    GAME_IAP,
    BILLBOARD
}
