/*
 * HTTP helpers over Apache HttpClient. Each request builds a new client that uses a lazily
 * created, shared TLS context, sends one request and reads the body as text. It then closes the
 * stream, the response and the client. POST helpers wrap the status code and body in a JsonResult
 * instead of throwing on HTTP errors; the GET helper returns the body string. Body text is decoded
 * through the copy methods into a StringWriter using a 4096-char buffer.
 */
package com.daltaza.bpmclient.util;

import com.daltaza.bpmclient.model.JsonResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {
	/**
	 * Created on first use by createSSLClientDefault and then reused by every later client.
	 */
	private static SSLContext _sslContext;

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    // Constants ----------------------------------------------------------------------------------
    private static final int EOF = -1;


    /**
     * Passing null for all three init arguments selects the platform default key managers and
     * random source as well.
     */
    private static SSLContext createDefaultSSLContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = SSLContext.getInstance("TLS");

        // 使用平台默认的证书信任管理器
        sc.init(null, null, null);
        return sc;
    }

    /**
     * 返回可以访问SSL网址的HttpClient.
     *
     * @return
     */
    private static CloseableHttpClient createSSLClientDefault() {
        // If the TLS context cannot be created, the stack trace is printed and a default client is
        // returned, so callers always receive a client.
        try {
            if (_sslContext == null) {
                _sslContext = createDefaultSSLContext();
            }

            // 设置协议http和https对应的处理socket链接工厂的对象
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(_sslContext);
            return HttpClients.custom().setSSLSocketFactory(sslsf).build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return HttpClients.createDefault();
    }

    /**
     * Parameters become query parameters through setParameter, which overrides a same-named
     * parameter already in the URL. Null params are allowed. Returns null when the response has no
     * entity, otherwise the body decoded as UTF-8.
     */
    public static String getFromUrl(String url, Map<String, String> params) throws Exception {
        CloseableHttpClient httpClient = createSSLClientDefault();

        URIBuilder builder = new URIBuilder(url);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.setParameter(key, params.get(key));
            }
        }
        URI uri = builder.build();

        // 创建HttpGet或HttpPost对象，将要请求的URI作为参数传入
        HttpGet httpGet = new HttpGet(uri);

        CloseableHttpResponse response = httpClient.execute(httpGet);
        InputStream instream = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                return null;
            }

            instream = entity.getContent();
            StringWriter writer = new StringWriter();
            copy(instream, writer);
            return writer.toString();
        } finally {
            if (instream != null) {
                instream.close();
            }

            response.close();
            httpClient.close();
        }
    }


    /**
     * params must not be null, since its keys are iterated without a check. Each entry becomes a
     * UTF-8 form field, in the map's own iteration order.
     */
    public static JsonResult postFromUrl(String url, Map<String, String> params) throws Exception {
        List<BasicNameValuePair> postDatas = new ArrayList<BasicNameValuePair>();

        for (String key : params.keySet()) {
            String value = params.get(key);
            postDatas.add(new BasicNameValuePair(key, value));
        }

        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(postDatas, "utf-8");

        return post(url, urlEncodedFormEntity);
    }
    public static JsonResult post(String url, HttpEntity httpEntity) throws IOException {
        return post(url, httpEntity, null);
    }

    /**
     * success=true only means a response was received and read, whatever its status, so callers
     * must check getCode. An exception while reading the body becomes success=false with a stack
     * trace. An exception from execute itself propagates as IOException.
     */
    public static JsonResult post(String url, HttpEntity httpEntity, Map<String, String> requestHeaders) throws IOException {
        CloseableHttpClient httpClient = createSSLClientDefault();

        // 创建HttpGet或HttpPost对象，将要请求的URI作为参数传入
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(httpEntity);

        // 如果有要求每次都提交的请求头,那么可以传入
        if (requestHeaders != null && requestHeaders.size() > 0) {
            Set<Entry<String, String>> entrySet = requestHeaders.entrySet();
            for (Entry<String, String> entry : entrySet) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        CloseableHttpResponse response = httpClient.execute(httpPost);
        InputStream instream = null;
        try {
            // Stays an empty string when the response has no entity, so msg is never null on the
            // success path.
            String responseBody = "";

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                instream = entity.getContent();
                StringWriter writer = new StringWriter();
                copy(instream, writer, "UTF-8");
                responseBody = writer.toString();
            }

            JsonResult result = new JsonResult();
            result.setCode(response.getStatusLine().getStatusCode());
            result.setSuccess(true);
            result.setMsg(responseBody);
            return result;
        } catch (Exception e) {
            // The stack trace text is used as the message, so callers such as BpmApi pass it back
            // to their own callers.
            return new JsonResult(false, getExceptionMessage(e));
        } finally {
            if (instream != null) {
                instream.close();
            }

            response.close();
            httpClient.close();
        }
    }

    /**
     * Returns the full printed stack trace, including causes, not just getMessage().
     */
    public static String getExceptionMessage(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * With only a charset given, StringEntity marks the body as text/plain. No JSON content type
     * is set here unless a caller uses the three-argument post with headers.
     */
    public static JsonResult postJson(String url, String json) throws Exception {
        StringEntity postEntity = new StringEntity(json, "utf-8");
        return post(url, postEntity);
    }

    /**
     * Always decodes the stream as UTF-8; the three-argument overload takes the charset
     * explicitly.
     */
    public static void copy(InputStream input, Writer output) throws IOException {
        InputStreamReader in = new InputStreamReader(input, "utf-8");
        copy(in, output);
    }

    public static void copy(InputStream input, Writer output, String charset) throws IOException {
        InputStreamReader in = new InputStreamReader(input, charset);
        copy(in, output);
    }

    /**
     * Returns -1 when more than Integer.MAX_VALUE chars were copied, because the long count cannot
     * fit an int.
     */
    private static int copy(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    private static long copyLarge(Reader input, Writer output) throws IOException {
        return copyLarge(input, output, new char[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Reads until read returns -1, writing exactly the n chars filled each time. For example, a
     * 10,000-char body needs at least three reads, since each read returns at most 4096 chars.
     */
    private static long copyLarge(Reader input, Writer output, char[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    }
