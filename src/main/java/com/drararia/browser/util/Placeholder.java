package com.drararia.browser.util;

/**
 * 空的占位类
 */
public class Placeholder {
}
