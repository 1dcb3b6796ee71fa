/*
 * Reads system info XML with the Simple XML Persister into the entity class, then maps it with
 * SystemInfoMapper into ServerConfig. The reply's only varying part is the IM server. The tests
 * cover a host and port, a wss listener without a port, and an IM server without a port.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.model.ServerConfig;
import app.network.ParserException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;
import ru.bralelix.rtuclient.core.api.entity.RtuSystemInfoApiEntity;

/** A system info reply read by the entity classes and mapped by the adapter that ApiCall is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemInfoReplyTest {

    private static String reply(String imServer) {
        // Two SIP listeners, one udp and one wss, so the mapper has to choose the wss one as the
        // proxy.
        return "<Root><command>"
                + "<ActiveSIPListenersInfo>udp:sip.test:5060</ActiveSIPListenersInfo>"
                + "<ActiveSIPListenersInfo>wss:proxy.test:7443</ActiveSIPListenersInfo>"
                + "<IMServer>" + imServer + "</IMServer>"
                + "<VersionInfo><component>Product</component><version>3.2.1-7</version></VersionInfo>"
                + "</command></Root>";
    }

    private static ServerConfig map(String xml) throws Exception {
        // The same two steps a reply goes through in ApiCall: XML into the entity, then the entity
        // into the model.
        RtuSystemInfoApiEntity entity = new Persister().read(RtuSystemInfoApiEntity.class, xml);
        return SystemInfoMapper.INSTANCE.invoke(entity);
    }

    @Test
    public void replyBecomesServerConfig() throws Exception {
        ServerConfig config = map(reply("im.test:5222"));
        // host:port is split at the colon: im.test:5222 gives server im.test and port 5222.
        assertEquals("im.test", config.getImServer().getServer());
        assertEquals(5222, config.getImServer().getPort());
        // Of the two listeners only the wss one becomes the proxy; the udp one does not show here.
        assertEquals("wss:proxy.test:7443", config.getWssProxy().toString());
    }

    @Test
    public void aWssListenerWithoutPortTakesTheSecureWebSocketPort() throws Exception {
        ServerConfig config = map(reply("im.test:5222").replace("wss:proxy.test:7443", "wss:proxy.test"));
        // With the port removed, wss:proxy.test maps to port 443.
        assertEquals(443, config.getWssProxy().getPort());
    }

    @Test
    public void imServerWithoutPortIsRefused() throws Exception {
        try {
            map(reply("im.test"));
            // fail throws an AssertionError, which the ParserException catch does not take, so a
            // mapping that succeeds fails the test.
            fail("an IM server without a port must not map");
        } catch (ParserException e) {
            // The exact string checks both the reason and that the raw value is kept as the
            // response.
            assertEquals("RtuApiParserException(reason=Cannot parse IM server, response=im.test)", e.toString());
        }
    }
}
