/*
 * Holder for one row of ReportDb's error table, copied field by field.
 */
package com.drararia.analytics.bean;

/**
 * 一条错误记录, 存放在数据库中等待上报
 */
public class ErrorReport {

    /**
     * 数据库中的id
     */
    public long id;

    public String errorMsg;

    public long time;

    /**
     * 上报失败的次数
     */
    public int errorCount;
}
