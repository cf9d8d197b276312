package co.evrato.mercury.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    private HttpServer server;
    private String base;
    private Object result;
    private Thread callbackThread;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", exchange -> {
            byte[] body = ("{\"lvis\":{\"projects\":[{\"name\":\"Show\",\"uuid\":\"u-1\",\"host\":\"lvis.example\"},"
                    + "{\"name\":\"Test\",\"uuid\":\"u-2\",\"host\":\"127.0.0.1\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void load(String url) throws InterruptedException {
        ConfigLoader.loadConfig(url, new ConfigLoader.Callback() {
            @Override
            public void onConfigLoaded(Config config) {
                callbackThread = Thread.currentThread();
                result = config;
            }

            @Override
            public void onFailedToLoadConfig(String reason) {
                callbackThread = Thread.currentThread();
                result = reason;
            }
        });
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void loadsTheProjectsOnTheMainThread() throws Exception {
        load(base + "/config.json");
        Config.LViS.Project second = ((Config) result).lvis.projects.get(1);
        assertEquals(2, ((Config) result).lvis.projects.size());
        assertEquals("Test", second.name);
        assertEquals("u-2", second.uuid);
        assertEquals("127.0.0.1", second.host);
    }

    @Test
    public void aMissingConfigIsReportedAsAFailure() throws Exception {
        load(base + "/missing.json");
        assertTrue(result instanceof String);
    }
}
