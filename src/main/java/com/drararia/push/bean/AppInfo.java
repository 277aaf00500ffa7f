/*
 * Holds one app's data. equals and hashCode look only at appId, so lists and sets find an AppInfo
 * by its id whatever its download state.
 */
package com.drararia.push.bean;

import java.util.List;

/**
 * 应用信息。fastjson 由服务器 appDetailList 填充；state 等下载字段由本地维护。
 * 两个 AppInfo 的 appId 相同即视为同一应用。
 */
public class AppInfo {
    public String appId;
    public String title;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String appIcon;
    public String backgroundIcon;
    public String description;
    public String downloadUrl;
    public long size;
    public long downloadVl;
    public float score;
    public List<String> screenshots;
    /** 推荐应用的 appId */
    public String[] recommends;
    public List<AppInfo> recommendList;

    /** 123 下载中, 124 可更新, 126 未下载, 127 下载完成, 128 下载失败, 130 已安装, 133 等待下载 */
    public int state = 126;
    public int downSize;
    public String filePath;
    public int pushId;
    public long taskId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        AppInfo other = (AppInfo) o;
        // Two instances with null appId are equal; instanceof lets a subclass instance equal a
        // base instance with the same id.
        return appId == null ? other.appId == null : appId.equals(other.appId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null appId hashes to 0, and equal ids give equal hashes.
        return appId == null ? 0 : appId.hashCode();
    }
}
