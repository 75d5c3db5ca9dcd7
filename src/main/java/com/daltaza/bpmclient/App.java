/*
 * Starts one process instance through BpmApi as a runnable example. It fills a StartModel with a
 * solution id, a user account, one variable and a form payload shaped as {"bos":[{boDefId,
 * formKey, data}]}. It then sets the endpoint prefix and posts the request.
 */
package com.daltaza.bpmclient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.bpmclient.model.BpmInst;
import com.daltaza.bpmclient.model.JsonResult;
import com.daltaza.bpmclient.model.StartModel;

public class App {

    public static void main(String[] args) throws Exception {

        StartModel startModel=new StartModel();
        startModel.setSolId("240000005458025");
        startModel.setUserAccount("admin@bpm.example");
        startModel.addVar("name","alice");

        JSONObject formJson=new JSONObject();
        formJson.put("boDefId","240000006268000");
        formJson.put("formKey","resume");

        JSONObject dataMap=new JSONObject();
        dataMap.put("xm","邓小平");
        dataMap.put("dz","广州");
        dataMap.put("nl","48");


        formJson.put("data",dataMap);

        JSONObject jsonObj=new JSONObject();
        JSONArray jsonArray=new JSONArray();
        jsonObj.put("bos",jsonArray);
        // The array is added after being put into jsonObj, and still ends up in the serialized
        // text, because jsonObj holds the same array object rather than a copy.
        jsonArray.add(formJson);

        startModel.setJsonData(jsonObj.toJSONString());

        //调用bpm的webapi

        BpmApi.setBaseUrl("http://localhost:8082/jsaas/bpm/webapi/inst/");

        JsonResult result= BpmApi.startProcess(startModel);
        // The cast relies on startProcess storing a BpmInst as data on its success path.
        BpmInst bpmInst= (BpmInst) result.getData();
        System.out.println(result.getMsg()+" "+JSONObject.toJSONString(bpmInst));

    }
}
