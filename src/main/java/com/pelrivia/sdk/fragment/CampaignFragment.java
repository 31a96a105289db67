/*
 * Shows one campaign received as a sticky EventBus event and lays it out by its template type.
 * Simple, rich and loyalty templates load a banner and an image through Glide, with an embedded
 * Base64 copy used when a load fails, and render the HTML text in a WebView. Links in that text go
 * to the configured click listeners or to the static identifier handler. A loyalty reset asks for
 * confirmation, calls LoyaltyApi, and gets its result back as a BaseLoyalty or LoyaltyError event.
 * Three load flags decide when the spinner is hidden, and EventBus registration follows
 * onStart/onResume and onPause.
 */
package com.pelrivia.sdk.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.R;
import com.pelrivia.sdk.bridge.OnIdentifierReceivedListener;
import com.pelrivia.sdk.network2.LoyaltyApi;
import com.pelrivia.sdk.json.model.loyalty.BaseLoyalty;
import com.pelrivia.sdk.json.model.loyalty.LoyaltyError;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.Preferences;
import com.pelrivia.sdk.util.SdkContext;
import com.pelrivia.sdk.util.SharedCampaign;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Default fragment displaying a campaign
 */
public class CampaignFragment extends Fragment {
    /**
     * Static, so it is shared by every instance. Set by newInstance, or by onCreate from the
     * hosting activity when still null; in that case the activity must implement
     * OnIdentifierReceivedListener or the cast fails.
     */
    private static OnIdentifierReceivedListener urlHandler;
    /**
     * Set once by the sticky Campaign event and replaced by the first campaign of a loyalty
     * refresh result.
     */
    private Campaign campaign;
    private Button acceptButton, refuseButton;
    private ImageView bannerView, imageView;
    private WebView contentWebView;
    private TextView titleView;
    private LinearLayout textContainer,loyaltyResetLayout;
    private ScrollView scrollView;
    private RelativeLayout mainLayout;
    private FrameLayout shareBar;
    private ProgressBar spinner;
    /**
     * campaignLoaded makes the sticky event apply only once. The other three are set on success
     * and on failure, so hideSpinnerIfReady cannot wait forever on a failed load.
     */
    private boolean campaignLoaded = false, bannerLoaded = false, imageLoaded = false, contentLoaded = false;

    /**
     * The handler is kept in a static field, not in fragment arguments, so each call overwrites it
     * for all existing instances.
     */
    public static CampaignFragment newInstance(OnIdentifierReceivedListener urlHandler) {
        CampaignFragment.urlHandler = urlHandler;
        return new CampaignFragment();
    }


    /**
     * Acts only when the card has stamps and the user has all of them. For example, 10 of 10 shows
     * the reset layout and wires both buttons, while 9 of 10 leaves them untouched. The zero check
     * skips campaigns without a stamp card.
     */
    private void setupLoyaltyReset() {

        if (campaign.getNbStamps() != 0) {
            if (campaign.getUserStamps() == campaign.getNbStamps()) {
                loyaltyResetLayout.setVisibility(View.VISIBLE);
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View view = inflater.inflate(R.layout.two_choices_dialog, null);
                        // Built on each click from the two_choices_dialog layout, so its title,
                        // text and button labels are filled in here.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setView(view);

                        TextView title = (TextView) view.findViewById(R.id.title_dialog);
                        title.setText(getString(R.string.loyalty_confirm_refresh_title));

                        TextView content = (TextView) view.findViewById(R.id.content_dialog);
                        content.setText(getString(R.string.loyalty_confirm_refresh_content));

                        Button positiveButton = (Button) view.findViewById(R.id.choice_positive);
                        positiveButton.setText(getString(R.string.agree));
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The spinner stays up until one of the loyalty event handlers
                                // below receives the refresh result or error.
                                spinner.setVisibility(View.VISIBLE);
                                LoyaltyApi.getInstance(SdkContext.getInstance().getApplication()).refreshLoyalty(campaign.getId());
                                dialog.dismiss();
                            }
                        });
                        Button negativeButton = (Button) view.findViewById(R.id.choice_negative);
                        negativeButton.setText(getString(R.string.disagree));
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });

                // Refusing only hides the reset offer; no request is sent.
                refuseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loyaltyResetLayout.setVisibility(View.GONE);
                    }
                });

            }
        }
    }


    private void setupBannerAndImage() {

            if (campaign.getBanner() != null && !campaign.getBanner().isEmpty()) {
                bannerView.setVisibility(View.VISIBLE);
                String url = "https://media.example" + campaign.getBanner();
                Glide.with(getActivity())
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                bannerView.setImageBitmap(bitmap);
                                bannerLoaded = true;
                                hideSpinnerIfReady();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // The flag is set before the fallback is tried, so a failure still
                                // counts as finished for the spinner.
                                bannerLoaded = true;
                                hideSpinnerIfReady();
                                // An offline copy is decoded from Base64 into a bitmap and shown
                                // only when the campaign carries one.
                                if (campaign.getBannerOffline() != null && !campaign.getBannerOffline().isEmpty()) {
                                    byte[] decodedString = Base64.decode(campaign.getBannerOffline(), Base64.DEFAULT);
                                    bannerView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                }
                                super.onLoadFailed(e, errorDrawable);
                            }

                        });
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for strings it cannot parse.
                if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
                    bannerView.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));
                }
            } else {
                // If no banner, it's already ok
                bannerLoaded = true;
                bannerView.setVisibility(View.GONE);
            }

            if (campaign.getImage() != null && !campaign.getImage().isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                // Same host prefix as the banner. The share bar builds its image URL from
                // ApiEndpoints.BASE_URL instead.
                String url = "https://media.example" + campaign.getImage();
                Glide.with(getActivity())
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageLoaded = true;
                                hideSpinnerIfReady();
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                imageLoaded = true;
                                hideSpinnerIfReady();
                                if (campaign.getImageOffline() != null && !campaign.getImageOffline().isEmpty()) {
                                    byte[] decodedString = Base64.decode(campaign.getImageOffline(), Base64.DEFAULT);
                                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                }
                                super.onLoadFailed(e, errorDrawable);
                            }

                        });
                if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
                    imageView.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));
                }
            } else {
                // If no image, it's already ok
                imageLoaded = true;
                imageView.setVisibility(View.GONE);
            }
        }


    /**
     * Also called again after a loyalty refresh, so it must cope with being run on views that are
     * already filled in.
     */
    private void setupContent() {

        // Black is the default text colour unless the campaign gives a font colour.
        int textColor = ContextCompat.getColor(getActivity(), android.R.color.black);
        if (campaign.getContentFontColor() != null && !campaign.getContentFontColor().isEmpty()) {
            textColor = Color.parseColor(campaign.getContentFontColor());
        }

        // If no title, set the visibility to GONE
        if (campaign.getTopbarTitle() != null && !campaign.getTopbarTitle().isEmpty()) {
            titleView.setText(campaign.getTopbarTitle());
            titleView.setTextColor(textColor);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // If no content, set the visibility to GONE
        if (campaign.getContentText() != null && !campaign.getContentText().isEmpty()) {
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.setVisibility(View.VISIBLE);
            contentWebView.setBackgroundColor(Color.TRANSPARENT);

            // The raw font colour string goes into the body CSS and the campaign text becomes the
            // page body.
            String customHtml = "<html><head><style type=\"text/css\">body{color: " + campaign.getContentFontColor() + ";}</style></head><body>" + campaign.getContentText() + "</body></html>";
            contentWebView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
            // onPageFinished marks the content as loaded, which usually lets the spinner go once
            // the images are done.
            contentWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    contentLoaded = true;
                    hideSpinnerIfReady();
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Web URLs first go to the configured listeners. The campaign URL listener
                    // wins over the item WebView listener, and a true return keeps the URL from
                    // the identifier handler. Any other scheme is sent to the dialer with
                    // ACTION_DIAL.
                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        boolean disableDefault = false;
                        // Interface to override WebView click management
                        if (PelriviaConfig.getInstance() != null) {
                            if (PelriviaConfig.getOnCampaignURLClickListener() != null) {
                                disableDefault = PelriviaConfig.getOnCampaignURLClickListener().onCampaignURLCLick(url);
                            } else if (PelriviaConfig.getOnItemWebViewClickListener() != null) {
                                disableDefault = PelriviaConfig.getOnItemWebViewClickListener().onItemWebViewClick(url);
                            }
                        }
                        if (!disableDefault) {
                            urlHandler.onIdentifierReceived(url);
                        }
                    } else {
                        // The link keeps its own scheme, such as tel:
                        Intent intent_call = new Intent(Intent.ACTION_DIAL);
                        intent_call.setData(Uri.parse(url));
                        try {
                            startActivity(intent_call);
                        } catch (ActivityNotFoundException e) {
                            // No dialer on this device
                        }
                    }
                    // Returning true means the WebView never navigates itself for either branch.
                    return true;
                }

            });
        } else {
            // If no content, it's already ok
            contentLoaded = true;
            contentWebView.setVisibility(View.GONE);
        }

        // Apply the background color if one is set
        if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
            textContainer.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));
            mainLayout.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));

        }

        // Only rich notifications can show a share bar. For other types, including a loyalty
        // refresh, it is hidden. A rich notification without a stored share class leaves the bar's
        // visibility as inflated.
        if(campaign.getTemplateType().equals("rich-notification")){

            // If the Share Fragment is not empty, display it
            if (Preferences.getShareFragment(getActivity()) != null && !Preferences.getShareFragment(getActivity()).isEmpty()) {
                shareBar.setVisibility(View.VISIBLE);
                if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
                    shareBar.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));
                }
                ShareFragment fragment;
                try {
                    // The stored class name is loaded by reflection, so it needs a public
                    // no-argument constructor and must extend ShareFragment.
                    fragment = (ShareFragment) Class.forName(Preferences.getShareFragment(getActivity())).newInstance();
                    // The image URL here uses ApiEndpoints.BASE_URL, which the requesters
                    // overwrite with the server URL from their responses.
                    fragment.setSharedCampaign(new SharedCampaign(campaign.getType(), campaign.getTitle(), ApiEndpoints.BASE_URL + campaign.getImage(), campaign.getContentBackgroundColor(), campaign.getContentFontColor()));
                    // Replacing under the "share" tag puts at most one share fragment in the
                    // container.
                    getFragmentManager().beginTransaction().replace(R.id.share_bar, fragment, "share").commit();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            shareBar.setVisibility(View.GONE);
        }
    }

    private void hideSpinnerIfReady() {
        // All three must be true. With the banner and image done but the page still loading, the
        // spinner stays visible.
        if (contentLoaded && imageLoaded && bannerLoaded) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * A full-screen page: the banner and title are hidden and padding and margins are removed so
     * the WebView fills the container. The spinner is hidden directly on page finish without the
     * load flags, and link clicks keep the WebView's default handling.
     */
    private void setupWebViewTemplate() {
        bannerView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        textContainer.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        contentWebView.setLayoutParams(layoutParams);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                spinner.setVisibility(View.GONE);
            }
        });
        contentWebView.loadUrl(campaign.getWebviewUrl());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework, the fragment links to its activity.
        if (urlHandler == null) urlHandler = (OnIdentifierReceivedListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every setup method uses these views, so campaign events must arrive after this runs.
        // Registering in onStart guarantees that.
        View view = inflater.inflate(R.layout.anim_fragment, container, false);

        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        bannerView = (ImageView) view.findViewById(R.id.banner);
        imageView = (ImageView) view.findViewById(R.id.image);
        textContainer = (LinearLayout) view.findViewById(R.id.text_part);
        titleView = (TextView) view.findViewById(R.id.title);
        contentWebView = (WebView) view.findViewById(R.id.content);
        shareBar = (FrameLayout) view.findViewById(R.id.share_bar);
        spinner = (ProgressBar) view.findViewById(R.id.spinner);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        loyaltyResetLayout= (LinearLayout) view.findViewById(R.id.loyalty_reset_layout);
        acceptButton = (Button) view.findViewById(R.id.btn_reset_accept);
        refuseButton = (Button) view.findViewById(R.id.btn_reset_refuse);

        titleView.requestFocus();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only audio and video templates get their WebView destroyed here.
        if (campaign!=null && (campaign.getTemplateType().equals("audio-notification") || campaign.getTemplateType().equals("video-notification"))){
            if (contentWebView != null) {
                contentWebView.destroy();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(BaseLoyalty baseLoyalty) {
        // The first campaign of the refresh result replaces the field. Only the text part is
        // rebuilt, and the banner and image stay as they were.
        campaign=baseLoyalty.getData().getCampaigns().get(0);
        setupContent();
        loyaltyResetLayout.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEventMainThread(LoyaltyError loyaltyError) {
        spinner.setVisibility(View.GONE);
        // Refresh failure: the spinner is dropped and a long toast is shown.
        Toast.makeText(getActivity(),getActivity().getString(R.string.loyalty_confirm_refresh_error),Toast.LENGTH_LONG).show();
    }

    /**
     * Sticky, so a Campaign posted before registration is still delivered. EventBus delivers
     * sticky events again on every register, and this fragment registers again after each pause,
     * so campaignLoaded keeps the layout from being rebuilt.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(Campaign campaign) {
        if (!campaignLoaded) {

            this.campaign = campaign;

            campaignLoaded = true;

            // The checks are independent. Types not matched, such as audio or video, leave the
            // inflated layout unchanged. Only the loyalty template keeps the reset layout under
            // setupLoyaltyReset's control.
            if (this.campaign.getTemplateType() != null) {
                if (this.campaign.getTemplateType().equals("simple-notification") || this.campaign.getTemplateType().equals("rich-notification")) {
                    loyaltyResetLayout.setVisibility(View.GONE);
                    setupBannerAndImage();
                    setupContent();
                }
                if (this.campaign.getTemplateType().equals("webview-notification")) {
                    loyaltyResetLayout.setVisibility(View.GONE);
                    setupWebViewTemplate();
                }
                if (this.campaign.getTemplateType().equals("loyalty-notification")) {
                    setupBannerAndImage();
                    setupContent();
                    setupLoyaltyReset();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // While paused, this fragment receives no events; a loyalty result posted then is not
        // delivered here.
        EventBus.getDefault().unregister(this);
        super.onPause();
        // WebView pausing is limited to audio and video templates, matching onResume and
        // onDestroy.
        if (campaign!=null && (campaign.getTemplateType().equals("audio-notification") || campaign.getTemplateType().equals("video-notification")))
        {
        if (contentWebView != null) {
            contentWebView.onPause();
        }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded in both onStart and onResume. EventBus throws when an object
        // registers twice, and onResume must register again after onPause unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (campaign!=null && (campaign.getTemplateType().equals("audio-notification") || campaign.getTemplateType().equals("video-notification")))
        {
            if (contentWebView != null) {
                contentWebView.onResume();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here, before onResume, lets the sticky Campaign reach the fragment as soon
        // as it starts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
