/*
 * Application subclass that records the running instance in a static field and creates myPrefs
 * before SweepinApp.onCreate uses it.
 */
package com.daldavio.sweepin;

import com.daldavio.sweepin.util.MyPrefs_;

public final class SweepinApp_
    extends SweepinApp
{

    private static SweepinApp INSTANCE_;

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        myPrefs = new MyPrefs_(this);
    }

}
