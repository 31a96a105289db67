package com.daldavio.sweepin.fragment;

import android.support.v4.app.Fragment;

import com.daldavio.sweepin.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Parent of the app fragments. Each Foo_ subclass calls setAfterViews once its views are bound.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True only when this class registered the fragment, so a fragment that registers itself
     * (LastReceivedFragment) is neither registered twice nor unregistered here.
     */
    private boolean mRegistered = false;

    protected abstract void setAfterViews();

    @Override
    public void onStart() {
        super.onStart();
        // setAfterViews has run by now, so a fragment that registered itself there is skipped.
        if (BaseActivity.hasSubscribers(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            mRegistered = true;
        }
    }

    @Override
    public void onStop() {
        if (mRegistered) {
            EventBus.getDefault().unregister(this);
            mRegistered = false;
        }
        super.onStop();
    }
}
