/*
 * Checks by reflection which bridge annotations can be read at run time: the test expects the name
 * on the method's BoneMethod to come back, and both the BoneService and the BoneFactory on the
 * class to read back as null.
 */
package com.aliyun.iot.aep.sdk.jsbridge.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AnnotationRetentionTest {

    @BoneService(name = "Demo.Scan.service", mode = ServiceMode.SINGLE_INSTANCE)
    @BoneFactory(name = "demoFactory", sdkName = "demo-sdk")
    static class DemoService {
        @BoneMethod(name = "openScan")
        public void open() {
        }
    }

    @Test
    public void methodNameReadsAtRunTimeWhileClassRetainedOnesDoNot() throws Exception {
        // getMethod finds only public methods, so open has to stay public for this lookup to work.
        BoneMethod method = DemoService.class.getMethod("open").getAnnotation(BoneMethod.class);
        assertEquals("openScan", method.name());
        assertNull(DemoService.class.getAnnotation(BoneService.class));
        assertNull(DemoService.class.getAnnotation(BoneFactory.class));
    }
}
