/*
 * Checks HttpUtil's GET and JSON POST against a loopback HttpServer whose handler echoes the
 * method, the raw query and the request body, separated by spaces. The handler reads the body
 * through HttpUtil.copy as well. A third test uses a raw socket to check that both calls close
 * their connections.
 */
package com.daltaza.bpmclient.util;

import com.daltaza.bpmclient.model.JsonResult;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
        // A GET sends no body, so the echo ends in a space, and URI.getQuery hands back the
        // decoded query, so 张三 returns as written.
        assertEquals("GET xm=张三 ", HttpUtil.getFromUrl(url, params));
    }

    @Test
    public void postJsonSendsTheBody() throws Exception {
        JsonResult result = HttpUtil.postJson(url, "{\"xm\":\"张三\"}");
        assertEquals(200, result.getCode());
        // A POST here has no query, so getQuery gives null and the echo begins with POST null; msg
        // holds the response text.
        assertEquals("POST null {\"xm\":\"张三\"}", result.getMsg());
    }

    @Test
    public void getAndPostCloseTheirConnections() throws Exception {
        // A raw ServerSocket, unlike HttpServer, lets the handler see the moment the client closes
        // the connection.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String rawUrl = "http://localhost:" + listener.getLocalPort() + "/raw";
        // 应答一次, 然后等客户端关闭连接; 连接留在客户端时读超时
        Callable<Void> replyThenAwaitClose = () -> {
            Socket socket = listener.accept();
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            // Reading a single byte is enough to know a request arrived; the reply goes out
            // without parsing it.
            in.read();
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("UTF-8"));
            while (in.read() != -1) {
            }
            socket.close();
            return null;
        };
        // One thread runs both accepts in turn, so the POST's accept only starts after the GET
        // exchange has finished.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Void> get = executor.submit(replyThenAwaitClose);
            assertEquals("ok", HttpUtil.getFromUrl(rawUrl, null));
            // get() rethrows the handler's read timeout wrapped in an ExecutionException, so a
            // connection the client left open fails the test here.
            get.get();
            Future<Void> post = executor.submit(replyThenAwaitClose);
            assertEquals("ok", HttpUtil.postJson(rawUrl, "{}").getMsg());
            post.get();
        } finally {
            // Closing the listener also unblocks an accept still waiting when an assertion failed
            // earlier.
            executor.shutdownNow();
            listener.close();
        }
    }
}
