/*
 * Marks a class as a JavaScript bridge service, giving its namespace, instance mode and optional
 * method group.
 */
package com.aliyun.iot.aep.sdk.jsbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class retention keeps it out of runtime reflection.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface BoneService {

    /**
     * service namespace like "Bb.Kk.jj".
     */
    String name();

    /**
     * service instance mode.
     */
    ServiceMode mode() default ServiceMode.DEFAULT;

    /**
     * service method group
     */
    String group() default "";
}
