package com.drararia.browser.ad;

/**
 * 处理广告的class
 */
public interface AdContainer {
}
