/*
 * Application subclass that publishes itself through two static fields, then creates the shared
 * Storage from the application context and assets, loads its stored configuration and starts the
 * Branch referral SDK.
 */
package com.draranex.android;

import android.app.Application;
import android.content.Context;

import com.draranex.common.Storage;

import io.branch.referral.Branch;

public class SnapClient extends Application
{
    private static Boolean parseInitialized = false;
    public static Context AppContext;
    public static SnapClient App;

    @Override
    public void onCreate()
    {
        App = this;
        AppContext = this;
        super.onCreate();
        Storage.createSharedInstance(AppContext, AppContext.getAssets());
        Storage.getInstance().loadStoredConfiguration();
        Branch.getAutoInstance(this);
    }
}
