package com.zaldavan.sdk.cservice.data;

/**
 * 已上传的图片
 */
public class Picture {
    private String picName;

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
