package com.drararia.analytics;

/**
 * desc   : 重试相关配置
 */
public class RetryConfig {

    /**
     * 最大重试次数
     */
    public static final int maxRetryCount=20;

}
