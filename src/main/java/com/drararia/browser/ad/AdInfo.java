/*
 * Plain holder for one ad's image address and click-through address.
 */
package com.drararia.browser.ad;

public class AdInfo {
    // 广告加载url
    public String imageUrl = "";
    // 广告跳转url
    public String webUrl = "";
}
