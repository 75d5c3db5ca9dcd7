/*
 * Holds one process node as three strings, id, name and type, each starting as an empty string
 * rather than null and read or replaced through plain getters and setters.
 */
package com.daltaza.bpmclient.model;

/**
 * 流程节点
 */
public class ActivitiNode {

    /**
     * 节点ID
     */
    private String nodeId="";
    /**
     * 节点名称
     */
    private String nodeName="";
    /**
     * 节点类型
     */
    private String nodeType="";


    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }
}
