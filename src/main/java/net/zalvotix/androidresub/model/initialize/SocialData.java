package net.zalvotix.androidresub.model.initialize;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;

/**
 * Friend list response. The constructor tags it with RespCode.SOCIAL, and requests go through one
 * shared prototype instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SocialData extends Root<SocialData> {

  /**
   * One friend entry. Unknown keys are dropped, and a missing number or boolean key leaves 0 or
   * false.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Friend {
    public boolean isHint = false;

    @JsonProperty("level")
    int level;

    public int getLevel() {
      return level;
    }

    public void setLevel(int level) {
      this.level = level;
    }

    @JsonProperty("name")
    String name;

    @JsonProperty("facebookid")
    String facebookId;

    @JsonProperty("giftFrom")
    int giftFrom;

    @JsonProperty("friendUserId")
    String friendUserId;

    @JsonProperty("giftStatus")
    String giftStatus;

    @JsonProperty("active")
    boolean active;

    @JsonProperty("name")
    public String getName() {
      return name;
    }

    /**
     * @param name Name of the player, received from the server
     */
    public void setName(String name) {
      this.name = name;
    }

    /**
     * @return Facebook Id of the player as received from server
     */
    @JsonProperty("facebookid")
    public String getFacebookId() {
      return facebookId;
    }

    /**
     * @param facebookId Set Facebook Id of the player as received from server
     */
    public void setFacebookId(String facebookId) {
      this.facebookId = facebookId;
    }

    /**
     * @return User ID of the player as received from server
     */
    @JsonProperty("friendUserId")
    public String getFriendUserId() {
      return friendUserId;
    }

    /**
     * @param friendUserId Set User ID of the player as received from server
     */
    public void setFriendUserId(String friendUserId) {
      this.friendUserId = friendUserId;
    }

    @JsonProperty("giftFrom")
    public int getGiftFrom() {
      return giftFrom;
    }

    public void setGiftFrom(int giftFrom) {
      this.giftFrom = giftFrom;
    }

    @JsonProperty("giftStatus")
    public String getGiftStatus() {
      return giftStatus;
    }

    public void setGiftStatus(String giftStatus) {
      this.giftStatus = giftStatus;
    }

    /**
     * @return true if this friend is active
     */
    @JsonProperty("active")
    public boolean isActive() {
      return active;
    }

    /**
     * @param active Set true if this friend is active
     */
    public void setActive(boolean active) {
      this.active = active;
    }

    @Override
    public String toString() {
      return "Friend{" +
              "isHint=" + isHint +
              ", level=" + level +
              ", name='" + name + '\'' +
              ", facebookId='" + facebookId + '\'' +
              ", giftFrom=" + giftFrom +
              ", friendUserId='" + friendUserId + '\'' +
              ", giftStatus='" + giftStatus + '\'' +
              ", active=" + active +
              '}';
    }
  }

  /**
   * @return Friends received from the server
   */
  @JsonProperty("data")
  public List<Friend> getData() {
    return data;
  }

  /**
   * @param data Friends received from the server
   */
  public void setData(List<Friend> data) {
    this.data = data;
  }

  /**
   * This is null when the response has no "data" key, so callers should not assume an empty list.
   */
  @JsonProperty("data")
  List<Friend> data;

  protected SocialData() {
    super(RespCode.SOCIAL);
  }

  /**
   * A shared instance whose get performs the request. It is built once, when the class loads.
   */
  private static final SocialData sPrototype = new SocialData();

  public static SocialData getSocialData(Context context) {
    // userId is null when no "_user_id_" preference has been stored, and it is passed to the URL
    // format unchanged.
    String deviceId = Initialize.getDeviceId(context);
    String userId = ZalvoTixApplication.APP.getAppPreferences().getString("_user_id_", null);

    // The arguments are passed to R.string.social_url in this order: server endpoint, device id,
    // user id, app version.
    String url = context.getString(R.string.social_url, Root.getServerEndpoint(), deviceId, userId, Constants.getVersion());
    return sPrototype.get(url, false, false);
  }
}
