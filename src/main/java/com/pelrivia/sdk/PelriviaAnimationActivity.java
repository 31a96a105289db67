package com.pelrivia.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrivia.sdk.adapter.CampaignAdapter;
import com.pelrivia.sdk.bridge.OnAnimationsLoadedListener;
import com.pelrivia.sdk.bridge.OnIdentifierReceivedListener;
import com.pelrivia.sdk.fragment.AudioNotificationFragment;
import com.pelrivia.sdk.fragment.CampaignFragment;
import com.pelrivia.sdk.fragment.VideoFragment;
import com.pelrivia.sdk.fragment.dialogs.SimplePushDialogFragment;
import com.pelrivia.sdk.json.model.animation.DeletedAnimation;
import com.pelrivia.sdk.json.model.animation.SavedAnimation;
import com.pelrivia.sdk.json.model.transmitter.BaseNfc;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.json.model.transmitter.Transmitter;
import com.pelrivia.sdk.network2.AnimationApi;
import com.pelrivia.sdk.network2.NfcApi;
import com.pelrivia.sdk.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the campaigns it is started with: one campaign in the fragment or dialog of its template,
 * several in a list. The campaign fragments read the shown campaign from a sticky Campaign event.
 */
public class PelriviaAnimationActivity extends AppCompatActivity implements OnIdentifierReceivedListener, OnAnimationsLoadedListener {

    private Toolbar toolbar;
    private ListView listView;
    private ArrayList<Campaign> campaigns = new ArrayList<>();
    /**
     * The campaign on screen, null while the list is shown.
     */
    private Campaign campaign;
    // 1 when the shown campaign is a favourite
    private int favorite;
    private int titleColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelrivia_animation_activity);

        toolbar = (Toolbar) findViewById(R.id.pelrivia_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.pelrivia_campaigns_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog removes its campaign from the list it gets, so it gets its own list.
                ArrayList<Campaign> chain = new ArrayList<>();
                chain.add(((CampaignAdapter) parent.getAdapter()).getCampaign(position));
                showCampaign(chain.get(0), chain);
            }
        });

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            // Restored fragments get the sticky Campaign again, so only the toolbar is set up here.
            campaigns = savedInstanceState.getParcelableArrayList("anims");
            campaign = savedInstanceState.getParcelable("campaign");
            favorite = savedInstanceState.getInt("action_button_value");
            if (campaign != null) {
                styleToolbar(campaign);
            } else if (campaigns.size() > 1) {
                showList();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The service brings this screen back to the front with newly received campaigns.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A new campaign screen starts its video from the beginning.
        Preferences.setVideoTime(this, 0);

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            // The tag URI path is type/identifier/command. The campaigns arrive as a BaseNfc event.
            List<String> path = intent.getData().getPathSegments();
            new NfcApi().fetchNfc(path.get(0), path.get(1), path.get(2));
        } else {
            onAnimationsLoaded(intent.<Campaign>getParcelableArrayListExtra("anims"));
        }
    }

    @Override
    public void onAnimationsLoaded(ArrayList<Campaign> animations) {
        campaigns = animations;

        // Campaigns from the service or from a tag are logged. Those opened from the app's own
        // lists are not.
        if (getIntent().getBooleanExtra("campaign_received_extra", false) || getIntent().getData() != null) {
            PelriviaService.logCampaignAction(getApplication(), campaigns,
                    getIntent().getBooleanExtra("anim_by_push", false) ? "anim_opened" : "anim_received");
        }

        boolean allSimple = true;
        for (Campaign item : campaigns) {
            allSimple &= "simple-notification".equals(item.getTemplateType());
        }

        // A tapped notification shows its campaign too, a simple one in its dialog.
        if (campaigns.size() == 1 || allSimple) {
            // Several simple campaigns are shown one dialog after the other.
            showCampaign(campaigns.get(0), campaigns);
        } else {
            showList();
        }
    }

    @Override
    public void onLoadResult(boolean hasResult) {
        // Nothing to show, so the screen closes.
        if (!hasResult) {
            finish();
        }
    }

    private void showList() {
        campaign = null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pelrivia_campaign_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        listView.setAdapter(new CampaignAdapter(this, campaigns));
        listView.setVisibility(View.VISIBLE);

        PelriviaConfig config = PelriviaConfig.getInstance();
        titleColor = ContextCompat.getColor(this, config.getColorTitleCampaigns());
        styleToolbar(getString(config.getTitleCampaigns()), ContextCompat.getColor(this, config.getColorToolbarCampaigns()), true);
    }

    /**
     * chain is the list a simple campaign's dialog works through; it is chained when it holds more
     * than one campaign.
     */
    private void showCampaign(Campaign item, List<Campaign> chain) {
        campaign = item;
        favorite = getIntent().getIntExtra("action_button_value", item.getFavorite());
        EventBus.getDefault().postSticky(item);

        Fragment fragment;
        if ("simple-notification".equals(item.getTemplateType())) {
            SimplePushDialogFragment.newInstance(chain.size() > 1, chain).show(getSupportFragmentManager(), "simple");
            fragment = null;
        } else if ("audio-notification".equals(item.getTemplateType())) {
            fragment = AudioNotificationFragment.newInstance(this);
        } else if ("video-notification".equals(item.getTemplateType())) {
            fragment = VideoFragment.newInstance(this);
        } else {
            // Rich, web view and loyalty templates
            fragment = CampaignFragment.newInstance(this);
        }

        if (fragment != null) {
            listView.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.pelrivia_campaign_container, fragment).commit();
        }
        styleToolbar(item);
        invalidateOptionsMenu();
    }

    private void styleToolbar(Campaign item) {
        PelriviaConfig config = PelriviaConfig.getInstance();
        titleColor = parseColor(item.getTopbarFontColor(), config.getColorTitleCampaigns());
        // The simple dialog stands alone, and a landscape video plays full screen.
        boolean visible = !"simple-notification".equals(item.getTemplateType())
                && !("video-notification".equals(item.getTemplateType()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        styleToolbar(item.getPoiName(), parseColor(item.getTopbarBackgroundColor(), config.getColorToolbarCampaigns()), visible);
    }

    private void styleToolbar(String title, int backgroundColor, boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Through the activity title: AppCompat puts it on the toolbar, and a title set on the
        // toolbar itself would give way to the activity label after onCreate.
        setTitle(title);
        toolbar.setTitleTextColor(titleColor);
        toolbar.setBackgroundColor(backgroundColor);
        if (PelriviaConfig.getInstance().isUsingColorFilter() && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().mutate().setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // A campaign colour string, or the colour resource when the campaign has none
    private int parseColor(String color, int defaultColor) {
        return color != null && !color.isEmpty() ? Color.parseColor(color) : ContextCompat.getColor(this, defaultColor);
    }

    // Same target as the simple dialog's buttons: the saved current activity, else the main one
    private void openHostActivity() {
        try {
            Intent intent;
            if (PelriviaConfig.getInstance().isUsingCurrentActivity()) {
                intent = new Intent(this, Class.forName(PelriviaConfig.getInstance().getCurrentActivity()));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                intent = new Intent(this, Class.forName(PelriviaConfig.getMainActivity(this)));
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Links clicked in a campaign that no URL listener handled.
     */
    @Override
    public void onIdentifierReceived(final String identifier) {
        if (PelriviaConfig.getInstance().isDialogBeforeDeepLinkEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.pelrivia_open_link)
                    .setMessage(identifier)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(identifier);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            openUrl(identifier);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pelrivia_campaign_menu, menu);

        // The favourite button shows on a campaign screen only, not on the list or a simple dialog.
        MenuItem favoriteItem = menu.findItem(R.id.pelrivia_action_favorite);
        favoriteItem.setVisible(campaign != null && !"simple-notification".equals(campaign.getTemplateType()) && !PelriviaConfig.getInstance().isFavDisable());
        favoriteItem.setIcon(favorite == 1 ? PelriviaConfig.getInstance().getAddFavoritesResource() : PelriviaConfig.getInstance().getDelFavoritesResource());
        if (PelriviaConfig.getInstance().isUsingColorFilter()) {
            favoriteItem.getIcon().mutate().setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (PelriviaConfig.getOnManageMenuAnimationListener() != null) {
            PelriviaConfig.getOnManageMenuAnimationListener().onManageMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.pelrivia_action_favorite) {
            // The icon changes once the SavedAnimation or DeletedAnimation event arrives.
            if (favorite == 1) {
                AnimationApi.getInstance(getApplication()).deleteAnimation(campaign.getId());
            } else {
                AnimationApi.getInstance(getApplication()).archiveAnimation(campaign.getId());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A campaign picked in the list goes back to the list.
        if (campaign != null && campaigns.size() > 1) {
            showList();
            invalidateOptionsMenu();
        } else {
            // Opened from a notification, the screen hands over to the app rather than to the
            // home screen.
            if (getIntent().getBooleanExtra("anim_by_push", false)) {
                openHostActivity();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("anims", campaigns);
        outState.putParcelable("campaign", campaign);
        outState.putInt("action_button_value", favorite);
    }

    @Subscribe
    public void onEventMainThread(BaseNfc baseNfc) {
        // As for a QR code, the first transmitter brings the campaigns and the POI of the first one.
        List<Transmitter> transmitters = baseNfc.getData().getTransmitters();
        boolean hasResult = transmitters.size() > 0 && transmitters.get(0).getCampaigns() != null
                && transmitters.get(0).getCampaigns().size() > 0;
        if (hasResult) {
            transmitters.get(0).getCampaigns().get(0).setPoi(transmitters.get(0).getPoi().get(0));
            onAnimationsLoaded(new ArrayList<>(transmitters.get(0).getCampaigns()));
        }
        onLoadResult(hasResult);
    }

    /**
     * A chained simple dialog posts the campaigns still to show once it is dismissed.
     */
    @Subscribe
    public void onEventMainThread(List<Campaign> chain) {
        showCampaign(chain.get(0), chain);
    }

    @Subscribe
    public void onEventMainThread(SavedAnimation savedAnimation) {
        favorite = 1;
        invalidateOptionsMenu();
    }

    @Subscribe
    public void onEventMainThread(DeletedAnimation deletedAnimation) {
        favorite = 0;
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
