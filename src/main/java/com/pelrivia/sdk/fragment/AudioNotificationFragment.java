/*
 * Plays a campaign's audio clip beside an image, a title and HTML content, with a seek bar, a
 * play/pause button and an arrow that slides the text panel. Registration in onStart makes
 * EventBus deliver the sticky Campaign, and onEventMainThread hands it to applyCampaign.
 * applyCampaign styles the views bound in onCreateView, loads the image with Glide and the content
 * into a WebView, and prepares a MediaPlayer. The imageReady, contentReady and mediaPrepared flags
 * are set as each part finishes, and the spinner disappears once all three are true. While
 * playing, progressUpdater polls the player every 100 ms; onStop stops the polling, onPause pauses
 * playback and onDestroy releases the player.
 */
package com.pelrivia.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.R;
import com.pelrivia.sdk.bridge.OnIdentifierReceivedListener;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.util.ApiEndpoints;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioNotificationFragment extends Fragment {

    /**
     * Because the subscription is sticky, the last posted Campaign is delivered as soon as onStart
     * registers, even if it was posted earlier. campaignReceived lets only the first delivery
     * through, so registering again after a pause does not re-apply it. A campaign of another
     * template type is still marked as received, so later events are ignored and nothing is
     * applied.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(Campaign campaign) {
        if (!campaignReceived) {
            this.campaign = campaign;
            campaignReceived = true;

            if (this.campaign.getTemplateType() != null && this.campaign.getTemplateType().equals("audio-notification")) {
                applyCampaign();
            }
        }
    }

    private ImageView image, playOrPauseView, arrowView;
    private TextView titleText, progressTime, durationText;
    private WebView contentView;
    private SeekBar timeline;
    private RelativeLayout titleLayout, textPart;
    private Campaign campaign;
    private boolean campaignReceived = false;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler();
    /**
     * expanded records which way the arrow last moved the text panel; imageReady and contentReady
     * join mediaPrepared as the three conditions for hiding the spinner.
     */
    private boolean expanded = false, imageReady = false, contentReady = false;
    private ProgressBar spinner;
    /**
     * Last known playback position in milliseconds, which resumePlayback uses to restore the seek
     * bar.
     */
    private int playPosition = 0;
    /**
     * Set in onPrepared and cleared in onError; it guards every player call that needs a prepared
     * player.
     */
    private boolean mediaPrepared = false;

    /**
     * This is static and set by newInstance, so all instances share the callback from the latest
     * newInstance call; a fragment re-created without one takes its activity.
     */
    private static OnIdentifierReceivedListener urlOpener;

    public static AudioNotificationFragment newInstance(OnIdentifierReceivedListener callback) {
        AudioNotificationFragment audioNotificationFragment = new AudioNotificationFragment();
        urlOpener = callback;
        return audioNotificationFragment;
    }

    /**
     * Builds an mm:ss string from milliseconds, padding minutes and seconds below 10 with a zero
     * and dropping fractions of a second. For example, 65,000 ms gives 1 minute and 65 - 60 = 5
     * seconds, so "01:05". Minutes do not wrap at 60, so 3,725,000 ms gives "62:05".
     */
    private String formatTime(long mSec) {

        String min = null;

        if (TimeUnit.MILLISECONDS.toMinutes(mSec) < 10) {
            min = "0" + String.valueOf(TimeUnit.MILLISECONDS.toMinutes(mSec));
        } else {
            min = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(mSec));
        }

        String sec = null;

        // Seconds within the minute are the total seconds minus the whole minutes converted back
        // to seconds.
        if (TimeUnit.MILLISECONDS.toSeconds(mSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSec)) < 10) {
            sec = "0" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSec)));
        } else {
            sec = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(mSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mSec)));
        }

        return min + ":" + sec;
    }

    /**
     * Tints the progress and background layers of the bar's LayerDrawable; the thumb is not
     * touched despite the parameter name. In landscape the given colors are ignored and white is
     * used, with the background at alpha 119 of 255. If the drawable is not a LayerDrawable or a
     * layer is missing, the exception is printed and the bar stays as it was.
     */
    private void tintSeekBar(SeekBar seekBar, int thumbColor, int progressBackgroundColor) {
        try {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

            LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);

            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                progressDrawable.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), mode);
                backgroundDrawable.setColorFilter(ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), android.R.color.white), 119), mode);
            } else {
                progressDrawable.setColorFilter(thumbColor, mode);
                backgroundDrawable.setColorFilter(progressBackgroundColor, mode);
            }

            // The tinted layers are stored back under the same ids.
            layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the views bound in onCreateView and an attached activity. The content font color, or
     * black if it is blank, drives the tint of every control. Color.parseColor throws on a string
     * it cannot parse.
     */
    private void applyCampaign() {
        int color = ContextCompat.getColor(getActivity(), android.R.color.black);

        if (campaign.getContentFontColor() != null && !campaign.getContentFontColor().isEmpty()) {
            color = Color.parseColor(campaign.getContentFontColor());
        }

        // The unplayed part of the bar uses the same color at alpha 119.
        tintSeekBar(timeline, color, ColorUtils.setAlphaComponent(color, 119));

        arrowView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        playOrPauseView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        progressTime.setTextColor(color);
        durationText.setTextColor(color);

        if (campaign.getTopbarTitle() != null && !campaign.getTopbarTitle().isEmpty()) {
            titleText.setText(campaign.getTopbarTitle());
            titleText.setTextColor(color);
        } else {
            titleText.setVisibility(View.GONE);
        }

        // Without an image path the default artwork is shown, and the image counts as ready at
        // once.
        if (campaign.getImage() == null || campaign.getImage().isEmpty()) {
            imageReady = true;
            image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_audio));
            hideSpinnerIfReady();
        } else {
            image.setVisibility(View.VISIBLE);
            // The campaign holds a relative path, which is appended to the API base URL.
            String imageUrl = ApiEndpoints.BASE_URL + campaign.getImage();

            Glide.with(getActivity())
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget() {
                        // Glide does not call this directly; onResourceReady below forwards to it.
                        public void showBitmap(Bitmap result, GlideAnimation glideAnimation) {
                            image.setImageBitmap(result);
                            imageReady = true;

                            hideSpinnerIfReady();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // If the download fails, a Base64 offline copy, when present, is
                            // decoded into a bitmap instead.
                            if (campaign.getImageOffline() != null && !campaign.getImageOffline().isEmpty()) {
                                byte[] decodedString = Base64.decode(campaign.getImageOffline(), Base64.DEFAULT);
                                image.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                            }

                            // The image counts as ready even after a failure, so the spinner can
                            // still be hidden.
                            imageReady = true;
                            hideSpinnerIfReady();
                            super.onLoadFailed(e, errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            showBitmap((Bitmap) resource, glideAnimation);
                        }
                    });

            if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
                image.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));
            }
        }

        // Without content text the WebView is hidden and the content counts as ready at once.
        if (campaign.getContentText() == null || campaign.getContentText().isEmpty()) {
            contentReady = true;
            hideSpinnerIfReady();
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setBackgroundColor(Color.TRANSPARENT);

            // The content font color goes into a CSS rule for the body, and the content text is
            // inserted unchanged as the body's HTML.
            String data = "<html><head><style type=\"text/css\">body{color: " + campaign.getContentFontColor() + ";}</style></head><body>" + campaign.getContentText() + "</body></html>";
            contentView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            contentView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    contentReady = true;
                    hideSpinnerIfReady();
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Anything that is not a web URL goes to the dialer as it is, such as a tel: link
                    if (!Patterns.WEB_URL.matcher(url).matches()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No dialer on this device
                        }
                    } else {
                        boolean handled = false;

                        // Listeners are consulted only when a PelriviaConfig instance exists.
                        // The campaign URL listener takes precedence over the item WebView
                        // listener. If neither handles the link, the static urlOpener gets it.
                        if (PelriviaConfig.getInstance() != null) {
                            if (PelriviaConfig.getOnCampaignURLClickListener() != null) {
                                handled = PelriviaConfig.getOnCampaignURLClickListener().onCampaignURLCLick(url);
                            } else if (PelriviaConfig.getOnItemWebViewClickListener() != null) {
                                handled = PelriviaConfig.getOnItemWebViewClickListener().onItemWebViewClick(url);
                            }
                        }

                        if (!handled) {
                            urlOpener.onIdentifierReceived(url);
                        }
                    }

                    // Returning true stops the WebView from loading any clicked link itself; every
                    // link is routed through the branches above.
                    return true;
                }
            });
        }

        // The text panel takes the content background color at alpha 170 of 255.
        if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
            textPart.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(campaign.getContentBackgroundColor()), 170));
        }

        // Any exception during player setup is printed; mediaPrepared then stays false, so the
        // spinner stays and the controls do nothing.
        try {
            // The player and all its listeners are created only once per fragment instance; after
            // onDestroy sets mediaPlayer to null, a new one would be built.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(ApiEndpoints.BASE_URL + campaign.getMedia());
                mediaPlayer.prepareAsync();
                // The duration in milliseconds becomes the seek bar maximum, so progress values
                // can be passed straight to seekTo. Calling start and then pause leaves the player
                // paused at the beginning, so the play button's resume calls start on a paused
                // player.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPrepared = true;
                        durationText.setText(formatTime(mp.getDuration()));
                        timeline.setMax(mp.getDuration());
                        mediaPlayer.start();
                        mediaPlayer.pause();

                        hideSpinnerIfReady();
                    }
                });
                // After completion the elapsed time shows the full duration and the button shows
                // the play icon again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (mediaPrepared) {
                            progressTime.setText(formatTime(mediaPlayer.getDuration()));
                            playOrPauseView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_media));
                        }
                    }
                });
                // Returning false makes MediaPlayer call the completion listener too, but
                // mediaPrepared is already false there, so it changes nothing on screen.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        mediaPrepared = false;
                        return false;
                    }
                });
                timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only seek on changes made by the user
                        if (fromUser) {
                            // Progress is in milliseconds, since the maximum was set to the
                            // duration in onPrepared.
                            mediaPlayer.seekTo(progress);
                            seekBar.setProgress(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                playOrPauseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mediaPrepared) {
                            if (!mediaPlayer.isPlaying()) {
                                resumePlayback();
                            } else {
                                mediaPlayer.pause();
                                // The paused position is saved so that resumePlayback can restore
                                // the seek bar to it.
                                playPosition = mediaPlayer.getCurrentPosition();
                                playOrPauseView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_media));
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from each place that sets one of the three flags, so whichever part finishes last
     * hides the spinner.
     */
    private void hideSpinnerIfReady() {
        if (contentReady && imageReady && mediaPrepared) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the player is prepared. It moves the bar to the saved position and
     * schedules the first progress update 100 ms ahead.
     */
    public void resumePlayback() {
        if (mediaPrepared) {
            timeline.setProgress(playPosition);
            handler.postDelayed(progressUpdater, 100);
            mediaPlayer.start();

            // The pause icon is shown only if start really left the player playing.
            if (mediaPlayer.isPlaying()) {
                playOrPauseView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_media));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.audio_animation_fragment, container, false);
        // Re-created by the framework, the fragment links to its activity.
        if (urlOpener == null) urlOpener = (OnIdentifierReceivedListener) getActivity();

        image = (ImageView) fragmentView.findViewById(R.id.image);
        arrowView = (ImageView) fragmentView.findViewById(R.id.arrow);
        titleLayout = (RelativeLayout) fragmentView.findViewById(R.id.title_layout);
        textPart = (RelativeLayout) fragmentView.findViewById(R.id.text_part);
        titleText = (TextView) fragmentView.findViewById(R.id.title);
        progressTime = (TextView) fragmentView.findViewById(R.id.progress_time);
        durationText = (TextView) fragmentView.findViewById(R.id.duration_media);
        timeline = (SeekBar) fragmentView.findViewById(R.id.timeline);
        contentView = (WebView) fragmentView.findViewById(R.id.content);
        playOrPauseView = (ImageView) fragmentView.findViewById(R.id.playOrPause);
        spinner = (ProgressBar) fragmentView.findViewById(R.id.spinner);

        // translationYBy is relative, so one click moves the panel down by its height minus the
        // title height and the next click moves it back up. For example, a 400 px panel with an 80
        // px title moves 320 px down, then 320 px up.
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!expanded) {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_up));
                    textPart.animate().translationYBy(textPart.getHeight() - titleLayout.getHeight()).start();
                    expanded = true;
                } else {
                    arrowView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_down));
                    textPart.animate().translationYBy(-textPart.getHeight() + titleLayout.getHeight()).start();
                    expanded = false;
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing frees the player's resources; nulling the field also stops progressUpdater
        // from rescheduling itself.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pairs with the registration in onStart, whose isRegistered check prevents
        // registering twice.
        EventBus.getDefault().unregister(this);

        // Pausing only a prepared player avoids calling pause in a state MediaPlayer rejects.
        if (mediaPlayer != null && playOrPauseView != null && mediaPrepared) {
            mediaPlayer.pause();
            playOrPauseView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_media));
        }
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
        super.onStop();

        // This stops the 100 ms polling; playback itself was already paused in onPause.
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Reposts itself every 100 ms while a player exists, copying the position into playPosition,
     * the seek bar and the elapsed text. Its setProgress calls arrive with fromUser false, so the
     * seek bar listener does not seek in response.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                playPosition = mediaPlayer.getCurrentPosition();
                timeline.setProgress(playPosition);
                progressTime.setText(formatTime(playPosition));

                handler.postDelayed(progressUpdater, 100);
            }
        }
    };
}
