/*
 * Marks a method as an EventBus handler; runtime retention lets the bus read eventName by
 * reflection.
 */
package com.drararia.browser.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    /**
     * 事件的名称
     */
    String eventName();
}
