package com.aas.sdk;

import java.util.UUID;

/**
 * Stand-in for the host app's account SDK: one GGID for this process.
 */
public class AASdk {
    private static final String GGID = UUID.randomUUID().toString();

    public static String getGgid() {
        return GGID;
    }
}
