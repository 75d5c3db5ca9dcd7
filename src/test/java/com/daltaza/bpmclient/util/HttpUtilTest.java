package com.daltaza.bpmclient.util;

import com.daltaza.bpmclient.model.JsonResult;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * HttpUtil against a loopback server that answers with the request's method, query and body.
 */
public class HttpUtilTest {

    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void startEcho() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            StringWriter body = new StringWriter();
            HttpUtil.copy(exchange.getRequestBody(), body);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body)
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/echo";
    }

    @AfterClass
    public static void stopEcho() {
        server.stop(0);
    }

    @Test
    public void getFromUrlSendsTheParameters() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("xm", "张三");
        assertEquals("GET xm=张三 ", HttpUtil.getFromUrl(url, params));
    }

    @Test
    public void postJsonSendsTheBody() throws Exception {
        JsonResult result = HttpUtil.postJson(url, "{\"xm\":\"张三\"}");
        assertEquals(200, result.getCode());
        assertEquals("POST null {\"xm\":\"张三\"}", result.getMsg());
    }
}
