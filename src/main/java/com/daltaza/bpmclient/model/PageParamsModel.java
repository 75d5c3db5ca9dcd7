/*
 * Holds the arguments of a paged query: the account whose items are listed, a zero-based page
 * index and a page size of 10 by default; toString renders them as JSON through fastjson.
 */
package com.daltaza.bpmclient.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 分页查询的参数
 */
public class PageParamsModel {

    /**
     * 用户账号
     */
    private String userAccount="";
    /**
     * 页码,从0开始
     */
    private int pageIndex=0;
    /**
     * 每页记录数
     */
    private int pageSize=10;


    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * With size 2, index 1 starts at the third item.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
