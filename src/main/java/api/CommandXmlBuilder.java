/*
 * Builds the XML text of a command request in one shared StringBuilder, then wraps it as an OkHttp
 * request body. Callers get a builder from Companion.create(), which has already written the XML
 * declaration and the opening commands element. They then chain any number of command methods,
 * each of which appends a command or authorize element and returns the same builder. Finally they
 * call endCommands() and then toRequestBody(). Nothing enforces this order, so skipping
 * endCommands() leaves the root element unclosed. Free-text arguments pass through escapeXml
 * before they are written, while booleans, numbers and fixed tokens are appended as they are.
 */
package api;

import java.util.List;

import app.imageloader.Logger2;
import app.mapper.CallForwardingListMapper;
import app.model.ForwardingRule;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import kotlin.jvm.internal.Intrinsics;

public final class CommandXmlBuilder {
    public static final Companion Companion = new Companion(null);
    /**
     * Single buffer that every method appends to. It is never cleared, so one instance yields one
     * document, and toRequestBody() can be called more than once to get the same accumulated text.
     */
    private final StringBuilder xml = new StringBuilder();

    public static final class Companion {
        /**
         * Delegates to the private constructor; the marker argument is not used.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns a fresh builder that has already passed through startDocument(), so the caller's
         * next call should be a command method, not startDocument() again.
         */
        public final CommandXmlBuilder create() {
            return new CommandXmlBuilder().startDocument();
        }
    }

    // Replaces XML special characters with entities; null stays null.
    private final String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Works one character at a time, so the input "a<b & 'c'" becomes "a&lt;b &amp;
        // &apos;c&apos;". Text that already contains an entity is escaped again: "&amp;" becomes
        // "&amp;amp;".
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"') {
                builder.append("&quot;");
            } else if (ch == '\'') {
                builder.append("&apos;");
            } else if (ch == '<') {
                builder.append("&lt;");
            } else if (ch == '>') {
                builder.append("&gt;");
            } else if (ch == '&') {
                builder.append("&amp;");
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * Writes the login, password and domain elements in that fixed order, escaping each value.
     * Both callers reject null arguments first, so escapeXml never returns null here.
     */
    private final void appendCredentials(StringBuilder builder, String login, String password, String domain) {
        String styleLogin = escapeXml(login);
        String stylePassword = escapeXml(password);
        String styleDomain = escapeXml(domain);
        builder.append("<login>");
        builder.append(styleLogin);
        builder.append("</login>\r\n");
        builder.append("<password>");
        builder.append(stylePassword);
        builder.append("</password>\r\n");
        builder.append("<domain>");
        builder.append(styleDomain);
        builder.append("</domain>\r\n");
    }

    /**
     * Writes the declaration and the opening root tag. create() already calls this, so calling it
     * again on a created builder writes a second declaration into the same text.
     */
    public final CommandXmlBuilder startDocument() {
        this.xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
        this.xml.append("<commands>\r\n");
        return this;
    }

    /**
     * Appends a Create command for UserTerminal. The title and the fixed client type are always
     * written. device_token and enabled_receiving_call are written only when deviceToken is
     * non-empty, so with deviceToken "" the isCheckIn flag has no effect on the output.
     */
    public final CommandXmlBuilder createTerminal(String title, boolean isCheckIn, String deviceToken) {
        String receivingCall;
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        String styleTitle = escapeXml(title);
        this.xml.append("<command name=\"Create\" table=\"UserTerminal\">\r\n");
        this.xml.append("<terminal_description>");
        this.xml.append(styleTitle);
        this.xml.append("</terminal_description>\r\n");
        this.xml.append("<rtu_client_type>Android</rtu_client_type>\r\n");
        if (deviceToken.length() > 0) {
            this.xml.append("<device_token>");
            this.xml.append(escapeXml(deviceToken));
            this.xml.append("</device_token>\r\n");
            this.xml.append("<enabled_receiving_call>");
            StringBuilder stringBuilder = this.xml;
            // Maps isCheckIn to the literal text "true" or "false" for the element body.
            if (isCheckIn) {
                receivingCall = "true";
            } else {
                receivingCall = "false";
            }
            stringBuilder.append(receivingCall);
            this.xml.append("</enabled_receiving_call>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder deleteTerminal(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.xml.append("<command name=\"Delete\" table=\"UserTerminal\">\r\n");
        this.xml.append("<terminal_id>");
        this.xml.append(escapeXml(id));
        this.xml.append("</terminal_id>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Same layout as createTerminal, but it leads with terminal_id and does not write
     * rtu_client_type. An empty deviceToken again drops both the token and the receiving-call
     * flag.
     */
    public final CommandXmlBuilder editTerminal(String id, String title, boolean isCheckIn, String deviceToken) {
        String receivingCall;
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        String styleTitle = escapeXml(title);
        this.xml.append("<command name=\"Edit\" table=\"UserTerminal\">\r\n");
        this.xml.append("<terminal_id>");
        this.xml.append(escapeXml(id));
        this.xml.append("</terminal_id>\r\n");
        this.xml.append("<terminal_description>");
        this.xml.append(styleTitle);
        this.xml.append("</terminal_description>\r\n");
        if (deviceToken.length() > 0) {
            this.xml.append("<device_token>");
            this.xml.append(escapeXml(deviceToken));
            this.xml.append("</device_token>\r\n");
            this.xml.append("<enabled_receiving_call>");
            StringBuilder stringBuilder = this.xml;
            if (isCheckIn) {
                receivingCall = "true";
            } else {
                receivingCall = "false";
            }
            stringBuilder.append(receivingCall);
            this.xml.append("</enabled_receiving_call>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Request commands like this one carry no child elements, only the name and table attributes.
     */
    public final CommandXmlBuilder getUserTerminal() {
        this.xml.append("<command name=\"Get\" table=\"UserTerminal\">\r\n</command>\r\n");
        return this;
    }

    /**
     * Writes an authorize block rather than a command element. It holds the three credential
     * elements followed by new_password, and all four values are escaped.
     */
    public final CommandXmlBuilder changePassword(String userName, String password, String newPassword, String domain) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        Intrinsics.checkNotNullParameter(domain, "domain");
        String styleNewPassword = escapeXml(newPassword);
        this.xml.append("<authorize>\r\n");
        appendCredentials(this.xml, userName, password, domain);
        this.xml.append("<new_password>");
        this.xml.append(styleNewPassword);
        this.xml.append("</new_password>\r\n");
        this.xml.append("</authorize>\r\n");
        return this;
    }

    /**
     * Same credential block as changePassword, without new_password. No line break is written
     * after the closing tag.
     */
    public final CommandXmlBuilder authorize(String userName, String password, String domain) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.xml.append("<authorize>\r\n");
        appendCredentials(this.xml, userName, password, domain);
        this.xml.append("</authorize>");
        return this;
    }

    public final CommandXmlBuilder endCommands() {
        this.xml.append("</commands>");
        return this;
    }

    /**
     * Snapshots the current buffer into a body whose media type names the UTF-8 charset, and
     * OkHttp encodes the string using that charset. The buffer is left intact.
     */
    public final RequestBody toRequestBody() {
        RequestBody.Companion r = RequestBody.Companion;
        String stringBuilder = this.xml.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuilder, "toString(...)");
        return r.create(stringBuilder, MediaType.Companion.get("application/xml; charset=utf-8"));
    }

    public final CommandXmlBuilder getUser() {
        this.xml.append("<command name=\"Get\" table=\"User\">\r\n</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder getSystemInfo() {
        this.xml.append("<command name=\"Get\" table=\"SystemInfo\">\r\n</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder getVoiceMailMessages() {
        this.xml.append("<command name=\"Get\" table=\"VoiceMailMessageList\">\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Edits a single forwarding entry by guid. The priority is the fixed literal 999999.
     * StringBuilder.append(boolean) writes isEnabled as "true" or "false".
     */
    public final CommandXmlBuilder editCallForwarding(String guid, boolean isEnabled) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        this.xml.append("<command name=\"Edit\" table=\"AdditionalForwarding\">\r\n");
        this.xml.append("<item>");
        this.xml.append("<guid>");
        this.xml.append(escapeXml(guid));
        this.xml.append("</guid>\r\n");
        this.xml.append("<priority>");
        this.xml.append("999999");
        this.xml.append("</priority>\r\n");
        this.xml.append("<enabled>");
        this.xml.append(isEnabled);
        this.xml.append("</enabled>\r\n");
        this.xml.append("</item>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Appends one Create command for AdditionalForwarding with one item per rule, in list order.
     * An empty list still produces the command with no items.
     */
    public final CommandXmlBuilder createCallForwardings(List<ForwardingRule> infoList) {
        Intrinsics.checkNotNullParameter(infoList, "infoList");
        this.xml.append("<command name=\"Create\" table=\"AdditionalForwarding\">\r\n");
        for (Object item : infoList) {
            ForwardingRule f = (ForwardingRule) item;
            this.xml.append("<item>");
            this.xml.append("<service>");
            // VOICE_MAIL_CALL_FORWARDING rules are sent with service VoiceMailForwarding. Every
            // other forward type is sent as Forward.
            if (f.getForwardType() == ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING) {
                this.xml.append("VoiceMailForwarding");
            } else {
                this.xml.append("Forward");
            }
            this.xml.append("</service>\r\n");
            this.xml.append("<source>");
            // The number pattern is turned into text with String.valueOf before escaping.
            this.xml.append(escapeXml(String.valueOf(f.getNumberPattern())));
            this.xml.append("</source>\r\n");
            this.xml.append("<priority>");
            // The rule's slot becomes the priority value.
            this.xml.append(f.getSlot());
            this.xml.append("</priority>\r\n");
            // The forward target is written only when the description is non-empty and the rule is
            // not voice-mail forwarding. A voice-mail rule with description "123" therefore sends
            // no forward element.
            if (f.getDescription().length() > 0 && f.getForwardType() != ForwardingRule.ForwardType.VOICE_MAIL_CALL_FORWARDING) {
                this.xml.append("<forward>");
                this.xml.append(escapeXml(f.getDescription()));
                this.xml.append("</forward>\r\n");
            }
            this.xml.append("<state>");
            StringBuilder stringBuilder = this.xml;
            // The condition enum is turned into the server's state text by
            // CallForwardingListMapper.
            CallForwardingListMapper.Companion mapper = CallForwardingListMapper.Companion;
            ForwardingRule.ForwardCondition condition = f.getCondition();
            Intrinsics.checkNotNullExpressionValue(condition, "getCondition(...)");
            stringBuilder.append(mapper.toServiceName(condition));
            this.xml.append("</state>\r\n");
            // timeout is sent only for the UNANSWERED condition, and it carries the ring count.
            if (f.getCondition() == ForwardingRule.ForwardCondition.UNANSWERED) {
                this.xml.append("<timeout>");
                this.xml.append(f.getRingCount());
                this.xml.append("</timeout>\r\n");
            }
            // The enabled element is filled from isAlwaysForward(), while days_enabled further
            // down is filled from isEnabled().
            this.xml.append("<enabled>");
            this.xml.append(f.isAlwaysForward());
            this.xml.append("</enabled>\r\n");
            // The schedule block always lists all seven weekdays. Each day is written as "true"
            // when getDays() contains it and "false" otherwise, so a rule with only MONDAY and
            // FRIDAY gives true, false, false, false, true, false, false.
            this.xml.append("<schedule>");
            this.xml.append("<time_enabled>");
            this.xml.append(f.isTimeRestricted());
            this.xml.append("</time_enabled>\r\n");
            this.xml.append("<time_from>");
            this.xml.append(f.getStartTime());
            this.xml.append("</time_from>\r\n");
            this.xml.append("<time_to>");
            this.xml.append(f.getEndTime());
            this.xml.append("</time_to>\r\n");
            this.xml.append("<days_enabled>");
            this.xml.append(f.isEnabled());
            this.xml.append("</days_enabled>\r\n");
            this.xml.append("<monday>");
            if (f.getDays().contains(ForwardingRule.Weekday.MONDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</monday>\r\n");
            this.xml.append("<tuesday>");
            if (f.getDays().contains(ForwardingRule.Weekday.TUESDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</tuesday>\r\n");
            this.xml.append("<wednesday>");
            if (f.getDays().contains(ForwardingRule.Weekday.WEDNESDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</wednesday>\r\n");
            this.xml.append("<thursday>");
            if (f.getDays().contains(ForwardingRule.Weekday.THURSDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</thursday>\r\n");
            this.xml.append("<friday>");
            if (f.getDays().contains(ForwardingRule.Weekday.FRIDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</friday>\r\n");
            this.xml.append("<saturday>");
            if (f.getDays().contains(ForwardingRule.Weekday.SATURDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</saturday>\r\n");
            this.xml.append("<sunday>");
            if (f.getDays().contains(ForwardingRule.Weekday.SUNDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</sunday>\r\n");
            this.xml.append("</schedule>\r\n");
            this.xml.append("</item>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Delete sends only each rule's guid, one item per rule. An empty list yields an empty Delete
     * command.
     */
    public final CommandXmlBuilder deleteCallForwardings(List<ForwardingRule> infoList) {
        Intrinsics.checkNotNullParameter(infoList, "infoList");
        this.xml.append("<command name=\"Delete\" table=\"AdditionalForwarding\">\r\n");
        for (Object item : infoList) {
            ForwardingRule f = (ForwardingRule) item;
            this.xml.append("<item>");
            this.xml.append("<guid>");
            this.xml.append(escapeXml(String.valueOf(f.getGuid())));
            this.xml.append("</guid>\r\n");
            this.xml.append("</item>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Differs from createCallForwardings in four ways: each item starts with guid, priority comes
     * before source, no service element is written, and forward is written whenever the
     * description is non-empty, whatever the forward type.
     */
    public final CommandXmlBuilder editCallForwardings(List<ForwardingRule> infoList) {
        Intrinsics.checkNotNullParameter(infoList, "infoList");
        this.xml.append("<command name=\"Edit\" table=\"AdditionalForwarding\">\r\n");
        for (Object item : infoList) {
            ForwardingRule f = (ForwardingRule) item;
            this.xml.append("<item>");
            this.xml.append("<guid>");
            this.xml.append(escapeXml(String.valueOf(f.getGuid())));
            this.xml.append("</guid>\r\n");
            this.xml.append("<priority>");
            this.xml.append(f.getSlot());
            this.xml.append("</priority>\r\n");
            this.xml.append("<source>");
            this.xml.append(escapeXml(String.valueOf(f.getNumberPattern())));
            this.xml.append("</source>\r\n");
            if (f.getDescription().length() > 0) {
                this.xml.append("<forward>");
                this.xml.append(escapeXml(f.getDescription()));
                this.xml.append("</forward>\r\n");
            }
            this.xml.append("<state>");
            StringBuilder stringBuilder = this.xml;
            CallForwardingListMapper.Companion mapper = CallForwardingListMapper.Companion;
            ForwardingRule.ForwardCondition condition = f.getCondition();
            Intrinsics.checkNotNullExpressionValue(condition, "getCondition(...)");
            stringBuilder.append(mapper.toServiceName(condition));
            this.xml.append("</state>\r\n");
            // As in create, timeout appears only for UNANSWERED rules.
            if (f.getCondition() == ForwardingRule.ForwardCondition.UNANSWERED) {
                this.xml.append("<timeout>");
                this.xml.append(f.getRingCount());
                this.xml.append("</timeout>\r\n");
            }
            this.xml.append("<enabled>");
            this.xml.append(f.isAlwaysForward());
            this.xml.append("</enabled>\r\n");
            this.xml.append("<schedule>");
            this.xml.append("<time_enabled>");
            this.xml.append(f.isTimeRestricted());
            this.xml.append("</time_enabled>\r\n");
            this.xml.append("<time_from>");
            this.xml.append(f.getStartTime());
            this.xml.append("</time_from>\r\n");
            this.xml.append("<time_to>");
            this.xml.append(f.getEndTime());
            this.xml.append("</time_to>\r\n");
            this.xml.append("<days_enabled>");
            // Logs each rule's pattern, description and isEnabled value under the "dbg" tag while
            // the XML is being built.
            Logger2.log("dbg", "setDaysEnabled: (" + f.getNumberPattern() + " -> " + f.getDescription() + ") " + f.isEnabled());
            this.xml.append(f.isEnabled());
            this.xml.append("</days_enabled>\r\n");
            this.xml.append("<monday>");
            if (f.getDays().contains(ForwardingRule.Weekday.MONDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</monday>\r\n");
            this.xml.append("<tuesday>");
            if (f.getDays().contains(ForwardingRule.Weekday.TUESDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</tuesday>\r\n");
            this.xml.append("<wednesday>");
            if (f.getDays().contains(ForwardingRule.Weekday.WEDNESDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</wednesday>\r\n");
            this.xml.append("<thursday>");
            if (f.getDays().contains(ForwardingRule.Weekday.THURSDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</thursday>\r\n");
            this.xml.append("<friday>");
            if (f.getDays().contains(ForwardingRule.Weekday.FRIDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</friday>\r\n");
            this.xml.append("<saturday>");
            if (f.getDays().contains(ForwardingRule.Weekday.SATURDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</saturday>\r\n");
            this.xml.append("<sunday>");
            if (f.getDays().contains(ForwardingRule.Weekday.SUNDAY)) {
                this.xml.append("true");
            } else {
                this.xml.append("false");
            }
            this.xml.append("</sunday>\r\n");
            this.xml.append("</schedule>\r\n");
            this.xml.append("</item>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder getCallForwardings() {
        this.xml.append("<command name=\"Get\" table=\"AdditionalForwarding\">\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Asks for the contact list with version 2.0. lastUpdate is written in decimal on the line
     * after the opening last_time tag, because the opening tag ends with a line break.
     */
    public final CommandXmlBuilder getContactList(long lastUpdate) {
        this.xml.append("<command name=\"Get\" table=\"ContactList\" version=\"2.0\">\r\n");
        this.xml.append("<last_time>\r\n");
        this.xml.append(lastUpdate);
        this.xml.append("</last_time>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder getVCard(String guid) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        this.xml.append("<command name=\"Get\" table=\"VCard\">\r\n");
        this.xml.append("<guid>");
        this.xml.append(escapeXml(guid));
        this.xml.append("</guid>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * name and number are required and always written. guid, when non-null, becomes group_guid.
     * phone2, when non-null, is escaped and written inside an email element. vcard, when non-null,
     * is escaped into a vcard element.
     */
    public final CommandXmlBuilder addContact(String guid, String name, String number, String phone2, String vcard) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(number, "number");
        String styleName = escapeXml(name);
        String stylePhone = escapeXml(number);
        String styleEmail = escapeXml(phone2);
        this.xml.append("<command name=\"Create\" table=\"Contact\">\r\n");
        if (guid != null) {
            this.xml.append("<group_guid>");
            this.xml.append(escapeXml(guid));
            this.xml.append("</group_guid>\r\n");
        }
        this.xml.append("<name>");
        this.xml.append(styleName);
        this.xml.append("</name>\r\n");
        this.xml.append("<number>");
        this.xml.append(stylePhone);
        this.xml.append("</number>\r\n");
        if (styleEmail != null) {
            this.xml.append("<email>");
            this.xml.append(styleEmail);
            this.xml.append("</email>\r\n");
        }
        if (vcard != null) {
            this.xml.append("<vcard>");
            this.xml.append(escapeXml(vcard));
            this.xml.append("</vcard>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * A Create command on the Contact table that carries only a group guid and a contact guid,
     * with no name or number.
     */
    public final CommandXmlBuilder createContact(String contactGuid, String groupGuid) {
        Intrinsics.checkNotNullParameter(contactGuid, "contactGuid");
        Intrinsics.checkNotNullParameter(groupGuid, "groupGuid");
        this.xml.append("<command name=\"Create\" table=\"Contact\">\r\n");
        this.xml.append("<group_guid>");
        this.xml.append(escapeXml(groupGuid));
        this.xml.append("</group_guid>\r\n");
        this.xml.append("<guid>");
        this.xml.append(escapeXml(contactGuid));
        this.xml.append("</guid>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Only guid is required. Each other field is written only when non-null, so passing null
     * leaves that element out of the command. An empty string is non-null and is written as an
     * empty element.
     */
    public final CommandXmlBuilder editContact(String guid, String contactName, String number, String email, String vcard) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        String escapedName = escapeXml(contactName);
        String escapedNumber = escapeXml(number);
        String escapedEmail = escapeXml(email);
        this.xml.append("<command name=\"Edit\" table=\"Contact\">\r\n");
        this.xml.append("<guid>");
        this.xml.append(escapeXml(guid));
        this.xml.append("</guid>\r\n");
        if (escapedName != null) {
            this.xml.append("<name>");
            this.xml.append(escapedName);
            this.xml.append("</name>\r\n");
        }
        if (escapedNumber != null) {
            this.xml.append("<number>");
            this.xml.append(escapedNumber);
            this.xml.append("</number>\r\n");
        }
        if (escapedEmail != null) {
            this.xml.append("<email>");
            this.xml.append(escapedEmail);
            this.xml.append("</email>\r\n");
        }
        if (vcard != null) {
            this.xml.append("<vcard>");
            this.xml.append(escapeXml(vcard));
            this.xml.append("</vcard>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * group_guid is optional and is written only when non-null. The contact guid is always sent.
     */
    public final CommandXmlBuilder deleteContact(String groupGuid, String contactGuid) {
        Intrinsics.checkNotNullParameter(contactGuid, "contactGuid");
        this.xml.append("<command name=\"Delete\" table=\"Contact\">\r\n");
        if (groupGuid != null) {
            this.xml.append("<group_guid>");
            this.xml.append(escapeXml(groupGuid));
            this.xml.append("</group_guid>\r\n");
        }
        this.xml.append("<guid>");
        this.xml.append(escapeXml(contactGuid));
        this.xml.append("</guid>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder getMissedCalls() {
        this.xml.append("<command name=\"Get\" table=\"MissedCall\">\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    public final CommandXmlBuilder getImLogin(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        this.xml.append("<command name=\"Get\" table=\"IMLogin\">\r\n");
        this.xml.append("<number>");
        this.xml.append(escapeXml(number));
        this.xml.append("</number>\r\n");
        this.xml.append("</command>\r\n");
        return this;
    }

    /**
     * Writes one item per guid, in list order. A null entry passes through escapeXml unchanged,
     * and StringBuilder.append then writes the text "null".
     */
    public final CommandXmlBuilder deleteMissedCalls(List<String> guids) {
        Intrinsics.checkNotNullParameter(guids, "guids");
        this.xml.append("<command name=\"Delete\" table=\"MissedCall\">\r\n");
        for (Object item : guids) {
            String guid = (String) item;
            this.xml.append("<item>");
            this.xml.append("<guid>");
            this.xml.append(escapeXml(guid));
            this.xml.append("</guid>\r\n");
            this.xml.append("</item>\r\n");
        }
        this.xml.append("</command>\r\n");
        return this;
    }
}
