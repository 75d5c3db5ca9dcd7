/*
 * Plain holder for a started process instance, filled by BpmApi.getBpmInst from the response's
 * "data" object. Every field starts as an empty string. A setter may later store null when the
 * response lacks the matching key.
 */
package com.daltaza.bpmclient.model;

/**
 * Bpm实例
 */
public class BpmInst {

    /**
     * 流程实例ID
     */
    private String instId="";
    /**
     * 业务关键字
     */
    private String busKey="";
    /**
     * 主题
     */
    private String subject="";

    /**
     * Filled from the "actInstId" key of the start response. It is kept apart from instId, and
     * each has its own setter call.
     */
    private String actInstId="";
    /**
     * 创建人
     */
    private String createBy="";


    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getBusKey() {
        return busKey;
    }

    public void setBusKey(String busKey) {
        this.busKey = busKey;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getActInstId() {
        return actInstId;
    }

    public void setActInstId(String actInstId) {
        this.actInstId = actInstId;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }
}
