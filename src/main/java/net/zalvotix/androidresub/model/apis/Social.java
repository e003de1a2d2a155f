/*
 * Client-side calls for the social features (friend gifting, gift redemption and leaderboards),
 * plus the Jackson models their JSON responses map to. Each static request method reads the device
 * id and the stored user id. It then fills a string-resource URL template with the server
 * endpoint, those ids, any call arguments and the app version. The GET goes out through the
 * private prototype instance of a nested Root subclass. The gift and redeem calls discard the
 * response, while the leaderboard calls return the typed result.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.IAvatarImageUrl;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.SocialData;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Social {

    final static String TAG = "Social";

    /**
     * Delegates wholly to SocialData; no request URL is built here.
     */
    public static SocialData getFriends(Context context) {
        return SocialData.getSocialData(context);
    }

    public static void giftAllFriends(Context context) {
        final String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        // Reads the user id saved under "_user_id_"; if none is stored, the null default is passed
        // as a format argument, which String.format writes out as the text null.
        final String user_id = startupPreferences.getString("_user_id_", null);
        // Template arguments go in the order endpoint, device id, user id, version, and the result
        // of the GET is not kept, so the caller learns nothing about the outcome.
        final String url = context.getString(R.string.giftfriend_all_url, Root.getServerEndpoint(), deviceId, user_id, net.zalvotix.androidresub.Constants.getVersion());
        GiftAll.sPrototype.get(url, false, false);
    }

    public static void giftFriend(Context context, String friendId) {
        final String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        final String user_id = startupPreferences.getString("_user_id_", null);
        // friendId goes into the template as given, without URL encoding, between the user id and
        // the version.
        final String url = context.getString(R.string.giftfriend_url, Root.getServerEndpoint(), deviceId, user_id, friendId, Constants.getVersion());
        GiftFriend.sPrototype.get(url, false, false);
    }

    public static void redeemGifts(Context context) {
        final String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        final String user_id = startupPreferences.getString("_user_id_", null);
        final String url = context.getString(R.string.redeemgifts_url, Root.getServerEndpoint(), deviceId, user_id, Constants.getVersion());
        RedeemGifts.sPrototype.get(url, false, false);
    }

    /**
     * Fills the leaderboard template with endpoint, device id and user id, then active, timeFrame
     * and bonus unencoded, then the version, and returns whatever LeaderboardResponse the
     * prototype's get yields.
     */
    public static LeaderboardResponse getLeaderboard(Context context, String active, String timeFrame, String bonus) {
        final String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        final String user_id = startupPreferences.getString("_user_id_", null);
        final String url = context.getString(R.string.leaderboard_url, Root.getServerEndpoint(), deviceId, user_id, active, timeFrame, bonus, Constants.getVersion());
        return LeaderboardResponse.sPrototype.get(url, false, false);
    }

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class BageData {
        @JsonProperty("tokens")
        public int tokens;
        @JsonProperty("entries")
        public int entries;
        @JsonProperty("freeSpins")
        int freeSpins;
        @JsonProperty("scratchGreen")
        int scratchGreen;
        @JsonProperty("scratchGold")
        int scratchGold;

        /**
         * No-argument constructor that Jackson uses to create instances before filling the fields.
         */
        public BageData() {

        }

        public BageData(int tokens, int entries, int freeSpins, int scratchGreen, int scratchGold) {
            this.tokens = tokens;
            this.entries = entries;
            this.freeSpins = freeSpins;
            this.scratchGreen = scratchGreen;
            this.scratchGold = scratchGold;
        }
    }

    /**
     * Response wrapper for the leaderboard-users call; its data list holds one BageData per
     * element of the JSON data array.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class LeaderboardBageResponse extends Root<LeaderboardBageResponse> {

        /**
         * Shared instance whose get method performs the request; getLeaderboardBage is its only
         * user here.
         */
        private static final LeaderboardBageResponse sPrototype = new LeaderboardBageResponse();

        public List<BageData> getData() {
            return data;
        }

        @JsonProperty("data")
        List<BageData> data;

        LeaderboardBageResponse() {
            super(RespCode.LEADER_BOARD);
        }

    }


    /**
     * Same request pattern as getLeaderboard but with no filter arguments, using the
     * leaderboard_users_url template.
     */
    public static LeaderboardBageResponse getLeaderboardBage(Context context) {
        final String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        final String user_id = startupPreferences.getString("_user_id_", null);
        final String url = context.getString(R.string.leaderboard_users_url, Root.getServerEndpoint(), deviceId, user_id, Constants.getVersion());
        return LeaderboardBageResponse.sPrototype.get(url, false, false);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class LeaderboardResponse extends Root<LeaderboardResponse> {

        private static final LeaderboardResponse sPrototype = new LeaderboardResponse();

        protected LeaderboardResponse() {
            super(RespCode.LEADER_BOARD);
        }

        public List<LeaderboardEntry> getData() {
            return data;
        }

        public void setData(List<LeaderboardEntry> data) {
            this.data = data;
        }

        @JsonProperty("data")
        List<LeaderboardEntry> data;

    }

    /**
     * A single leaderboard row; JSON keys map onto fields, e.g. facebookid into facebookId, and
     * avatarURL into avatarUrl through the annotated accessors.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class LeaderboardEntry implements IAvatarImageUrl {


        @JsonProperty("name")
        String name;
        @JsonProperty("facebookid")
        String facebookId;
        /**
         * Held as a long, unlike the int counters, so token totals above about 2.1 billion still
         * fit.
         */
        @JsonProperty("tokens")
        long tokens;
        @JsonProperty("position")
        int position;
        @JsonProperty("userId")
        String userId;
        @JsonProperty("spins")
        int spins;
        @JsonProperty("level")
        int level;
        @JsonProperty("active")
        boolean active;
        public boolean isHint = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFacebookId() {
            return facebookId;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public long getTokens() {
            return tokens;
        }

        public void setTokens(long tokens) {
            this.tokens = tokens;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getSpins() {
            return spins;
        }

        public void setSpins(int spins) {
            this.spins = spins;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /**
         * Carries no annotation itself; the JSON key avatarURL reaches it only through the
         * annotated getter and setter below.
         */
        String avatarUrl;

        @JsonProperty("avatarURL")
        @Override
        public String getAvatarUrl() {
            return avatarUrl;
        }

        @JsonProperty("avatarURL")
        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        /**
         * Answers the IAvatarImageUrl name accessor with the facebookid value rather than the name
         * field.
         */
        @Override
        public String getFacebookName() {
            return facebookId;
        }
    }


    /**
     * Declares no fields; it only supplies a prototype and a RespCode to Root, like GiftFriend and
     * RedeemGifts below.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class GiftAll extends Root<GiftAll> {

        private static final GiftAll sPrototype = new GiftAll();

        protected GiftAll() {
            super(RespCode.GIFT_ALL);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class GiftFriend extends Root<GiftFriend> {

        private static final GiftFriend sPrototype = new GiftFriend();

        protected GiftFriend() {
            super(RespCode.GIFT_ALL);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class RedeemGifts extends Root<RedeemGifts> {

        private static final RedeemGifts sPrototype = new RedeemGifts();

        protected RedeemGifts() {
            super(RespCode.GIFT_ALL);
        }
    }


}
