/*
 * Holds a call's outcome: a success flag and a code that start as true and 200, msg carrying
 * either the returned text or an error message, and an untyped data payload that callers cast.
 */
package com.daltaza.bpmclient.model;

/**
 * 调用结果
 */
public class JsonResult {

    /**
     * 是否成功
     */
    private boolean success=true;
    /**
     * HTTP状态码
     */
    private int code=200;
    /**
     * 消息,请求成功时为返回的内容,失败时为异常信息
     */
    private String msg="";
    /**
     * 返回的数据
     */
    private Object data;


    public JsonResult() {
    }

    /**
     * Code stays 200 here even when success is false, unless setCode is called afterwards.
     */
    public JsonResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
