/*
 * Declares the HTTP calls made through Retrofit, each a POST to get2.aspx with a query string that
 * selects the operation. Most methods take a raw RequestBody, such as one from
 * CommandXmlBuilder.toRequestBody(), and differ only in the response type Retrofit converts the
 * reply into. Because the endpoint is the same, the command text in the body decides what the
 * server does. getToken and refreshToken instead take request objects that the configured
 * converter serializes. refreshToken also sends an Authorize header.
 */
package api;

import ru.bralelix.rtuclient.core.api.entity.RtuAuthTokenApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuCallForwardingApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuContactListV2ApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuCreateCallForwardingSettingsResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuCreateContactResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuCreateTerminalResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuDeleteCallForwardingSettingsResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuDeleteServerMissedCallsResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuDeleteTerminalResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuEditCallForwardingSettingsResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuEditDoNotDisturbResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuImLoginForNumberApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuResultApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuServerMissedCallsApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuSystemInfoApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuUserInfoApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuUserTerminalApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuVcardApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuVoiceMailMessagesApiEntity;
import ru.bralelix.rtuclient.core.api.requests.GetTokenRequest;
import ru.bralelix.rtuclient.core.api.requests.RefreshTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import okhttp3.RequestBody;

public interface RtuApi {
    /**
     * Every "user" method posts whatever body it is given. Pairing a body with the method whose
     * response type matches that body's command is left to the caller.
     */
    @POST("get2.aspx?user")
    Call<RtuResultApiEntity> sendCommand(@Body RequestBody body);

    /**
     * Uses the userToken query. The authorization string is sent as the Authorize header, and the
     * converter serializes the refresh request into the body.
     */
    @POST("get2.aspx?userToken")
    Call<RtuAuthTokenApiEntity> refreshToken(@Header("Authorize") String authorization, @Body RefreshTokenRequest request);

    @POST("get2.aspx?user")
    Call<RtuDeleteServerMissedCallsResultApiEntity> deleteServerMissedCalls(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuSystemInfoApiEntity> getSystemInfo(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuVoiceMailMessagesApiEntity> getVoiceMailMessages(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuServerMissedCallsApiEntity> getServerMissedCalls(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuCreateTerminalResultApiEntity> createTerminal(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuImLoginForNumberApiEntity> getImLoginForNumber(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuDeleteCallForwardingSettingsResultApiEntity> deleteCallForwardingSettings(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuUserInfoApiEntity> getUserInfo(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuUserTerminalApiEntity> getUserTerminals(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuUserInfoApiEntity> requestUserInfo(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuEditCallForwardingSettingsResultApiEntity> editCallForwardingSettings(@Body RequestBody body);

    /**
     * The only call here that uses the authorize query. It returns the same token entity type as
     * refreshToken.
     */
    @POST("get2.aspx?authorize")
    Call<RtuAuthTokenApiEntity> getToken(@Body GetTokenRequest request);

    @POST("get2.aspx?user")
    Call<RtuContactListV2ApiEntity> getContactListV2(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuCreateContactResultApiEntity> createContact(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuVcardApiEntity> getVcard(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuDeleteTerminalResultApiEntity> deleteTerminal(@Body RequestBody body);

    /**
     * submitCommand, executeCommand, postCommand and sendCommand share the same path, body and
     * response type, so the server sees no difference between them.
     */
    @POST("get2.aspx?user")
    Call<RtuResultApiEntity> submitCommand(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuResultApiEntity> executeCommand(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuCreateCallForwardingSettingsResultApiEntity> createCallForwardingSettings(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuEditDoNotDisturbResultApiEntity> editDoNotDisturb(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuCallForwardingApiEntity> getCallForwarding(@Body RequestBody body);

    @POST("get2.aspx?user")
    Call<RtuResultApiEntity> postCommand(@Body RequestBody body);
}
