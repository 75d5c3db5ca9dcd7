/*
 * 替身(stand-in): BPM引擎webapi(.../jsaas/bpm/webapi/inst/)的替身, 不是真正的流程引擎。
 * 在本机回环地址上提供BpmApi调用的五个接口, 流程实例和任务只保存在内存中。
 * 每个流程都走同一个固定流程: 两个用户任务(处理人为发起人), 然后是结束节点。
 */
package com.daltaza.bpmclient.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.bpmclient.util.HttpUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BpmEngineStub {

    public static final String PATH = "/jsaas/bpm/webapi/inst/";

    /**
     * 固定流程的节点: nodeId, nodeName, nodeType
     */
    private static final String[][] NODES = {
            {"UserTask1", "填写申请", "userTask"},
            {"UserTask2", "领导审批", "userTask"},
            {"EndEvent1", "结束", "endEvent"}};

    private final HttpServer server;
    private final Map<String, JSONObject> insts = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> tasks = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> busData = new HashMap<String, String>();
    private long seq = 1000;

    public BpmEngineStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String action = exchange.getRequestURI().getPath().substring(PATH.length());
        JSONObject cmd = JSONObject.parseObject(form.get("cmd"));
        JSONObject result;
        if ("startProcess.do".equals(action)) {
            result = startProcess(cmd);
        } else if ("getTasksByInstId.do".equals(action)) {
            result = getTasksByInstId(form.get("instId"));
        } else if ("getTasksByUserAccount.do".equals(action)) {
            result = getTasksByUserAccount(cmd);
        } else if ("getTaskOutNodes.do".equals(action)) {
            result = getTaskOutNodes(form.get("taskId"));
        } else if ("doNext.do".equals(action)) {
            result = doNext(cmd);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = result.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject startProcess(JSONObject cmd) {
        String solId = cmd == null ? null : cmd.getString("solId");
        String userAccount = cmd == null ? null : cmd.getString("userAccount");
        if (isEmpty(solId) || isEmpty(userAccount)) {
            return fail("solId和userAccount不能为空");
        }
        JSONObject inst = new JSONObject();
        inst.put("instId", nextId());
        inst.put("actInstId", nextId());
        inst.put("subject", "流程[" + solId + "]由" + userAccount + "发起");
        inst.put("createBy", userAccount);
        inst.put("busKey", nextId());
        busData.put(inst.getString("busKey"), cmd.getString("jsonData"));
        insts.put(inst.getString("instId"), inst);
        createTask(inst, 0);
        JSONObject result = ok("启动流程成功");
        result.put("data", inst);
        return result;
    }

    private JSONObject getTasksByInstId(String instId) {
        if (!insts.containsKey(instId)) {
            return fail("流程实例不存在:" + instId);
        }
        JSONObject result = ok("获取任务列表成功");
        result.put("data", openTasks("instId", instId));
        return result;
    }

    private JSONObject getTasksByUserAccount(JSONObject cmd) {
        String userAccount = cmd.getString("userAccount");
        if (isEmpty(userAccount)) {
            return fail("userAccount不能为空");
        }
        List<JSONObject> list = openTasks("assignee", userAccount);
        int pageSize = cmd.getIntValue("pageSize");
        int from = Math.min(cmd.getIntValue("pageIndex") * pageSize, list.size());
        JSONObject result = ok("获取待办任务成功");
        result.put("total", list.size());
        result.put("data", list.subList(from, Math.min(from + pageSize, list.size())));
        return result;
    }

    private JSONObject getTaskOutNodes(String taskId) {
        JSONObject task = tasks.get(taskId);
        if (task == null) {
            return fail("任务不存在:" + taskId);
        }
        JSONArray nodes = new JSONArray();
        nodes.add(node(nodeIndex(task) + 1));
        JSONObject result = ok("获取后续节点成功");
        result.put("data", nodes);
        return result;
    }

    private JSONObject doNext(JSONObject cmd) {
        JSONObject task = tasks.get(cmd.getString("taskId"));
        if (task == null) {
            return fail("任务不存在:" + cmd.getString("taskId"));
        }
        if (task.containsKey("opinion")) {
            return fail("任务已完成:" + task.getString("id"));
        }
        task.put("opinion", cmd.getString("opinion"));
        int next = nodeIndex(task) + 1;
        // 下一个节点是结束节点时不再创建任务, 流程实例没有未完成的任务即已结束
        if ("userTask".equals(NODES[next][2])) {
            createTask(insts.get(task.getString("instId")), next);
        }
        return ok("审批成功");
    }

    /**
     * 字段field的值为value的未完成任务
     */
    private List<JSONObject> openTasks(String field, String value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject task : tasks.values()) {
            if (!task.containsKey("opinion") && task.getString(field).equals(value)) {
                list.add(task);
            }
        }
        return list;
    }

    private void createTask(JSONObject inst, int nodeIndex) {
        JSONObject task = new JSONObject();
        task.put("id", nextId());
        task.put("name", NODES[nodeIndex][1]);
        task.put("key", NODES[nodeIndex][0]);
        task.put("instId", inst.getString("instId"));
        task.put("assignee", inst.getString("createBy"));
        tasks.put(task.getString("id"), task);
    }

    private static int nodeIndex(JSONObject task) {
        int i = 0;
        while (!NODES[i][0].equals(task.getString("key"))) {
            i++;
        }
        return i;
    }

    private static JSONObject node(int index) {
        JSONObject node = new JSONObject();
        node.put("nodeId", NODES[index][0]);
        node.put("nodeName", NODES[index][1]);
        node.put("nodeType", NODES[index][2]);
        return node;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static JSONObject ok(String message) {
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("message", message);
        return result;
    }

    private static JSONObject fail(String message) {
        JSONObject result = ok(message);
        result.put("success", false);
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        StringWriter body = new StringWriter();
        HttpUtil.copy(in, body);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        BpmEngineStub stub = new BpmEngineStub(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        stub.start();
        System.out.println("BPM engine stand-in at http://localhost:" + stub.getPort() + PATH);
    }
}
