package com.velmerix.data;

/**
 * 广告资源数据
 */
public class AdData {
}
