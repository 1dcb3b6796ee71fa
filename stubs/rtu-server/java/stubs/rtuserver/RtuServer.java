// Stand-in for the telephony server, written from the app's client code (api/RtuApiClient,
// api/CommandXmlBuilder, api/ApiCall and the Simple-XML classes in core/api/entity).
// HTTPS POST /mobile_request/get2.aspx?authorize | ?userToken | ?user, XML in, <Root> XML out.
package stubs.rtuserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import stubs.rtuserver.Store.Contact;
import stubs.rtuserver.Store.Group;
import stubs.rtuserver.Store.Rule;
import stubs.rtuserver.Store.Terminal;
import stubs.rtuserver.Store.User;

public final class RtuServer {
    public static final String PATH = "/mobile_request/get2.aspx";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpsServer http;
    private final ExecutorService pool;
    private final Store store;
    /** HTTP status sent with the "401 Unauthorized" error for a missing/unknown access token. */
    public volatile int unauthorizedHttpStatus = 200;

    private RtuServer(HttpsServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Seed: -Drtu.seed, else stubs/rtu-server/seed.xml, else ./seed.xml (relative to the working dir). */
    public static RtuServer start(int port, File keystore, String password) throws Exception {
        String p = System.getProperty("rtu.seed");
        File seed = p != null ? new File(p) : new File("stubs/rtu-server/seed.xml");
        if (!seed.isFile()) seed = new File("seed.xml");
        return start(port, keystore, password, seed);
    }

    public static RtuServer start(int port, File keystore, String password, File seed) throws Exception {
        Store store = Store.load(seed);
        KeyStore ks = KeyStore.getInstance(keystore, password.toCharArray()); // JKS or PKCS12, detected
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        RtuServer server = new RtuServer(http, pool, store);
        http.createContext(PATH, server::handle);
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state (lock on it while reading from another thread). */
    public Store store() { return store; }

    public Store.User user(String login) {
        synchronized (store) { return store.user(login); }
    }

    /** args: [port=8447] [keystore=-Drtu.keystore] [password=-Drtu.keystorePassword] [seed=-Drtu.seed] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8447;
        String ks = args.length > 1 ? args[1] : System.getProperty("rtu.keystore", "server.p12");
        String pw = args.length > 2 ? args[2] : System.getProperty("rtu.keystorePassword", "changeit");
        RtuServer s = args.length > 3 ? start(port, new File(ks), pw, new File(args[3])) : start(port, new File(ks), pw);
        System.out.println("stand-in telephony server on https://127.0.0.1:" + s.port() + PATH);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) {
        try (ex) {
            byte[] in = ex.getRequestBody().readAllBytes();
            int status = 200;
            String reply;
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                reply = "";
            } else {
                String key = ex.getRequestURI().getRawQuery() == null ? "user" : ex.getRequestURI().getRawQuery();
                Element doc;
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in)).getDocumentElement();
                } catch (Exception e) {
                    doc = null;
                }
                synchronized (store) {
                    if (doc == null) reply = error(400, "Malformed request XML");
                    else {
                        Reply r = process(key, ex.getRequestHeaders().getFirst("Authorization"),
                                ex.getRequestHeaders().getFirst("Authorize"), doc);
                        reply = r.body;
                        status = r.status;
                    }
                }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private record Reply(int status, String body) {}

    private static final class Fail extends Exception {
        final int code;
        Fail(int code, String reason) { super(reason); this.code = code; }
    }

    private Reply process(String key, String authorization, String authorizeHeader, Element doc) {
        try {
            Element auth = child(doc, "authorize");
            String login = text(auth, "login"), password = text(auth, "password");
            if (key.startsWith("authorize")) return ok(issueToken(login, password, text(auth, "domain")));
            if (key.startsWith("userToken")) return ok(refresh(authorizeHeader));
            User u = identify(authorization, authorizeHeader, login, password);
            if (u == null) return new Reply(unauthorizedHttpStatus, error(401, "Unauthorized"));
            String newPassword = text(auth, "new_password");
            if (newPassword != null) changePassword(u, password, newPassword);
            StringBuilder out = new StringBuilder();
            for (Element c : Store.children(doc, "command")) {
                out.append("<command>");
                command(u, c.getAttribute("name"), c.getAttribute("table"), c, out);
                out.append("</command>");
            }
            return ok(out.toString());
        } catch (Fail f) {
            return new Reply(200, error(f.code, f.getMessage()));
        }
    }

    private static Reply ok(String commands) { return new Reply(200, "<Root>" + commands + "</Root>"); }

    private static String error(int code, String reason) {
        return "<Root><Errors><error code=\"" + code + "\" reason=\"" + esc(reason) + "\"/></Errors></Root>";
    }

    // ---------------------------------------------------------------- auth

    private String issueToken(String login, String password, String domain) throws Fail {
        User u = login == null ? null : store.user(login);
        if (u == null || !u.password.equals(password)) throw new Fail(401, "Wrong login or password");
        if (!store.domain.isEmpty() && domain != null && !domain.isEmpty() && !store.domain.equals(domain))
            throw new Fail(401, "Unknown domain");
        return tokens(u.login);
    }

    private String refresh(String refreshToken) throws Fail {
        String login = refreshToken == null ? null : store.refreshTokens.remove(refreshToken.strip());
        if (login == null) throw new Fail(401, "Invalid refresh token");
        store.accessTokens.remove(store.pairs.remove(refreshToken.strip()));
        return tokens(login);
    }

    private String tokens(String login) {
        String access = randomHex(), refresh = randomHex();
        store.accessTokens.put(access, login);
        store.refreshTokens.put(refresh, login);
        store.pairs.put(refresh, access);
        return "<command><access_token>" + access + "</access_token><refresh_token>" + refresh + "</refresh_token></command>";
    }

    /** Access token from "Authorization: [Bearer ]T" or "Authorize: T"; else non-empty body credentials. */
    private User identify(String authorization, String authorize, String login, String password) {
        for (String h : new String[]{authorization, authorize}) {
            if (h == null) continue;
            String t = h.strip();
            if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).strip();
            String l = store.accessTokens.get(t);
            if (l != null) return store.user(l);
        }
        if (login != null && !login.isEmpty()) {
            User u = store.user(login);
            if (u != null && u.password.equals(password)) return u;
        }
        return null;
    }

    /** 500 = password already in use, 501 = too easy (under 6 chars), 403 = wrong current password. */
    private static void changePassword(User u, String current, String newPassword) throws Fail {
        if (!u.password.equals(current)) throw new Fail(403, "Wrong current password");
        if (newPassword.equals(current)) throw new Fail(500, "Password is already in use");
        if (newPassword.length() < 6) throw new Fail(501, "Password is too easy");
        u.password = newPassword;
    }

    // ---------------------------------------------------------------- commands

    private void command(User u, String name, String table, Element c, StringBuilder out) throws Fail {
        switch (name + "/" + table) {
            case "Get/User" -> getUser(u, out);
            case "Get/SystemInfo" -> getSystemInfo(out);
            case "Get/UserTerminal" -> getTerminals(u, out);
            case "Create/UserTerminal" -> createTerminal(u, c, out);
            case "Edit/UserTerminal" -> {
                Terminal t = u.terminal(text(c, "terminal_id"));
                if (t != null) {
                    t.description = nz(text(c, "terminal_description"), t.description);
                    applyToken(t, c);
                }
                result(out, t != null);
            }
            case "Delete/UserTerminal" -> {
                Terminal t = u.terminal(text(c, "terminal_id"));
                if (t == null) out.append("<code>2</code><reason>Terminal not found</reason>");
                else u.terminals.remove(t);
                result(out, t != null);
            }
            case "Get/AdditionalForwarding" -> getForwardings(u, out);
            case "Create/AdditionalForwarding" -> createForwardings(u, c, out);
            case "Edit/AdditionalForwarding" -> out.append("<item>").append(tag("result", editForwardings(u, c))).append("</item>");
            case "Delete/AdditionalForwarding" -> {
                boolean all = true;
                for (Element item : Store.children(c, "item")) all &= u.forwardings.remove(u.rule(text(item, "guid")));
                out.append("<item>").append(tag("result", all)).append("</item>");
            }
            case "Get/ContactList" -> getContacts(u, c, out);
            case "Get/VCard" -> {
                Contact k = u.contacts.get(text(c, "guid"));
                if (k == null) throw new Fail(404, "Contact not found");
                if (k.vcard != null) out.append(tag("vcard", k.vcard));
            }
            case "Create/Contact" -> createContact(u, c, out);
            case "Edit/Contact" -> {
                Contact k = u.contacts.get(text(c, "guid"));
                if (k != null) {
                    k.name = nz(text(c, "name"), k.name);
                    k.number = nz(text(c, "number"), k.number);
                    k.email = nz(text(c, "email"), k.email);
                    k.vcard = nz(text(c, "vcard"), k.vcard);
                    k.changeTime = store.tick();
                }
                result(out, k != null);
            }
            case "Delete/Contact" -> {
                Contact k = u.contacts.get(text(c, "guid"));
                String group = text(c, "group_guid");
                boolean okDel = k != null && (group == null || k.groups.remove(group));
                if (okDel && (group == null || k.groups.isEmpty())) u.contacts.remove(k.guid);
                else if (okDel) k.changeTime = store.tick();
                result(out, okDel);
            }
            case "Get/MissedCall" -> {
                for (Store.Missed m : u.missedCalls)
                    out.append("<MissedCall>").append(tag("call_id", m.callId)).append(tag("date", m.date))
                            .append(tag("guid", m.guid)).append(tag("number", m.number)).append("</MissedCall>");
            }
            case "Delete/MissedCall" -> {
                boolean all = true;
                String first = null;
                for (Element item : Store.children(c, "item")) {
                    String g = text(item, "guid");
                    if (first == null) first = g;
                    all &= u.missedCalls.removeIf(m -> m.guid.equals(g));
                    u.confirmedMissedCalls.add(g);
                }
                out.append("<item>").append(tag("result", all));
                if (first != null) out.append(tag("guid", first));
                out.append("</item>");
            }
            case "Get/VoiceMailMessageList" -> {
                for (Store.VoiceMail v : u.voicemails)
                    out.append("<VoiceMail>").append(tag("date", v.date)).append(tag("folder", v.folder)).append(tag("guid", v.guid))
                            .append(tag("sender", v.sender)).append(tag("duration", v.duration)).append("</VoiceMail>");
            }
            case "Get/IMLogin" -> out.append(tag("im_login", imLogin(text(c, "number"))));
            default -> throw new Fail(400, "Unknown command " + name + "/" + table);
        }
    }

    private static void getUser(User u, StringBuilder out) {
        out.append("<User>").append(tag("id", u.id)).append(tag("p_served_user", u.imLogin.isEmpty() ? u.number : u.imLogin)).append("<services>");
        for (Map.Entry<String, String> s : u.services.entrySet()) {
            out.append("<service>");
            if (!s.getValue().isEmpty()) out.append(tag("number", s.getValue()));
            out.append(tag("command", s.getKey())).append("</service>");
        }
        out.append("</services></User>");
    }

    private void getSystemInfo(StringBuilder out) {
        out.append(tag("IMServer", store.imServer));
        if (store.awakeServer != null) out.append(tag("AwakeServerAddress", store.awakeServer));
        if (store.selectorServer != null) out.append(tag("SelectorServer", store.selectorServer));
        out.append("<VersionInfo>").append(tag("component", "Product")).append(tag("version", store.version)).append("</VersionInfo>");
        for (String l : Store.list(store.sipListeners)) out.append(tag("ActiveSIPListenersInfo", l));
    }

    private static void getTerminals(User u, StringBuilder out) {
        out.append("<terminals>").append(tag("available_terminals_count", Math.max(0, u.maxTerminals - u.terminals.size())));
        for (Terminal t : u.terminals) {
            out.append("<terminal>").append(tag("rtu_client_type", t.type)).append(tag("terminal_id", t.id))
                    .append(tag("terminal_kind", t.kind));
            if (!t.token.isEmpty()) out.append(tag("device_token", t.token));
            out.append(tag("login", t.login)).append(tag("password", t.password))
                    .append(tag("terminal_description", t.description.isEmpty() ? "Terminal " + t.id : t.description))
                    .append("<codecs><audio>");
            for (String a : t.audio) out.append(tag("codec", a));
            out.append("</audio><video>");
            for (String v : t.video) out.append(tag("codec", v));
            out.append("</video></codecs></terminal>");
        }
        out.append("</terminals>");
    }

    private void createTerminal(User u, Element c, StringBuilder out) {
        if (u.terminals.size() >= u.maxTerminals) {
            // login/password/terminal_id are required by the entity even on failure, and must not be empty
            out.append("<login>-</login><password>-</password><terminal_id>0</terminal_id>")
                    .append("<code>1</code><reason>No free terminal slots</reason><result>false</result>");
            return;
        }
        Terminal t = new Terminal();
        t.id = String.valueOf(store.nextTerminalId++);
        t.login = u.login + "_" + t.id;
        t.password = randomHex().substring(0, 12);
        t.type = nz(text(c, "rtu_client_type"), "Android");
        t.description = nz(text(c, "terminal_description"), "");
        t.audio = new ArrayList<>(List.of("opus", "PCMA", "PCMU"));
        t.video = new ArrayList<>(List.of("VP8", "H264"));
        applyToken(t, c);
        u.terminals.add(t);
        out.append(tag("login", t.login)).append(tag("password", t.password)).append(tag("terminal_id", t.id))
                .append("<result>true</result>");
    }

    private static void applyToken(Terminal t, Element c) {
        String token = text(c, "device_token");
        if (token != null) {
            t.token = token;
            t.receivingCalls = Boolean.parseBoolean(text(c, "enabled_receiving_call"));
        }
    }

    /** Forward rules, then one DoNotDisturb entry (is_default=1 only when the user has the DND service). */
    private static void getForwardings(User u, StringBuilder out) {
        String box = nz(u.services.get("VoiceMailBoxAccess"), "voicemail");
        for (Rule r : u.forwardings)
            forwarding(out, r.guid, r.service, r.state, r.enabled, r.source,
                    r.forward.isEmpty() ? ("VoiceMailForwarding".equals(r.service) ? box : "-") : r.forward,
                    r.priority, r.timeout, r.isDefault);
        forwarding(out, u.dndGuid, "DoNotDisturb", "Unconditional", u.dnd, ".*", "-", 999999, null, u.has("DoNotDisturb"));
    }

    private static void forwarding(StringBuilder out, String guid, String service, String state, boolean enabled, String source,
                                   String forward, int priority, Integer timeout, boolean isDefault) {
        out.append("<AdditionalForwarding>").append(tag("guid", guid)).append(tag("service", service)).append(tag("state", state))
                .append(tag("enabled", enabled)).append(tag("source", source.isEmpty() ? ".*" : source))
                .append(tag("forward", forward)).append(tag("priority", priority));
        if (timeout != null) out.append(tag("timeout", timeout));
        out.append(tag("is_default", isDefault ? 1 : 0)).append("</AdditionalForwarding>");
    }

    private static final List<String> STATES = List.of("Unconditional", "Busy", "NoAnswer", "Unreachable");

    private static void createForwardings(User u, Element c, StringBuilder out) {
        boolean all = true;
        String first = null;
        for (Element item : Store.children(c, "item")) {
            Rule r = new Rule();
            r.guid = Store.newGuid();
            r.service = nz(text(item, "service"), "Forward");
            if (!readRule(r, item)) { all = false; continue; }
            u.forwardings.add(r);
            if (first == null) first = r.guid;
        }
        out.append("<item>");
        if (first != null) out.append(tag("guid", first));
        out.append(tag("result", all)).append("</item>");
    }

    /** Full edits carry <state>; the DND toggle carries only guid, priority 999999 and enabled. */
    private static boolean editForwardings(User u, Element c) {
        boolean all = true;
        for (Element item : Store.children(c, "item")) {
            String guid = text(item, "guid");
            boolean enabled = Boolean.parseBoolean(text(item, "enabled"));
            if (u.dndGuid.equals(guid)) {
                if (u.has("DoNotDisturb")) u.dnd = enabled;
                else all = false;
                continue;
            }
            Rule r = u.rule(guid);
            if (r == null) all = false;
            else if (text(item, "state") == null) r.enabled = enabled;
            else all &= readRule(r, item);
        }
        return all;
    }

    private static boolean readRule(Rule r, Element item) {
        String state = text(item, "state");
        if (!STATES.contains(state)) return false;
        r.state = state;
        r.priority = Integer.parseInt(nz(text(item, "priority"), "0").strip());
        r.source = nz(text(item, "source"), ".*");
        r.forward = nz(text(item, "forward"), "");
        String timeout = text(item, "timeout");
        r.timeout = timeout == null ? null : Integer.valueOf(timeout.strip());
        r.enabled = Boolean.parseBoolean(text(item, "enabled"));
        Element schedule = child(item, "schedule");
        r.schedule = schedule == null ? "" : schedule.getTextContent();
        return true;
    }

    /** Delta by rc_change_time > last_time; last_time 0 also lists empty groups. */
    private void getContacts(User u, Element c, StringBuilder out) {
        long last = Long.parseLong(nz(text(c, "last_time"), "0").strip());
        for (Group g : u.groups.values()) {
            StringBuilder contacts = new StringBuilder();
            for (Contact k : u.contacts.values())
                if (k.groups.contains(g.guid) && k.changeTime > last)
                    contacts.append("<contact guid=\"").append(esc(k.guid)).append("\" name=\"").append(esc(k.name))
                            .append("\" number=\"").append(esc(k.number)).append("\" email=\"").append(esc(k.email))
                            .append("\" rc_change_time=\"").append(k.changeTime).append("\"/>");
            if (last > 0 && contacts.length() == 0) continue;
            out.append("<group guid=\"").append(esc(g.guid)).append("\" name=\"").append(esc(g.name))
                    .append("\" type=\"").append(esc(g.type)).append("\">").append(contacts).append("</group>");
        }
        out.append(tag("last_time", Math.max(store.clock(), last)));
    }

    /** With <guid>: add an existing contact to group_guid. Without: a new contact (group optional). */
    private void createContact(User u, Element c, StringBuilder out) {
        String group = text(c, "group_guid"), guid = text(c, "guid");
        if (guid != null) {
            Contact k = u.contacts.get(guid);
            boolean okAdd = k != null && group != null && u.groups.containsKey(group);
            if (okAdd && k.groups.add(group)) k.changeTime = store.tick();
            result(out, okAdd);
            return;
        }
        if (group == null && !u.groups.isEmpty()) group = u.groups.keySet().iterator().next();
        if (group == null || !u.groups.containsKey(group) || text(c, "name") == null || text(c, "number") == null) {
            result(out, false);
            return;
        }
        Contact k = new Contact();
        k.guid = Store.newGuid();
        k.name = text(c, "name");
        k.number = text(c, "number");
        k.email = nz(text(c, "email"), "");
        k.vcard = text(c, "vcard");
        k.changeTime = store.tick();
        k.groups.add(group);
        u.contacts.put(k.guid, k);
        out.append(tag("guid", k.guid));
        result(out, true);
    }

    /** "\n" when there is none: an empty element would parse as null and break the client's mapper. */
    private String imLogin(String number) {
        String n = digits(number);
        for (User o : store.users.values())
            if (!n.isEmpty() && n.equals(digits(o.number)) && o.has("InstantMessaging") && !o.imLogin.isEmpty()) return o.imLogin;
        return "\n";
    }

    // ---------------------------------------------------------------- XML helpers

    private static void result(StringBuilder out, boolean ok) { out.append(tag("result", ok)); }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static Element child(Element parent, String name) {
        if (parent == null) return null;
        List<Element> l = Store.children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Element text with the builder's CR/LF padding trimmed; null when the element is absent. */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().strip();
    }

    private static String nz(String v, String fallback) { return v == null || v.isEmpty() ? fallback : v; }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
