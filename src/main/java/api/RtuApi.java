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

import sb.i_2;
import sb.o_2;

import qb.b_2;
import ta.c0_2;

/**
 * Every command call except the two token calls uses the same get2.aspx?user path with an XML body
 * from CommandXmlBuilder. The declared return type is the only thing that sets how each reply is
 * read, so methods with the same body but different results are separate entries.
 */
public interface RtuApi {
    @o_2("get2.aspx?user")
    b_2<RtuResultApiEntity> sendCommand(@sb.a_2 c0_2 body);

    /**
     * This path differs from the command path by its query key, and it carries the "Authorize"
     * header besides the request object.
     */
    @o_2("get2.aspx?userToken")
    b_2<RtuAuthTokenApiEntity> refreshToken(@i_2("Authorize") String authorization, @sb.a_2 RefreshTokenRequest request);

    @o_2("get2.aspx?user")
    b_2<RtuDeleteServerMissedCallsResultApiEntity> deleteServerMissedCalls(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuSystemInfoApiEntity> getSystemInfo(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuVoiceMailMessagesApiEntity> getVoiceMailMessages(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuServerMissedCallsApiEntity> getServerMissedCalls(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuCreateTerminalResultApiEntity> createTerminal(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuImLoginForNumberApiEntity> getImLoginForNumber(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuDeleteCallForwardingSettingsResultApiEntity> deleteCallForwardingSettings(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuUserInfoApiEntity> getUserInfo(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuUserTerminalApiEntity> getUserTerminals(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuUserInfoApiEntity> requestUserInfo(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuEditCallForwardingSettingsResultApiEntity> editCallForwardingSettings(@sb.a_2 c0_2 body);

    /**
     * Gets a new token through the authorize key. It takes a request object, not an XML command
     * body, and no header.
     */
    @o_2("get2.aspx?authorize")
    b_2<RtuAuthTokenApiEntity> getToken(@sb.a_2 GetTokenRequest request);

    @o_2("get2.aspx?user")
    b_2<RtuContactListV2ApiEntity> getContactListV2(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuCreateContactResultApiEntity> createContact(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuVcardApiEntity> getVcard(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuDeleteTerminalResultApiEntity> deleteTerminal(@sb.a_2 c0_2 body);

    /**
     * These share sendCommand's path and result type.
     */
    @o_2("get2.aspx?user")
    b_2<RtuResultApiEntity> submitCommand(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuResultApiEntity> executeCommand(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuCreateCallForwardingSettingsResultApiEntity> createCallForwardingSettings(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuEditDoNotDisturbResultApiEntity> editDoNotDisturb(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuCallForwardingApiEntity> getCallForwarding(@sb.a_2 c0_2 body);

    @o_2("get2.aspx?user")
    b_2<RtuResultApiEntity> postCommand(@sb.a_2 c0_2 body);
}
