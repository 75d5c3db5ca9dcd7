/*
 * Carries the arguments for approving one task: the task id, the approving account and the
 * opinion, each starting as an empty string.
 */
package com.daltaza.bpmclient.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 审批任务的参数
 */
public class ApproveModel {

    /**
     * 任务ID
     */
    private String taskId="";
    /**
     * 审批人账号
     */
    private String userAccount="";
    /**
     * 审批意见
     */
    private String opinion="";


    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    @Override
    public String toString() {
        // fastjson builds the text from the getters, so a field given a getter later shows up here
        // with no change to this method.
        return JSONObject.toJSONString(this);
    }
}
