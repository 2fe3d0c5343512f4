package com.zaldavan.sdk.cservice.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 通用工具类
 */
public class Utils {
    /**
     * 返回打乱顺序的副本，null时返回null
     */
    public static ArrayList<String> getShuffleList(Collection<String> list) {
        if (list == null) {
            return null;
        }
        ArrayList<String> copy = new ArrayList<>(list);
        Collections.shuffle(copy);
        return copy;
    }
}
