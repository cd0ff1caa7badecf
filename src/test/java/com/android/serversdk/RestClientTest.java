package com.android.serversdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calls go to the first base URL that answers, and back to url[0] once a later probe finds it answering. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Test
    public void answeredProbeBringsCallsBackToTheFirstUrl() throws Exception {
        List<String> served = new ArrayList<>();
        boolean[] firstUp = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String base = exchange.getRequestURI().getPath().substring(0, 2);
            served.add(base);
            byte[] body = ("/a".equals(base) && !firstUp[0] ? "down" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            RestClient client = new RestClient("", null, new String[] {host + "/a", host + "/b"});

            client.Get("conf", null, null); // url[0] gives no JSON: calls move on
            client.Get("conf", null, null);
            firstUp[0] = true;
            ReflectionHelpers.setField(client, "lastRetryTime", 0L); // the retry interval has passed
            client.Get("conf", null, null); // the probe of url[0] is answered
            client.Get("conf", null, null);

            assertEquals(Arrays.asList("/a", "/b", "/a", "/a"), served);
        } finally {
            server.stop(0);
        }
    }
}
