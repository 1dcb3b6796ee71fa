// Stand-in for the telephony server, written from the app's client code (api/, core/api/entity).
// In-memory state of the stand-in, seeded from seed.xml beside it.
package stubs.rtuserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** All server state. Public fields so tests can look; the server locks on the Store. */
public final class Store {
    public String domain = "", imServer = "", awakeServer, selectorServer, version = "", sipListeners = "";
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> accessTokens = new LinkedHashMap<>();  // token -> login
    public final Map<String, String> refreshTokens = new LinkedHashMap<>(); // token -> login
    public final Map<String, String> pairs = new LinkedHashMap<>();         // refresh -> access
    public int nextTerminalId = 1000;
    private long clock;

    public static final class User {
        public String login, password, id, number, imLogin, dndGuid;
        public boolean dnd;
        public int maxTerminals;
        public final Map<String, String> services = new LinkedHashMap<>(); // name -> number ("" = none)
        public final List<Terminal> terminals = new ArrayList<>();
        public final List<Rule> forwardings = new ArrayList<>();
        public final Map<String, Group> groups = new LinkedHashMap<>();
        public final Map<String, Contact> contacts = new LinkedHashMap<>();
        public final List<Missed> missedCalls = new ArrayList<>();
        public final Set<String> confirmedMissedCalls = new LinkedHashSet<>();
        public final List<VoiceMail> voicemails = new ArrayList<>();

        public boolean has(String service) { return services.containsKey(service); }
        public Terminal terminal(String id) {
            for (Terminal t : terminals) if (t.id.equals(id)) return t;
            return null;
        }
        public Rule rule(String guid) {
            for (Rule r : forwardings) if (r.guid.equals(guid)) return r;
            return null;
        }
    }

    public static final class Terminal {
        public String id, login, password, kind = "RTUClient", type = "Android", token = "", description = "";
        public boolean receivingCalls = true;
        public List<String> audio = new ArrayList<>(), video = new ArrayList<>();
    }

    public static final class Rule {
        public String guid, service = "Forward", state = "Unconditional", source = ".*", forward = "";
        public boolean enabled, isDefault;
        public int priority;
        public Integer timeout;
        public String schedule = ""; // last <schedule> sent by the client, kept as raw text
    }

    public static final class Group {
        public String guid, name, type;
    }

    public static final class Contact {
        public String guid, name, number, email = "", vcard; // vcard as on the wire (base64)
        public long changeTime;
        public final Set<String> groups = new LinkedHashSet<>();
    }

    public static final class Missed {
        public String guid, callId, number, date;
    }

    public static final class VoiceMail {
        public String guid, folder, sender, date;
        public int duration;
    }

    public User user(String login) { return users.get(login); }

    /** A strictly increasing millisecond stamp for contact changes. */
    public long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    public long clock() { return clock; }

    public static String newGuid() { return UUID.randomUUID().toString(); }

    public static Store load(File seed) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
        Store s = new Store();
        s.domain = root.getAttribute("domain");
        s.imServer = root.getAttribute("imServer");
        s.awakeServer = opt(root, "awakeServer");
        s.selectorServer = opt(root, "selectorServer");
        s.version = root.getAttribute("version");
        s.sipListeners = root.getAttribute("sipListeners");
        for (Element ue : children(root, "user")) {
            User u = new User();
            u.login = ue.getAttribute("login");
            u.password = ue.getAttribute("password");
            u.id = ue.getAttribute("id");
            u.number = ue.getAttribute("number");
            u.imLogin = ue.getAttribute("imLogin");
            u.dndGuid = ue.hasAttribute("dndGuid") ? ue.getAttribute("dndGuid") : newGuid();
            u.dnd = Boolean.parseBoolean(ue.getAttribute("dnd"));
            u.maxTerminals = Integer.parseInt(ue.getAttribute("maxTerminals"));
            for (Element e : children(ue, "service")) u.services.put(e.getAttribute("name"), e.getAttribute("number"));
            for (Element e : children(ue, "terminal")) {
                Terminal t = new Terminal();
                t.id = e.getAttribute("id");
                t.login = e.getAttribute("login");
                t.password = e.getAttribute("password");
                t.kind = e.getAttribute("kind");
                t.type = e.getAttribute("type");
                t.token = e.getAttribute("token");
                t.description = e.getAttribute("description");
                t.audio = list(e.getAttribute("audio"));
                t.video = list(e.getAttribute("video"));
                u.terminals.add(t);
                s.nextTerminalId = Math.max(s.nextTerminalId, Integer.parseInt(t.id) + 1);
            }
            for (Element e : children(ue, "forwarding")) {
                Rule r = new Rule();
                r.guid = e.getAttribute("guid");
                r.service = e.getAttribute("service");
                r.state = e.getAttribute("state");
                r.enabled = Boolean.parseBoolean(e.getAttribute("enabled"));
                r.source = e.getAttribute("source");
                r.forward = e.getAttribute("forward");
                r.priority = Integer.parseInt(e.getAttribute("priority"));
                r.timeout = e.hasAttribute("timeout") ? Integer.valueOf(e.getAttribute("timeout")) : null;
                r.isDefault = "1".equals(e.getAttribute("default"));
                u.forwardings.add(r);
            }
            for (Element e : children(ue, "group")) {
                Group g = new Group();
                g.guid = e.getAttribute("guid");
                g.name = e.getAttribute("name");
                g.type = e.getAttribute("type");
                u.groups.put(g.guid, g);
            }
            for (Element e : children(ue, "contact")) {
                Contact c = new Contact();
                c.guid = e.getAttribute("guid");
                c.name = e.getAttribute("name");
                c.number = e.getAttribute("number");
                c.email = e.getAttribute("email");
                c.changeTime = Long.parseLong(e.getAttribute("changed"));
                c.groups.addAll(list(e.getAttribute("groups")));
                StringBuilder vc = new StringBuilder();
                for (String line : e.getTextContent().split("\n")) if (!line.isBlank()) vc.append(line.strip()).append("\r\n");
                c.vcard = vc.length() == 0 ? null : Base64.getEncoder().encodeToString(vc.toString().getBytes(StandardCharsets.UTF_8));
                u.contacts.put(c.guid, c);
                s.clock = Math.max(s.clock, c.changeTime);
            }
            for (Element e : children(ue, "missed")) {
                Missed m = new Missed();
                m.guid = e.getAttribute("guid");
                m.callId = e.getAttribute("callId");
                m.number = e.getAttribute("number");
                m.date = e.getAttribute("date");
                u.missedCalls.add(m);
            }
            for (Element e : children(ue, "voicemail")) {
                VoiceMail v = new VoiceMail();
                v.guid = e.getAttribute("guid");
                v.folder = e.getAttribute("folder");
                v.sender = e.getAttribute("sender");
                v.date = e.getAttribute("date");
                v.duration = Integer.parseInt(e.getAttribute("duration"));
                u.voicemails.add(v);
            }
            s.users.put(u.login, u);
        }
        return s;
    }

    private static String opt(Element e, String name) { return e.hasAttribute(name) ? e.getAttribute(name) : null; }

    static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        for (String p : csv.split(",")) if (!p.isBlank()) out.add(p.strip());
        return out;
    }

    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) out.add((Element) n);
        return out;
    }
}
