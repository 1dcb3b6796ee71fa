/*
 * Declares the client operations of the service. Each one returns an ApiRequest that the caller
 * runs either synchronously with execute or asynchronously with enqueue and a Listener. Nothing is
 * sent until one of those two is invoked. ConnectionManager stores an RtuApiClient as the Api it
 * hands out, so that class implements these methods.
 */
package api;

import java.util.List;

import app.model.DoNotDisturbSettings;
import app.model.ForwardingRule;
import app.model.RtuContact;
import app.model.RtuServerMissedCall;
import app.model.RtuTerminals;
import app.model.ServerConfig;
import app.model.ServiceGroup;
import app.model.VoiceMailMessage;

public interface Api {
    ApiRequest<String> getVCard(String id);

    ApiRequest<String> createTerminal(String key, boolean enabled, String value);

    ApiRequest<RtuTerminals> getUserTerminals();

    ApiRequest<String> getImLogin(String id);

    ApiRequest<Boolean> addContactToGroup(String name, String value);

    ApiRequest<List<ForwardingRule>> getCallForwardings();

    ApiRequest<ServiceGroup> getUserInfo();

    ApiRequest<Boolean> deleteContact(String key, String value);

    ApiRequest<List<VoiceMailMessage>> getVoiceMailMessages();

    /**
     * The three forwarding-rule writes each take the whole list of rules and report the outcome as
     * a Boolean.
     */
    ApiRequest<Boolean> editCallForwardings(List<ForwardingRule> items);

    ApiRequest<List<RtuContact>> getContactList(long id);

    ApiRequest<Boolean> deleteTerminal(String id);

    /**
     * Both authenticate and refreshToken yield an AuthToken holding the access and refresh token
     * pair.
     */
    ApiRequest<AuthToken> authenticate(String key, String value);

    ApiRequest<String> createContact(String first, String second, String third, String fourth, String fifth);

    ApiRequest<Boolean> deleteCallForwardings(List<ForwardingRule> items);

    ApiRequest<Boolean> editContact(String guid, String name, String number, String email, String vcard);

    ApiRequest<ServerConfig> getSystemInfo();

    ApiRequest<List<RtuServerMissedCall>> getServerMissedCalls();

    ApiRequest<AuthToken> refreshToken(String id);

    ApiRequest<ServiceGroup> changePassword(String key, String value);

    ApiRequest<Boolean> editTerminal(String key, String value, boolean enabled, String extra);

    ApiRequest<Boolean> editDoNotDisturb(boolean enabled, String id);

    ApiRequest<DoNotDisturbSettings> getDoNotDisturbSettings();

    ApiRequest<Boolean> createCallForwardings(List<ForwardingRule> items);

    ApiRequest<Boolean> deleteServerMissedCalls(List<String> items);
}
