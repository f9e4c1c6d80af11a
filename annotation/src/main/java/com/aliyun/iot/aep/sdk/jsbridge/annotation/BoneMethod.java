/*
 * Marks methods to expose to JavaScript, with an empty name as the default.
 */
package com.aliyun.iot.aep.sdk.jsbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps it visible to reflection.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BoneMethod {

    /**
     * the name of method shown to js.
     */
    String name() default "";
}
