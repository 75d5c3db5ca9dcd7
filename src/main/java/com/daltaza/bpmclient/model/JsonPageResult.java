/*
 * Holds one page of a paged query: a success flag that starts true, a message, the total count
 * over all pages and the items of the current page, so total can exceed the size of data.
 */
package com.daltaza.bpmclient.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果
 */
public class JsonPageResult<T> {

    /**
     * 是否成功
     */
    private boolean success=true;
    /**
     * 消息
     */
    private String message="";
    /**
     * 总记录数
     */
    private int total=0;
    /**
     * 当前页的数据
     */
    private List<T> data=new ArrayList<T>();


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Keeps the given list itself, replacing the initial empty one.
     */
    public void setData(List<T> data) {
        this.data = data;
    }
}
