// Stand-in for the app's game server (not the real server): the lobby content it hands out.
package gameserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds the users, the initialization data and the asset lists in the JSON form that the app's
 * model classes (model/initialize, model/common) read. Images are named by id; the server draws
 * each one at contentEndpoint/images/&lt;id&gt;.png.
 */
final class Content {

    /** id, name, level needed; the last one opens at level 2, so a new user sees it locked. */
    private static final String[][] GAMES = {
            {"lucky_sevens", "Lucky Sevens", "1"},
            {"gold_rush", "Gold Rush", "1"},
            {"fruit_fiesta", "Fruit Fiesta", "1"},
            {"diamond_deluxe", "Diamond Deluxe", "2"},
    };

    private static final String[] ACCOUNT_ASSETS = {
            "paypal_saved", "paypal_enter", "logged_in_fb", "logged_in_mobile", "sign_up_login",
            "complete_player_profile_first_time", "complete_player_profile_2_time",
            "player_profile_completed", "complete_profile_fb", "complete_profile_mobile",
            "choose_avatar", "notifications", "notifications_on", "turn_on_notifications_2_time",
    };

    private static final String[] OFFERS = {
            "weekly_1000", "daily_100", "daily_100_primetime", "super_10000",
    };

    private final ObjectMapper mMapper;
    private final String mEndpoint;

    Content(ObjectMapper mapper, String endpoint) {
        mMapper = mapper;
        mEndpoint = endpoint;
    }

    /** A new guest: starting tokens and scratch cards, level 1, no entries yet. */
    ObjectNode newUser(String userId) {
        long now = System.currentTimeMillis();
        ObjectNode user = mMapper.createObjectNode();
        user.put("userid", userId);
        user.put("username", "Guest " + userId);
        user.put("guest", true);
        user.put("state", "GUEST");
        user.put("email", "NO_EMAIL");
        user.put("avatarURL", "NONE");
        user.put("tokens", 10000);
        user.put("level", 1);
        user.put("percentLevelComplete", 0f);
        user.put("percentageMeter", 0d);
        user.put("nextDrawingEntries", 0);
        user.put("bigDrawingEntries", 0);
        user.put("scratchesRegular", 2);
        user.put("scratchesBonus", 1);
        user.put("freeSpinsCount", 0);
        user.put("freeSpinLines", 0);
        user.put("freeSpinBet", 0);
        user.put("maxBet", 100);
        user.put("maxLines", 20);
        user.put("initialBet", 1);
        user.put("totalSpins", 0);
        user.put("totalTokensWon", 0);
        user.put("biggestTokenWin", 0);
        user.put("purchaseMade", 0);
        user.put("dayNumber", 1);
        user.put("dateJoined", now);
        user.put("nextHourlyBonusInSeconds", 3600);
        user.put("nextDrawingTime", now + 24 * 3600 * 1000L);
        user.put("nextMonthlyTime", now + 30 * 24 * 3600 * 1000L);
        user.put("monthlyPrizePrefix", "sweeps/monthly");
        user.put("adsAvailable", true);
        user.put("hasUnclaimedGifts", false);
        user.putObject("nextLevel").put("newGame", GAMES[3][0])
                .put("bonusTokens", 500).put("bonusUnit", "TOKENS");
        ArrayNode unlocked = user.putArray("unlockedGames");
        for (String[] game : GAMES) {
            if (Integer.parseInt(game[2]) <= 1) {
                unlocked.add(game[0]);
            }
        }
        user.putArray("unclaimedPrizes");
        user.putArray("randomText").add("Shuffling the reels...").add("Polishing the sevens...")
                .add("Counting the coins...");
        return user;
    }

    /** The "data" object of the initialize answer for a user at the given level. */
    ObjectNode initializationData(int userLevel) {
        ObjectNode data = mMapper.createObjectNode();
        data.put("contentEndpoint", mEndpoint);
        data.put("configurationChangeDate", System.currentTimeMillis());
        data.put("lobbyBackground", "lobby/background");
        data.putObject("backgroundImages")
                .put("pop", "lobby/pop")
                .put("splash4", "lobby/splash4")
                .put("splash5", "lobby/splash5")
                .put("bar_background", "lobby/bar_background")
                .put("lobbyFooterButton", "lobby/footer_button")
                .put("lobbyFooterButtonHit", "lobby/footer_button_hit");

        ArrayNode games = data.putArray("games");
        for (String[] g : GAMES) {
            int level = Integer.parseInt(g[2]);
            ObjectNode game = games.addObject();
            game.put("id", g[0]);
            game.put("name", g[1]);
            game.put("level", level);
            game.put("unlocked", level <= userLevel);
            game.put("classic", false);
            game.put("maxBet", 100);
            game.put("maxLines", 20);
            game.put("hasBonus", true);
            game.put("hasFreeSpins", true);
            game.put("hasWilds", true);
            game.put("bonusGameThreshold", 3);
            game.put("bonusGameTextColor", "#FFFFFF");
            game.put("intro", g[1] + ": line up three to win.");
            game.put("buyIAP", "unlock_" + g[0]);
            game.put("rentIAP", "");
            game.putArray("freespins").add(5).add(10).add(20);
        }

        ArrayNode heroes = data.putArray("lobbyHeros");
        heroes.addObject().put("imageName", "billboards/welcome").put("action", "HOWITWORKS")
                .put("actionArgument", "").put("campaignName", "welcome");
        heroes.addObject().put("imageName", "billboards/gold_rush").put("action", "GAME")
                .put("actionArgument", GAMES[1][0]).put("campaignName", "gold_rush");
        data.putArray("lobbyGameAds");
        data.putArray("lobbyPopups");
        data.set("signInPopup", popup("sign_in", "popups/sign_in", "FBREG"));
        data.putArray("generalWinners");

        data.putObject("messages")
                .put("betSteps", "1,2,5,10,20,50,100")
                .put("spinMinimumTimeSeconds", 0.5)
                .put("iapGridImage", "store/iap_grid")
                .put("iapBackgroundImage", "store/iap_background")
                .put("iapOverlayImage", "store/iap_overlay")
                .put("fbWelcomeImageAndroid", "")
                .put("inAppBuyCoins", "Buy coins")
                .put("freeTabText", "Free")
                .put("bonusAmountText", "Bonus")
                .put("takeCoinsWinMessage", "You won!")
                .put("friendBonusMessage", "Friend bonus")
                .put("friendGiftMessage", "Send a gift")
                .put("friendGiftReceivedMessage", "You got a gift")
                .put("fbinviteBody", "Come and play")
                .put("emailBody", "Come and play")
                .put("facebookUser", "")
                .put("twitterUser", "")
                .put("youtubeUser", "")
                .put("eulaURL", mEndpoint + "/legal/eula")
                .put("privacyURL", mEndpoint + "/legal/privacy")
                .put("rulesURL", mEndpoint + "/legal/rules")
                .put("termsURL", mEndpoint + "/legal/terms");

        ArrayNode graphics = data.putArray("graphics");
        for (String offer : OFFERS) {
            graphic(graphics, offer, "offers/" + offer);
            graphic(graphics, offer + "_info", "offers/" + offer + "_info");
        }
        graphic(graphics, "super_coming_soon", "offers/super_coming_soon");
        graphic(graphics, "scratchcard_inverntory_bg", "scratch/inventory_bg");
        graphic(graphics, "scratch_card_inventory_guest_bg", "scratch/inventory_guest_bg");
        graphic(graphics, "iwUnregisteredImage_android", "instantwin/unregistered");
        graphic(graphics, "iwClassicUnregisteredImage_android", "instantwin/classic_unregistered");
        graphic(graphics, "iwConnectedImage_android", "instantwin/connected");
        graphic(graphics, "iwClassicConnectedImage_android", "instantwin/classic_connected");

        ArrayNode hiw = data.putArray("hiwimages");
        for (int i = 1; i <= 3; i++) {
            hiw.addArray().add("hiw/how_it_works_" + i).add("How it works, step " + i);
        }
        data.putArray("faqSections").addObject().put("title", "Playing")
                .putArray("faqs").addObject().put("question", "How do I win entries?")
                .put("answer", "Every spin earns entries into the next drawing.");

        ArrayNode items = data.putArray("inAppPurchaseItems");
        item(items, "coins_small", 1, 5000);
        item(items, "coins_large", 2, 30000);
        data.putArray("iapcodes");
        data.putArray("iwClassicPayouts");
        data.putArray("iwNewPayouts");
        data.putArray("winMessages");

        data.putObject("clientSettings")
                .put("analytics_enabled_android", false)
                .put("logs_enabled_android", false)
                .put("enableScratchCards", true)
                .put("allow_free_button_in_lobby", true)
                .put("lobby_free_show_wall", false)
                .put("coin_based_iw", false)
                .put("tokens_only_payout", false)
                .put("response_threshold_log", 5)
                .put("initialize_load_screen_max_seconds", 30)
                .put("slot_machine_ad_delay", 0)
                .put("autoCloseBonusGameSeconds", 10f)
                .put("autoclose_level_up_seconds", 5f)
                .put("autoclose_instant_win_interstitial_seconds", 5f)
                .put("autochoose_bonus_game_seconds", 10)
                .put("popup_background_color", "#80000000")
                .put("lobby_background_music", "")
                .put("share_message", "Come and play")
                .put("cash_share_message", "I just won!");
        data.putObject("cognitoConfig").put("domain", mEndpoint + "/cognito")
                .put("clientId", "stand-in-client").put("secretKey", "stand-in-secret")
                .put("redirect", "zalvotix://cognito");
        data.putObject("adConfig");

        data.put("buyGameEnabled", true);
        data.put("rentGameEnabled", false);
        data.put("freeSectionEnabled", true);
        data.put("consecutiveDays", "1");
        data.put("bonusWheelValuesImage", "bonus/wheel_values");
        data.put("iapDaysSincePurchaseBeforeFreeScreen", 3);
        data.put("iapVisitsBeforeFreeScreen", 3);
        data.put("instantWinAnimation", "");
        data.put("instantWinClassicAnimation", "");
        data.put("lobbyBackgroundAnimation", "");
        data.put("instantWinMinLines", 1);
        data.put("instantWinMinBet", 1);
        data.put("instantWinClassicMinLines", 1);
        data.put("instantWinClassicMinBet", 1);
        data.put("instantWinInterstitialTimeoutSeconds", 5);
        data.put("minLevelForIWImageChange", 1);
        data.put("adInterstitialSecondsDelay", 0);
        data.put("inGameAdMinutes", 0);
        data.put("adAfterEntriesNeed", 0);
        return data;
    }

    /** The account-screen assets (GRAPHIC_ASSET_LIST_PATH): name and image URL of each. */
    ObjectNode accountAssets(ObjectNode answer, String type) {
        ArrayNode assets = answer.putArray("data");
        for (String name : ACCOUNT_ASSETS) {
            assets.addObject().put("name", name)
                    .put("url", mEndpoint + "/images/account/" + name + ".png");
        }
        return answer;
    }

    /** Avatar image ids (a bare JSON array). */
    ArrayNode avatars() {
        ArrayNode avatars = mMapper.createArrayNode();
        for (int i = 1; i <= 4; i++) {
            avatars.add("avatars/avatar_" + i);
        }
        return avatars;
    }

    private ObjectNode popup(String campaign, String image, String action) {
        ObjectNode popup = mMapper.createObjectNode();
        popup.put("campaignName", campaign);
        popup.put("popupId", campaign);
        popup.put("imageName", image);
        popup.put("displayWhen", "ALWAYS");
        popup.putArray("hotspots").addObject().put("action", action);
        popup.putArray("popupAnimations");
        return popup;
    }

    static void graphic(ArrayNode graphics, String id, String value) {
        graphics.addObject().put("graphicId", id).put("graphicValue", value);
    }

    private static void item(ArrayNode items, String code, int position, int value) {
        items.addObject().put("iTunesCode", code).put("imageName", "store/" + code)
                .put("position", position).put("itemType", "TOKENS").put("value", value)
                .put("baseValue", value).put("percentageValue", "").put("snipeText", "")
                .put("snipeColor", "#FFFFFF");
    }
}
