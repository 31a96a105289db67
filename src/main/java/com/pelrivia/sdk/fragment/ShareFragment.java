package com.pelrivia.sdk.fragment;

import android.support.v4.app.Fragment;

import com.pelrivia.sdk.util.SharedCampaign;

/**
 * Fragment to extend by the application to display a share bar under rich notification campaigns
 */
public class ShareFragment extends Fragment {

    private SharedCampaign sharedCampaign;

    public ShareFragment() {
    }

    public SharedCampaign getSharedCampaign() {
        return sharedCampaign;
    }

    public void setSharedCampaign(SharedCampaign sharedCampaign) {
        this.sharedCampaign = sharedCampaign;
    }
}
