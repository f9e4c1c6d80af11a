/*
 * Receives scan outcomes: a camera result or failure, and an album-picture result or failure.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

public interface OnDecodeOverListener {

    public void onDecodeSucess(String result);

    public void onDecodeFail();
    
    public void onDecodeSucessFormPic(String result);
    
    public void onDecodeFailFromPic();
    
}
