package com.zaldavan.sdk.cservice.data;

/**
 * 问题类型，id作为问题的type提交
 */
public class FaqTypeItem {
    private final String id;
    private final String name;

    public FaqTypeItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
