/*
 * Holder for one row of ReportDb's event table; eventParams is stored as JSON text and read back
 * into a HashMap of org.json values.
 */
package com.drararia.analytics.bean;

import java.util.Map;

/**
 * 一条统计事件, 存放在数据库中等待上报
 */
public class ReportEvent {

    /**
     * 数据库中的id
     */
    public long id;

    /**
     * 0 启动, 1 activity时长, 2 页面, 3 自定义事件
     */
    public int type;

    public String activityName;

    /**
     * activity显示时长, 毫秒
     */
    public long duration;

    public long time;

    public String eventId;

    public Map<String, Object> eventParams;

    public int eventDuration;

    /**
     * 上报失败的次数
     */
    public int errorCount;
}
