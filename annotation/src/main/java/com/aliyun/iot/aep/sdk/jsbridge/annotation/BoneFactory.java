package com.aliyun.iot.aep.sdk.jsbridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class retention keeps this in the bytecode, but runtime reflection cannot read it, unlike
 * BoneMethod.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface BoneFactory {

    /**
     *
     * bone factory name
     *
     */
    String name();

    /**
     *
     * factory version
     *
     */
    String sdkVersion() default "0.0.1";

    /**
     *
     * the sdk name which is belonged to
     *
     */
    String sdkName();
}
