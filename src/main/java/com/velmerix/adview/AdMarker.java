package com.velmerix.adview;

/**
 * 广告控件的标志接口
 */
public interface AdMarker {
}
