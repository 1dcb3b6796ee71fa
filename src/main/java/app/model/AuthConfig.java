/*
 * Loads authentication settings from an XML raw resource into one static AuthNode, which the rest
 * of the app reads through getAuthNode. load has to run first: it reads the resource into a
 * string, parses it with the platform DOM parser and stores the result. Until then, and after a
 * failed first load, getAuthNode returns null. Read and parse failures are logged and swallowed.
 */
package app.model;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.callforward.CallForwardIntResIds;
import app.imageloader.Logger2;

public abstract class AuthConfig {
    /**
     * Written only by parseAuthNodes; stays null until a config containing an AuthNode element has
     * been parsed.
     */
    private static AuthNode authNode;

    private static Document parseDocument(InputStream inputStream)
            throws IOException, ParserConfigurationException, SAXException {
        Document parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        return parse;
    }

    // Метод для получения authNode
    public static AuthNode getAuthNode() {
        return authNode;
    }

    public static void load(Context context) {
        String rawConfig = readRawConfig(context);
        Logger2.debug("AuthConfig: raw config: " + rawConfig);
        if (rawConfig == null) {
            return;
        }

        Document document;
        try {
            // A parse error logs and returns, which leaves any earlier authNode in place.
            document = parseDocument(new ByteArrayInputStream(rawConfig.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger2.error("AuthConfig: can't parse auth_config.xml", e);
            return;
        }

        parseAuthNodes(document);
    }

    private static void parseAuthNodes(Document document) {
        // getElementsByTagName matches all descendants. Each match replaces authNode, so with
        // several AuthNode elements the last one in document order is kept, and with none the
        // previous value stays.
        NodeList authNodes = document.getDocumentElement().getElementsByTagName("AuthNode");
        int length = authNodes.getLength();
        for (int i = 0; i < length; i++) {
            Element element = (Element) authNodes.item(i);
            // getAttribute returns "" for an absent attribute, so the check below treats a missing
            // ManualInputDomain as enabled.
            String isManualDomainSupported = element.getAttribute("ManualInputDomain");

            NodeList rtuServers = element.getElementsByTagName("RTUServer");
            // Takes the text of the first RTUServer descendant, or "" when there is none.
            String server = (rtuServers == null || rtuServers.item(0) == null) ? "" : rtuServers.item(0).getTextContent();
            // The domain is always empty; nothing in the config feeds it.
            String domain = "";

            // Ручной ввод домена включён, если атрибут отсутствует или имеет любое значение, кроме 0
            boolean isManualDomainEnabled = !isManualDomainSupported.equals("0");

            authNode = new AuthNode(server, domain, isManualDomainEnabled);
        }
    }

    private static String readRawConfig(Context context) {
        InputStream inputStream = context.getResources().openRawResource(CallForwardIntResIds.intResId);
        String config;
        try {
            int size = inputStream.available();

            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            config = new String(buffer, Charset.defaultCharset());
        } catch (IOException e) {
            Logger2.error("AuthConfig: can't read auth_config.xml", e);
            return null;
        }
        return config;
    }
}
