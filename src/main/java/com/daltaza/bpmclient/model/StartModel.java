/*
 * Holds the arguments for starting a process: solution id, starting account, form data already
 * serialized as JSON text, and a map of process variables; toString renders all of it, map
 * included, as JSON.
 */
package com.daltaza.bpmclient.model;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动流程的参数
 */
public class StartModel {

    /**
     * 解决方案ID
     */
    private String solId="";
    /**
     * 启动流程的用户账号
     */
    private String userAccount="";
    /**
     * 表单数据(JSON)
     */
    private String jsonData="";
    /**
     * 流程变量
     */
    private Map<String,Object> vars=new HashMap<String,Object>();


    public String getSolId() {
        return solId;
    }

    public void setSolId(String solId) {
        this.solId = solId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public Map<String, Object> getVars() {
        return vars;
    }

    /**
     * Stores the caller's map itself, so addVar then writes into that map.
     */
    public void setVars(Map<String, Object> vars) {
        this.vars = vars;
    }

    /**
     * 添加流程变量
     * @param name
     * @param value
     */
    public void addVar(String name, Object value) {
        // A name added twice keeps its later value; after setVars(null) this throws
        // NullPointerException.
        vars.put(name, value);
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
