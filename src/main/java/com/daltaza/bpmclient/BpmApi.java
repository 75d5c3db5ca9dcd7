/*
 * Static client for a process engine's web API. Every public call appends an endpoint name to the
 * shared baseUrl, so setBaseUrl must run first. Each call then posts form fields through
 * HttpUtil.postFromUrl and checks the result in two stages. First comes transport, meaning the
 * success flag and HTTP 200. Then comes the "success" field of the JSON body. Only after both pass
 * is the body's "data" mapped into model objects for the caller.
 */
package com.daltaza.bpmclient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.bpmclient.model.ActivitiNode;
import com.daltaza.bpmclient.model.ApproveModel;
import com.daltaza.bpmclient.model.BpmInst;
import com.daltaza.bpmclient.model.BpmTask;
import com.daltaza.bpmclient.model.JsonPageResult;
import com.daltaza.bpmclient.model.JsonResult;
import com.daltaza.bpmclient.model.PageParamsModel;
import com.daltaza.bpmclient.model.StartModel;
import com.daltaza.bpmclient.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用流程的引擎
 */
public class BpmApi {

    /**
     * Shared by all calls and threads. Each URL is this prefix plus an endpoint name, so the
     * prefix must end with a separator, e.g. ".../inst/" + "startProcess.do".
     */
    private static String baseUrl="";

    public static void setBaseUrl(String url){
        baseUrl=url;
    }


    /**
     * 调用流程的方法
     * @param startModel
     * @return
     * @throws Exception
     */
    public static JsonResult startProcess(StartModel startModel) throws Exception{

        String url = baseUrl + "startProcess.do";

        Map<String, String> params = new HashMap<String,String>();

        // The whole request is one form field "cmd" holding the model's toString() text, so the
        // wire format is whatever StartModel produces.
        params.put("cmd", startModel.toString());

        JsonResult jsonResult = HttpUtil.postFromUrl(url, params);

        // Transport failures come back unchanged. An exception inside HttpUtil gives success=false
        // with a stack trace as msg. A non-200 status gives the raw body as msg.
        if (!jsonResult.isSuccess() || jsonResult.getCode() != 200) {
            return jsonResult;
        }
        // After a 200 response, msg holds the raw response body, which is parsed here as a JSON
        // object.
        JSONObject json = JSONObject.parseObject(jsonResult.getMsg());
        // This is a business-level failure reported by the server; its "message" text is forwarded
        // as the result message.
        if(!json.getBoolean("success")){
            return new JsonResult(false,json.getString("message"));
        }
        JsonResult resultModel=new JsonResult(true,"启动流程成功");

        // On success, data carries a BpmInst built from the body's "data" object, and msg is a
        // fixed text rather than the server's message.
        resultModel.setData(getBpmInst(json));

        return resultModel;
    }

    /**
     * 流程审批
     * @param approveModel
     * @return
     * @throws Exception
     */
    public static JsonResult doNext(ApproveModel approveModel) throws Exception{

        String url = baseUrl + "doNext.do";

        Map<String, String> params = new HashMap<String,String>();
        params.put("cmd", approveModel.toString());


        JsonResult jsonResult = HttpUtil.postFromUrl(url, params);

        if (!jsonResult.isSuccess() || jsonResult.getCode() != 200) {
            return jsonResult;
        }
        JSONObject json = JSONObject.parseObject(jsonResult.getMsg());

        // Approval returns no data, only the server's own success flag and message.
        return new JsonResult(json.getBoolean("success"),json.getString("message"));
    }


    /**
     * Copies five string fields from the nested "data" object. A key missing from the JSON yields
     * null from getString, which replaces the empty-string default in BpmInst.
     */
    private static BpmInst getBpmInst(JSONObject json){
        JSONObject jsonObject=json.getJSONObject("data");
        BpmInst bpmInst = new BpmInst();
        bpmInst.setInstId(jsonObject.getString("instId"));
        bpmInst.setActInstId(jsonObject.getString("actInstId"));
        bpmInst.setSubject(jsonObject.getString("subject"));
        bpmInst.setCreateBy(jsonObject.getString("createBy"));
        bpmInst.setBusKey(jsonObject.getString("busKey"));
        return bpmInst;
    }


    /**
     * 获取任务列表
     * @param instId
     * @return
     * @throws Exception
     */
    public static JsonResult getTasksByInstId(String instId) throws Exception {
        String url = baseUrl + "getTasksByInstId.do";

        Map<String, String> params = new HashMap<String,String>();
        // Unlike start and approve, the instance id is sent as a plain form field rather than
        // inside "cmd".
        params.put("instId", instId);


        JsonResult jsonResult = HttpUtil.postFromUrl(url, params);

        if (!jsonResult.isSuccess() || jsonResult.getCode() != 200) {
            return jsonResult;
        }

        JSONObject json = JSONObject.parseObject(jsonResult.getMsg());
        if(!json.getBoolean("success")){
            return new JsonResult(false,json.getString("message"));
        }
        JsonResult resultModel=new JsonResult(true,"获取任务列表成功!");
        // Data is a List<BpmTask> converted from the body's "data" array.
        resultModel.setData(getBpmList(json));

        return resultModel;
    }


    /**
     * 转换成任务列表
     * @param json
     * @return
     */
    private static List<BpmTask> getBpmList(JSONObject json){
        // Shared by both task-list calls. toJavaList maps each array element to a BpmTask by
        // matching property names.
        JSONArray jsonArray=json.getJSONArray("data");
        return jsonArray.toJavaList(BpmTask.class);
    }



    /**
     * 获取用户的代办任务
     * @param pageParams
     * @return
     * @throws Exception
     */
    public static JsonPageResult<BpmTask> getTasksByUserAccount(PageParamsModel pageParams) throws Exception{
        // Paging parameters travel as the toString() text of the model in the "cmd" field.
        String data=pageParams.toString();

        String url = baseUrl + "getTasksByUserAccount.do";

        Map<String, String> params = new HashMap<String,String>();
        params.put("cmd", data);


        JsonResult jsonResult = HttpUtil.postFromUrl(url, params);

        // This call returns a JsonPageResult instead of a JsonResult. Failures are therefore
        // copied into its success and message fields rather than returned directly.
        JsonPageResult<BpmTask> pageResult=new JsonPageResult<BpmTask>();


        if (!jsonResult.isSuccess() || jsonResult.getCode() != 200) {
            pageResult.setSuccess(false);
            // On transport failure the message is either the raw non-200 body or an exception
            // stack trace.
            pageResult.setMessage(jsonResult.getMsg());
            return pageResult;
        }
        JSONObject json = JSONObject.parseObject(jsonResult.getMsg());
        if(!json.getBoolean("success")){
            pageResult.setSuccess(false);
            pageResult.setMessage(json.getString("message"));
            return pageResult;
        }

        // getIntValue yields 0 when "total" is absent, so a response without it reports a total of
        // 0 rather than failing.
        int total=json.getIntValue("total");
        String message=json.getString("message");

        pageResult.setSuccess(true);
        pageResult.setMessage(message);
        pageResult.setTotal(total);

        // Total and data are read independently from the same response body.
        pageResult.setData(getBpmList(json));

        return pageResult;
    }


    /**
     * 获取任务的后续节点
     * @param taskId
     * @return
     * @throws Exception
     */
    public static JsonResult getTaskOutNodes(String taskId) throws Exception{
        String url = baseUrl + "getTaskOutNodes.do";

        Map<String, String> params = new HashMap<String,String>();
        // The task id is sent as a plain form field.
        params.put("taskId", taskId);


        JsonResult jsonResult = HttpUtil.postFromUrl(url, params);

        if (!jsonResult.isSuccess() || jsonResult.getCode() != 200) {
            return jsonResult;
        }

        JSONObject json = JSONObject.parseObject(jsonResult.getMsg());
        if(!json.getBoolean("success")){
            return new JsonResult(false,json.getString("message"));
        }

        // Reuses the transport-level result (success=true, code 200), so msg here is the full raw
        // JSON body, not a fixed text. The "data" array is turned back into text and parsed into
        // ActivitiNode objects.
        jsonResult.setData(JSONArray.parseArray(json.getString("data"), ActivitiNode.class));
        return jsonResult;
    }


    /**
     * Second example that starts a process with a tender-style form. The endpoint prefix can be
     * overridden with the system property "bpm.baseUrl". The start result is discarded.
     */
    public static void main(String[] args) throws Exception {

        String zbzt = "示例集团";
        String zbgs = "werwerwe";
        String zbnr = "<p style='margin-left:28px;'><span style='font-family:wingdings'><img src='/bpm/js/ueditor2/themes/default/images/spacer.gif' alt='*' style='background:url(/bpm/js/ueditor2/themes/default/images/word.gif) no-repeat center center;border:1px solid #ddd' width='11' height='11' /></span><span style='font-family:宋体'>满减方案</span></p>" +
                "<p style='text-indent:0;margin-left:28px;'><span style='font-family:宋体'>设置满减金额；</span></p>" +
                "<p style='text-indent:0;margin-left:28px;'><span style='font-family:宋体'>逻辑：根据销售金额，判断可减金额。先根据最高销售金额匹配满减，循环，直到不满足条件；</span></p>" +
                "<p style='text-indent:0;margin-left:28px;'>Eg<span style='font-family:宋体'>：消费满</span>2000<span style='font-family:宋体'>减</span>100<span style='font-family:宋体'>，满</span>3000<span style='font-family:宋体'>减</span>200<span style='font-family:宋体'>；那么消费</span>5500<span style='font-family:宋体'>时，首先满足</span>3000<span style='font-family:宋体'>，减</span>200<span style='font-family:宋体'>；剩下</span>2500<span style='font-family:宋体'>，不满</span>3000<span style='font-family:宋体'>条件但满足</span>2000<span style='font-family:宋体'>，刚减</span>100<span style='font-family:宋体'>；剩下</span>500<span style='font-family:宋体'>不满足任何金额，退出。那么单笔消费满</span>5500<span style='font-family:宋体'>时，可以减</span>300<span style='font-family:宋体'>；</span></p>" +
                "<p><br /></p>";
        String kbsj = "2017-10-20 10:27:16";
        String jbsj = "2017-10-20 10:27:16";
        String yjfl_name = "工程类";
        String yjfl = "10000005703682";
        String ejfl_name = "特种工程类";
        String ejfl = "10000005703724";
        String sjfl_name = "工程三级";
        String sjfl = "10000005815492";
        String zblxr = "李明";
        String zbfs = "公开招标";
        String lxdh = "10000005703682";
        String dzyx = "user@mail.example";

        JSONObject data = new JSONObject();

        data.put("zbzt", zbzt);
        data.put("zbgs", zbgs);
        data.put("zbnr", zbnr);
        data.put("kbsj", kbsj);
        data.put("jbsj", jbsj);
        data.put("yjfl", yjfl);
        data.put("yjfl_name", yjfl_name);
        data.put("ejfl", ejfl);
        data.put("ejfl_name", ejfl_name);
        data.put("sjfl", sjfl);
        data.put("sjfl_name", sjfl_name);
        data.put("zblxr", zblxr);
        data.put("zbfs", zbfs);
        data.put("lxdh", lxdh);
        data.put("dzyx", dzyx);

        // Same {"bos":[{boDefId, formKey, data}]} envelope as in App, with all form values sent as
        // strings.
        JSONObject formJson = new JSONObject();
        formJson.put("boDefId", "2400000011439023");
        formJson.put("formKey", "dbfa");
        formJson.put("data", data);

        JSONArray jsonArray = new JSONArray();
        jsonArray.add(formJson);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("bos", jsonArray);

        //调用bpm的webapi
        BpmApi.setBaseUrl(System.getProperty("bpm.baseUrl","http://192.168.1.11:8080/jsaas/bpm/webapi/inst/"));

        // No process variables are added here; only the account, solution id and form JSON are
        // set.
        StartModel startModel=new StartModel();
        startModel.setUserAccount("admin@bpm.example");
        startModel.setSolId("2400000010369010");
        startModel.setJsonData(jsonObj.toJSONString());
        BpmApi.startProcess(startModel);
    }
}
