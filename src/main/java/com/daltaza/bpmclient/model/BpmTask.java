/*
 * Describes one task of a process instance by five strings: its id, display name, node key,
 * instance id and assignee, each starting as an empty string.
 */
package com.daltaza.bpmclient.model;

/**
 * Bpm任务
 */
public class BpmTask {

    /**
     * 任务ID
     */
    private String id="";
    /**
     * 任务名称
     */
    private String name="";
    /**
     * 任务节点ID
     */
    private String key="";
    /**
     * 流程实例ID
     */
    private String instId="";
    /**
     * 处理人
     */
    private String assignee="";


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The key names the node the task stands on, which the tests compare with node ids such as
     * UserTask1, and it differs from the task's own id.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }
}
