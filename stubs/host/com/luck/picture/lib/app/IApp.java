package com.luck.picture.lib.app;

import android.content.Context;

/**
 * Stand-in for PictureSelector's IApp (only the member the SDK implements).
 */
public interface IApp {
    Context getAppContext();
}
