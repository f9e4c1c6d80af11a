/*
 * Service instance creation modes.
 */
package com.aliyun.iot.aep.sdk.jsbridge.annotation;

public enum ServiceMode {
    /**
     * BoneService's fallback when mode is unset.
     */
    DEFAULT,
    SINGLE_INSTANCE, // 部落进程中保持持有同一个实例
    ALWAYS_NEW // 每次都创建一个新的实例
}
