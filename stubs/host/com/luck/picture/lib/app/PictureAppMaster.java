package com.luck.picture.lib.app;

/**
 * Stand-in for PictureSelector's PictureAppMaster: holds the app the SDK hands in.
 */
public class PictureAppMaster {
    private static final PictureAppMaster INSTANCE = new PictureAppMaster();
    private IApp app;

    public static PictureAppMaster getInstance() {
        return INSTANCE;
    }

    public void setApp(IApp app) {
        this.app = app;
    }
}
