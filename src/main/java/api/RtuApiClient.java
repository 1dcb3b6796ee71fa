/*
 * Implements Api by turning each operation into a call on the RtuApi service and pairing that call
 * with a mapper that converts the typed reply into app models. Most operations build an XML
 * command body with CommandXmlBuilder in a fixed order: create, authorize with the stored domain,
 * one command, endCommands, then toRequestBody. The two token operations pass request objects
 * instead. Each method returns an ApiCall that holds the call and one shared mapper INSTANCE. The
 * client keeps only the service and the domain, and both are fixed at construction.
 */
package api;

import java.util.List;

import ru.bralelix.rtuclient.core.api.requests.GetTokenRequest;
import ru.bralelix.rtuclient.core.api.requests.RefreshTokenRequest;

import okhttp3.RequestBody;

import kotlin.jvm.internal.Intrinsics;

import app.model.DoNotDisturbSettings;
import app.model.ForwardingRule;
import app.model.RtuContact;
import app.model.RtuServerMissedCall;
import app.model.RtuTerminals;
import app.model.ServerConfig;
import app.model.ServiceGroup;
import app.model.VoiceMailMessage;

/**
 * The client holds no state beyond two final fields, so one instance serves every operation.
 */
public final class RtuApiClient implements Api {

    /**
     * Service whose methods each return the call for one endpoint. Several of them take the same
     * kind of XML command body.
     */
    private final RtuApi api;
    /**
     * The domain sent in every authorize step, in the password change and in both token requests.
     */
    private final String domain;

    public RtuApiClient(RtuApi api, String domain) {
        // Both arguments are rejected when null, so the methods use the fields without further
        // checks.
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.api = api;
        this.domain = domain;
    }

    @Override
    public ApiRequest<Boolean> deleteTerminal(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Order matters in the builder: authorize comes before the command, and endCommands closes
        // the list before serialization.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .deleteTerminal(id)
                .endCommands()
                .toRequestBody();
        // TerminalDeleteMapper returns true or throws a CommandException, so this request never
        // yields false.
        return new ApiCall<>(api.deleteTerminal(body), TerminalDeleteMapper.INSTANCE);
    }

    @Override
    public ApiRequest<String> createTerminal(String title, boolean isEnabled, String deviceToken) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        // Returns the new terminal's id. TerminalCreateMapper throws when the result is false or
        // when any returned credential field is an empty string.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .createTerminal(title, isEnabled, deviceToken)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.createTerminal(body), TerminalCreateMapper.INSTANCE);
    }

    @Override
    public ApiRequest<List<RtuServerMissedCall>> getServerMissedCalls() {
        // Reads the missed calls stored on the server and maps them to RtuServerMissedCall through
        // ServerMissedCallsMapper.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getMissedCalls()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getServerMissedCalls(body), ServerMissedCallsMapper.INSTANCE);
    }

    @Override
    public ApiRequest<String> getImLogin(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        // Looks up the messaging login for the given number, and ImLoginMapper extracts it from
        // the reply.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getImLogin(number)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getImLoginForNumber(body), ImLoginMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> deleteContact(String ownerGuid, String guid) {
        // Only guid is checked. ownerGuid goes to the builder unchecked.
        Intrinsics.checkNotNullParameter(guid, "guid");
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .deleteContact(ownerGuid, guid)
                .endCommands()
                .toRequestBody();
        // The body is sent with sendCommand, and ContactNumberResultMapper throws on a reply
        // without a command.
        return new ApiCall<>(api.sendCommand(body), ContactNumberResultMapper.INSTANCE);
    }

    @Override
    public ApiRequest<List<ForwardingRule>> getCallForwardings() {
        // Fetches the forwarding rules. getDoNotDisturbSettings sends this same command to the
        // same endpoint but maps the reply differently.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getCallForwardings()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getCallForwarding(body), CallForwardingListMapper.INSTANCE);
    }

    @Override
    public ApiRequest<ServiceGroup> getUserInfo() {
        // Requests the account as a ServiceGroup through UserInfoMapper. changePassword reuses the
        // getUser command after its own command.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getUser()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getUserInfo(body), UserInfoMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> addContactToGroup(String contactGuid, String groupGuid) {
        Intrinsics.checkNotNullParameter(contactGuid, "contactGuid");
        Intrinsics.checkNotNullParameter(groupGuid, "groupGuid");
        // The builder's createContact receives the contact guid and the group guid in that order.
        // The reply is a generic result that ContactGroupResultMapper reads.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .createContact(contactGuid, groupGuid)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.submitCommand(body), ContactGroupResultMapper.INSTANCE);
    }

    @Override
    public ApiRequest<List<VoiceMailMessage>> getVoiceMailMessages() {
        // Lists the voice-mail messages, which VoiceMailMapper maps to VoiceMailMessage items.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getVoiceMailMessages()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getVoiceMailMessages(body), VoiceMailMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> deleteServerMissedCalls(List<String> guids) {
        Intrinsics.checkNotNullParameter(guids, "guids");
        // The whole list goes into one builder call, and the reply is read as a single result flag
        // for all of it.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .deleteMissedCalls(guids)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.deleteServerMissedCalls(body), ServerMissedCallsDeleteMapper.INSTANCE);
    }

    @Override
    public ApiRequest<List<RtuContact>> getContactList(long timestamp) {
        // timestamp is passed to the builder unchanged, and the reply comes from the V2
        // contact-list endpoint.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getContactList(timestamp)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getContactListV2(body), ContactListMapper.INSTANCE);
    }

    @Override
    public ApiRequest<AuthToken> refreshToken(String refreshToken) {
        Intrinsics.checkNotNullParameter(refreshToken, "refreshToken");
        // No XML body is built here. The refresh token goes to the service separately, alongside a
        // RefreshTokenRequest that carries only the domain.
        return new ApiCall<>(api.refreshToken(refreshToken, new RefreshTokenRequest(domain)), RefreshTokenMapper.INSTANCE);
    }

    @Override
    public ApiRequest<AuthToken> authenticate(String login, String password) {
        // login and password are not null-checked here. They travel together with the domain in a
        // GetTokenRequest.
        return new ApiCall<>(api.getToken(new GetTokenRequest(login, password, domain)), AuthTokenMapper.INSTANCE);
    }

    @Override
    public ApiRequest<String> createContact(String groupGuid, String name, String number, String email, String org) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(number, "number");
        // Only name and number are required. groupGuid, email and org go to the builder as given,
        // and ContactCreateMapper returns the new guid or throws.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .addContact(groupGuid, name, number, email, org)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.createContact(body), ContactCreateMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> deleteCallForwardings(List<ForwardingRule> infoList) {
        Intrinsics.checkNotNullParameter(infoList, "infoList");
        // The rules are sent as one command. CallForwardingDeleteMapper returns a single flag for
        // the batch.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .deleteCallForwardings(infoList)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.deleteCallForwardingSettings(body), CallForwardingDeleteMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> editContact(String guid, String name, String number, String email, String vcard) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        // Only guid is required. name, number, email and vcard pass through unchecked, and the
        // reply goes through executeCommand to ContactUpdateResultMapper.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .editContact(guid, name, number, email, vcard)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.executeCommand(body), ContactUpdateResultMapper.INSTANCE);
    }

    @Override
    public ApiRequest<ServerConfig> getSystemInfo() {
        // Reads the server configuration through SystemInfoMapper.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getSystemInfo()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getSystemInfo(body), SystemInfoMapper.INSTANCE);
    }

    @Override
    public ApiRequest<DoNotDisturbSettings> getDoNotDisturbSettings() {
        // Uses the same command and endpoint as getCallForwardings. CallForwardingSettingsMapper
        // builds DoNotDisturbSettings from that reply.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getCallForwardings()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getCallForwarding(body), CallForwardingSettingsMapper.INSTANCE);
    }

    @Override
    public ApiRequest<String> getVCard(String guid) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        // Returns the vCard text. VCardMapper throws when the reply has none.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getVCard(guid)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getVcard(body), VCardMapper.INSTANCE);
    }

    @Override
    public ApiRequest<ServiceGroup> changePassword(String currentPassword, String newPassword) {
        Intrinsics.checkNotNullParameter(currentPassword, "currentPassword");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        // Unlike the other commands, this one has no authorize step: changePassword receives the
        // domain itself, and getUser follows it so that PasswordChangeMapper gets user info back.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .changePassword("", currentPassword, newPassword, domain)
                .getUser()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.requestUserInfo(body), PasswordChangeMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> editTerminal(String id, String title, boolean enabled, String deviceToken) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        // id, title and deviceToken are all required, and enabled is passed as given.
        // TerminalUpdateResultMapper reads the generic result.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .editTerminal(id, title, enabled, deviceToken)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.postCommand(body), TerminalUpdateResultMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> editDoNotDisturb(boolean status, String guid) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        // The builder's editCallForwarding takes guid before status, which is the reverse of this
        // method's parameter order.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .editCallForwarding(guid, status)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.editDoNotDisturb(body), DoNotDisturbResultMapper.INSTANCE);
    }

    @Override
    public ApiRequest<RtuTerminals> getUserTerminals() {
        // Lists the user's terminals as RtuTerminals through UserTerminalMapper.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .getUserTerminal()
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.getUserTerminals(body), UserTerminalMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> createCallForwardings(List<ForwardingRule> infoList) {
        Intrinsics.checkNotNullParameter(infoList, "infoList");
        // New rules are sent in one command, and CallForwardingCreateMapper reads a single flag
        // from the reply.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .createCallForwardings(infoList)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.createCallForwardingSettings(body), CallForwardingCreateMapper.INSTANCE);
    }

    @Override
    public ApiRequest<Boolean> editCallForwardings(List<ForwardingRule> infoList) {
        Intrinsics.checkNotNullParameter(infoList, "infoList");
        // Sends the edited rules in one command, and CallForwardingEditMapper reads the resulting
        // flag.
        RequestBody body = CommandXmlBuilder.Companion.create()
                .authorize("", "", domain)
                .editCallForwardings(infoList)
                .endCommands()
                .toRequestBody();
        return new ApiCall<>(api.editCallForwardingSettings(body), CallForwardingEditMapper.INSTANCE);
    }
}
