package com.zaldavan.sdk.cservice.data;

import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;

/**
 * 产品UI配置
 */
public class ProductUIConfigEntity {
    public String color;
    public SubmitEntryModelEnum modelEnum;
    public int showDelayTime;

    @Override
    public String toString() {
        return "color=" + color + ", model=" + modelEnum + ", showDelayTime=" + showDelayTime;
    }
}
