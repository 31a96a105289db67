package com.pelrivia.sdk.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelrivia.sdk.PelriviaAnimationActivity;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.bridge.OnAnimationListener;
import com.pelrivia.sdk.json.model.animation.AnimationData;
import com.pelrivia.sdk.json.model.animation.ErrorAnimation;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.network2.AnimationApi;
import com.pelrivia.sdk.util.LogHelper;
import com.pelrivia.sdk.util.SdkContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment to extend by the application to list the user's favourite campaigns. Replies arrive
 * only between onStart and onStop, while the fragment is registered on the EventBus.
 */
public class BaseFavoritesFragment extends Fragment implements OnAnimationListener {
    private static final String TAG = LogHelper.tagFor(BaseFavoritesFragment.class);

    /**
     * The reply comes back through onReceiveFavorites or onErrorCallbackFavorites.
     */
    public void refreshFavorites() {
        AnimationApi.getInstance(SdkContext.getInstance().getApplication()).fetchAnimations();
    }

    /**
     * favorites can be null when the reply holds no list.
     */
    public void onReceiveFavorites(List<Campaign> favorites) {
        PelriviaConfig.setFavorites(favorites);
    }

    /**
     * Only a fetch refused with HTTP 400 lands here.
     */
    public void onErrorCallbackFavorites() {
        LogHelper.logError(TAG, "favorites fetch failed");
    }

    @Override
    public void onClickAnimation(Campaign campaign) {
        Intent intent = new Intent(getActivity(), PelriviaAnimationActivity.class);
        ArrayList<Campaign> anims = new ArrayList<>();
        anims.add(campaign);
        intent.putExtra("anims", anims);
        // Every campaign listed here is a favourite, so the screen offers to remove it.
        intent.putExtra("action_button_value", 1);
        startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(AnimationData animationData) {
        onReceiveFavorites(animationData.getData() != null ? animationData.getData().getCampaigns() : null);
    }

    @Subscribe
    public void onEventMainThread(ErrorAnimation errorAnimation) {
        onErrorCallbackFavorites();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
