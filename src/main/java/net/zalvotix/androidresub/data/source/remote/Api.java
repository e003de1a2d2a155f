/*
 * Each call returns a reply model parsed from the server's answer. GetAvatarsTask, UpdateNameTask,
 * UpdatePaypalTask and CognitoAuthTask call them from UseCase pool threads. Several calls come in
 * two overloads: one lists values such as the user id, device id, version or device type as
 * arguments, and a shorter one takes only the value being changed. The log methods, getAssets and
 * getCognitoAuthUrl declare no IOException, unlike the rest.
 */
package net.zalvotix.androidresub.data.source.remote;

import java.io.IOException;

import net.zalvotix.androidresub.PhoneResponseModel;
import net.zalvotix.androidresub.UpdateNameResponseModel;
import net.zalvotix.androidresub.cognito.CognitoTokenModel;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.remote.billing.VerifyPurchaseResponseModel;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesClickResponseModel;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesGetResponseModel;
import net.zalvotix.androidresub.facebook.SetFriendsRefreshModel;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardClaimResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardUserInfoResponseModel;
import net.zalvotix.androidresub.lobby.my.account.MyAccountAssetsModel;
import net.zalvotix.androidresub.lobby.my.account.RemoveEmailResponseModel;
import net.zalvotix.androidresub.lobby.my.account.SetAvatarResponseModel;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResponseModel;
import net.zalvotix.androidresub.model.common.Status;

/**
 * Blocking calls to the game server and the Cognito login. Call them off the main thread.
 */
public interface Api {

    /**
     * Exchanges an authorization code for tokens; CognitoAuthTask calls it with the code set
     * through its with method.
     */
    CognitoTokenModel token(String code) throws IOException;

    /**
     * Returns the account's user inside a SetAccountModel, which implements IResponseWithUser.
     */
    SetAccountModel setAccount(String tkn) throws IOException;

    SetFriendsRefreshModel refreshFriends() throws IOException;

    /**
     * The three log calls return nothing, so callers get no sign of whether a message was sent.
     */
    void log(String msg);

    void logResponseThreshold(String type, long time);

    void logServerConnection(RespCode type, int code);

    VerifyPurchaseResponseModel verifyPurchase(String userId, String deviceId, String dataSignature, String orderId, String storeCode, String server, String purchaseData, DeveloperPayload developerPayload) throws IOException;

    MessagesGetResponseModel getMessages(String userId, String version) throws IOException;

    MessagesClickResponseModel clickMessages(String userId, String version, String result, String popupId) throws IOException;

    /**
     * Long form of the mobile account link, which takes the ids, version and plain password. The
     * next overload takes a password hash and a phone number instead.
     */
    ResponseModel connectAccountMobile(String userId, String version, String deviceId, String androidId, String password, String phone, String advId) throws IOException;

    ResponseModel connectAccountMobile(String passwordHash, String phoneNumber) throws IOException;

    ResponseModel verifyAccountMobile(String code) throws IOException;

    ResponseModel resetMobileAccount(String phone, String password) throws IOException;

    ResponseModel resendMobileAccountVerificationCode() throws IOException;

    PhoneResponseModel checkRecentMobileAccountRequest() throws IOException;

    LeaderBoardInfoResponseModel getLeaderBoardInfo() throws IOException;

    /**
     * scope, dateRange and sortBy select the board. claimLeaderBoardPrize takes the same three, so
     * a claim names the board whose prize it claims.
     */
    LeaderBoardUserInfoResponseModel getLeaderBoardUserInfo(String scope, String dateRange, String sortBy) throws IOException;

    LeaderBoardClaimResponseModel claimLeaderBoardPrize(String scope, String dateRange, String sortBy) throws IOException;

    CheckSpinDataResponseModel checkSpinData(String gameId, String lastSpinTimeStamp) throws IOException;

    /**
     * Declares no IOException. Its result is the MyAccountAssetsModel that AssetUtil.init turns
     * into the name-to-URL map.
     */
    MyAccountAssetsModel getAssets();

    String getCognitoAuthUrl();

    Status sendEmail(String email) throws IOException;

    RemoveEmailResponseModel removeEmail(String email) throws IOException;

    /**
     * GetAvatarsTask calls this; the array it returns can be stored with AssetUtil.init(String[]).
     */
    String[] getAvatars() throws IOException;

    /**
     * Long and short forms of the avatar change both return a SetAvatarResponseModel.
     */
    SetAvatarResponseModel setAvatar(String userId, String deviceId, String version, String deviceType, String avatar) throws IOException;

    SetAvatarResponseModel setAvatar(String avatar) throws IOException;

    /**
     * UpdatePaypalTask uses this one-argument form. The reply is only a Status and carries no
     * user.
     */
    Status updatePaypal(String paypal) throws IOException;

    Status updatePaypal(String deviceType, String version, String deviceId, String userId, String paypal) throws IOException;

    UpdateNameResponseModel updateFullname(String deviceType, String version, String deviceId, String userId, String fullname) throws IOException;

    /**
     * UpdateNameTask uses this one-argument form. Its reply extends UserResponseModel, so it
     * carries the renamed user.
     */
    UpdateNameResponseModel updateFullname(String fullname) throws IOException;
}
