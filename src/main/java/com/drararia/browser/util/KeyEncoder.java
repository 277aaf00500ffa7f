/*
 * Turns a configuration key into its MD5 string through Md5Util, the form under which values are
 * stored and looked up.
 */
package com.drararia.browser.util;

import com.drararia.push.util.Md5Util;

/**
 * 配置项键名编码: 配置以键名的MD5存储, 不以原键名存储
 */
public class KeyEncoder {

    public static String encode(String key) {
        return Md5Util.stringMd5(key);
    }
}
