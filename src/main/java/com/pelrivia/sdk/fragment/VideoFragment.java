/*
 * Plays a campaign video with playback controls and optional HTML text, driven by a sticky
 * Campaign event from EventBus. onCreateView binds the views, onStart registers on the bus, and
 * the first Campaign delivered to onEventMainThread is stored and, for the "video-notification"
 * template, passed to applyCampaign. applyCampaign styles the views, loads the HTML and builds a
 * MediaPlayer that streams asynchronously. The playbackPosition field is shared by the polling
 * runnable, togglePlayback and the full screen button, which saves it to Preferences so that a
 * later onPrepared can seek back to it. onPause unregisters and pauses, onStop stops polling, and
 * onDestroy releases the player.
 */
package com.pelrivia.sdk.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.R;
import com.pelrivia.sdk.bridge.OnIdentifierReceivedListener;
import com.pelrivia.sdk.json.model.transmitter.Campaign;
import com.pelrivia.sdk.util.ApiEndpoints;
import com.pelrivia.sdk.util.Preferences;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the SurfaceTextureListener of its own TextureView, so that the video surface can be
 * handed to the player.
 */
public class VideoFragment extends Fragment implements TextureView.SurfaceTextureListener {

    /**
     * Static, so every instance uses the listener passed to the most recent newInstance call, or
     * the activity of a fragment re-created without one. It receives web links that no configured
     * listener intercepts.
     */
    private static OnIdentifierReceivedListener bridge;

    private RelativeLayout mainLayout;
    private TextView titleText;
    private WebView contentView;
    private TextureView videoView;
    private RelativeLayout textPart;

    private TextView progressTime;
    private TextView durationText;
    private SeekBar seekBar;
    private ProgressBar spinner;

    private MediaPlayer mediaPlayer;

    private ImageView playPauseButton;
    private ImageView fullScreenButton;

    /**
     * Holds the first Campaign delivered to this instance and is read only by applyCampaign.
     */
    private Campaign campaign;

    /**
     * Sticky events are delivered again on each register, and onStart registers again after every
     * onPause. This flag keeps later deliveries from replacing the campaign or rebuilding the
     * views.
     */
    private boolean received = false;

    /**
     * Becomes true in onPrepared and false in onError. It gates seeking, toggling, the full screen
     * button, the completion update and the pause in onPause, because calling these before
     * preparation would act on a player that has no duration.
     */
    private boolean prepared = false;

    /**
     * Position in milliseconds. It is refreshed every 100 ms by the runnable and on pause, and is
     * the value that the full screen button writes to Preferences.
     */
    private int playbackPosition = 0;

    /**
     * A no-argument Handler posts to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Polls the player every 100 ms to move the seek bar and the elapsed time. It is posted by
     * startPlayback and removed in onStop. It stops rescheduling itself only when mediaPlayer is
     * null.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                playbackPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(playbackPosition);
                progressTime.setText(formatTime(playbackPosition));
                handler.postDelayed(this, 100);
            }
        }
    };

    public VideoFragment() {

    }

    /**
     * Stores the callback in the static field before construction, so the new instance and any
     * existing ones all use it.
     */
    public static VideoFragment newInstance(OnIdentifierReceivedListener callback) {
        bridge = callback;
        return new VideoFragment();
    }

    /**
     * Splits the value into whole minutes and leftover seconds, each padded to two digits. For
     * example, 125000 ms gives 125 s, then 2 min and 5 s, so "02:05". Hours are not split off, so
     * 3723000 ms gives "62:03".
     */
    private String formatTime(long millis) {

        long seconds = millis / 1000;
        long minutes = seconds / 60;

        seconds = seconds % 60;

        String sec = String.valueOf(seconds);
        String min = String.valueOf(minutes);

        if (seconds < 10)
            sec = "0" + seconds;
        if (minutes < 10)
            min = "0" + minutes;

        return min + ":" + sec;

    }

    /**
     * Expects the progress drawable to be a LayerDrawable with progress and background layers. A
     * ClassCastException, or a NullPointerException from a missing layer, is caught and printed,
     * and the bar is left untinted.
     */
    private void tintSeekBar(SeekBar seekBar, int colorProgress, int colorBackground) {
        try {
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);

            // In portrait the caller's colours are used. In landscape the colours passed in are
            // ignored, and the bar becomes white over white at alpha 119 of 255, matching the dark
            // overlay that applyCampaign sets in landscape.
            if (getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                progress.setColorFilter(colorProgress, mode);
                background.setColorFilter(colorBackground, mode);
            } else {
                progress.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), mode);
                background.setColorFilter(ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), android.R.color.white), 119), mode);
            }

            layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            layerDrawable.setDrawableByLayerId(android.R.id.background, background);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the campaign to the views and, when needed, creates the player. Only the player
     * setup is inside the try, so a malformed colour string makes Color.parseColor throw an
     * IllegalArgumentException out of this method.
     */
    private void applyCampaign() {

        int customFontColor = ContextCompat.getColor(getActivity(), android.R.color.black);

        if (campaign.getContentFontColor() != null && !campaign.getContentFontColor().isEmpty()) {
            customFontColor = Color.parseColor(campaign.getContentFontColor());
        }

        // The track uses the font colour at alpha 119 of 255, which is about 47 percent opacity.
        tintSeekBar(seekBar, customFontColor, ColorUtils.setAlphaComponent(customFontColor, 119));

        // In portrait the controls and times take the font colour. In landscape they keep their
        // own colours, and the text area gets a translucent black backing instead.
        if (getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            playPauseButton.setColorFilter(new PorterDuffColorFilter(customFontColor, PorterDuff.Mode.MULTIPLY));
            fullScreenButton.setColorFilter(customFontColor);

            progressTime.setTextColor(customFontColor);
            durationText.setTextColor(customFontColor);

        } else {
            textPart.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), android.R.color.black), 119));

        }

        // Title and HTML content show only in portrait and only when their text is non-empty.
        // Otherwise they are set to GONE, so they take no space.
        if (campaign.getContentTitle() != null && !campaign.getContentTitle().isEmpty() && getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            titleText.setText(campaign.getContentTitle());
            titleText.setTextColor(customFontColor);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (campaign.getContentText() != null && !campaign.getContentText().isEmpty() && getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setBackgroundColor(Color.TRANSPARENT);

            // The campaign text becomes the HTML body as it is, and the same font colour string is
            // written into the CSS body colour.
            String content = "<html><head><style type=\"text/css\">body{color: " + campaign.getContentFontColor() + ";}</style></head><body>" + campaign.getContentText() + "</body></html>";


            // A null base URL makes the WebView treat the page as about:blank, so relative links
            // in the content have no base to resolve against.
            contentView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);


            // Always returns true, so the WebView itself never navigates. Web URLs go to the
            // campaign URL listener if one is set. Otherwise they go to the item WebView listener,
            // and only if neither handles them do they reach the bridge. Any other link, such as a
            // tel: one, opens the dialer as it is, which needs no call permission.
            contentView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        boolean isIntercepted = false;

                        if (PelriviaConfig.getInstance() != null) {
                            if (PelriviaConfig.getOnCampaignURLClickListener() != null)
                                isIntercepted = PelriviaConfig.getOnCampaignURLClickListener().onCampaignURLCLick(url);
                            else if (PelriviaConfig.getOnItemWebViewClickListener() != null) {
                                isIntercepted = PelriviaConfig.getOnItemWebViewClickListener().onItemWebViewClick(url);
                            }
                        }

                        if (!isIntercepted)
                            bridge.onIdentifierReceived(url);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No dialer on this device
                        }
                    }

                    return true;
                }
            });

        } else
            contentView.setVisibility(View.GONE);

        // Only the layout behind the video is coloured: a TextureView throws on a background for
        // apps that target Android N or later.
        if (campaign.getContentBackgroundColor() != null && !campaign.getContentBackgroundColor().isEmpty()) {
            mainLayout.setBackgroundColor(Color.parseColor(campaign.getContentBackgroundColor()));
        }

        try {
            // In portrait a player is built only if none exists yet. In landscape a new player and
            // new listeners are always set up.
            if (mediaPlayer == null || getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Raising the text part above the video keeps the controls on top where the two
                // overlap in the layout.
                textPart.bringToFront();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The stream URL is BASE_URL with the media path appended directly, with no
                // separator added.
                mediaPlayer.setDataSource(ApiEndpoints.BASE_URL + campaign.getMedia());
                // don't forget to call MediaPlayer.prepareAsync() method when you use constructor for
                // creating MediaPlayer
                mediaPlayer.prepareAsync();
                // Once ready, show the duration and either restore the saved position or stay paused at the start.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        prepared = true;
                        durationText.setText(formatTime(mediaPlayer.getDuration()));
                        seekBar.setMax(mediaPlayer.getDuration());

                        // A stored time of 0 means there is no saved position. Start then pause
                        // leaves the player paused at the start, and the runnable is not posted.
                        if (Preferences.getVideoTime(getActivity()) == 0) {
                            VideoFragment.this.mediaPlayer.start();
                            VideoFragment.this.mediaPlayer.pause();
                        } else {
                            // A saved value such as 42500 ms is cast to int, sought to 0:42, and
                            // played, with polling started by startPlayback.
                            playbackPosition = (int) Preferences.getVideoTime(getActivity());
                            VideoFragment.this.mediaPlayer.seekTo(playbackPosition);
                            startPlayback();
                        }

                        if (spinner != null)
                            spinner.setVisibility(View.GONE);
                    }
                });
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlayback();
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Sets the elapsed text to the full duration, because the last tick of the
                        // runnable can lag the real end by up to 100 ms.
                        if (VideoFragment.this.prepared) {
                            progressTime.setText(formatTime(mediaPlayer.getDuration()));
                            playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_media));
                        }
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning false makes MediaPlayer also call the completion listener.
                        // Since prepared is now false, that listener does nothing.
                        prepared = false;
                        return false;
                    }
                });

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only seeks that come from the user are applied after preparation. The
                        // runnable's own setProgress calls arrive with fromUser false, so they
                        // cause no seek.
                        if (VideoFragment.this.prepared) {
                            if (fromUser) {
                                mediaPlayer.seekTo(progress);
                                seekBar.setProgress(progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlayback();
                    }
                });

                fullScreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Before preparation the button does nothing. After it, the position is
                        // saved, then the opposite orientation is requested, and a player prepared
                        // later reads that position back in onPrepared.
                        if (prepared) {
                            Preferences.setVideoTime(getActivity(), playbackPosition);
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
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
     * Does nothing until prepared. Pausing records the exact position and shows the play icon,
     * while resuming goes through startPlayback so that polling restarts.
     */
    private void togglePlayback() {

        if (prepared) {
            if (mediaPlayer != null) {

                if (!mediaPlayer.isPlaying()) {
                    startPlayback();
                } else {
                    mediaPlayer.pause();
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_media));
                }

            }
        }


    }

    /**
     * Requires a created player and bound views. It syncs the bar to the saved position, schedules
     * polling, shows the pause icon, then starts the player.
     */
    public void startPlayback() {
        seekBar.setProgress(playbackPosition);
        handler.postDelayed(runnable, 100);
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_media));
        mediaPlayer.start();
    }

    /**
     * The cast throws a ClassCastException if the host activity does not implement
     * OnIdentifierReceivedListener.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework, the fragment links to its activity.
        if (bridge == null) bridge = (OnIdentifierReceivedListener) getActivity();
    }

    /**
     * Only finds and stores the views and hooks the surface listener. Styling waits for the
     * campaign event that arrives after onStart registers.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.video_animation_fragment, container, false);

        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        videoView = (TextureView) view.findViewById(R.id.video);
        videoView.setSurfaceTextureListener(this);

        textPart = (RelativeLayout) view.findViewById(R.id.text_part);

        progressTime = (TextView) view.findViewById(R.id.progress_time);
        durationText = (TextView) view.findViewById(R.id.duration_media);
        seekBar = (SeekBar) view.findViewById(R.id.timeline);
        contentView = (WebView) view.findViewById(R.id.content);

        playPauseButton = (ImageView) view.findViewById(R.id.playOrPause);
        fullScreenButton = (ImageView) view.findViewById(R.id.full_screen);

        titleText = (TextView) view.findViewById(R.id.title);

        spinner = (ProgressBar) view.findViewById(R.id.spinner);

        return view;
    }


    /**
     * Releases the player's native resources. Polling has already been removed in onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Sticky, so a Campaign posted before registration is still delivered during register in
     * onStart. With no threadMode given, later posts run on the posting thread. Other templates
     * are stored and marked received, but they change nothing on screen.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(Campaign campaign) {
        if (!received) {
            this.campaign = campaign;
            received = true;

            if (campaign.getTemplateType() != null && campaign.getTemplateType().equals("video-notification")) {
                applyCampaign();
            }

        }
    }

    /**
     * Unregistering here, with registration again in onStart, is what causes the sticky campaign
     * to be redelivered, which the received flag ignores. An unprepared player is not paused.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();

        if (mediaPlayer != null) {
            if (playPauseButton != null && prepared) {
                mediaPlayer.pause();
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_media));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the 100 ms polling. Starting playback again posts it anew.
        handler.removeCallbacks(runnable);
    }

    /**
     * Called when a {@link TextureView} is ready to be used.
     *
     * @param surface The surface returned by {@link TextureView#getSurfaceTexture()}.
     * @param width   The width of the surface
     * @param height  The height of the surface.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface for the player. It is attached only if a player already
        // exists at this moment.
        Surface videoSurface = new Surface(surface);

        //Now we can associate a surface with our media player
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(videoSurface);
        }
    }

    /**
     * Invoked when the {@link SurfaceTexture}'s buffers size changed.
     *
     * @param surface The surface returned by {@link TextureView#getSurfaceTexture()}.
     * @param width   The new width of the surface.
     * @param height  The new height of the surface.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Invoked when the specified {@link SurfaceTexture} is about to be destroyed.
     * If returns true, no rendering should happen inside the surface texture after this method
     * is invoked. If returns false, the client needs to call {@link SurfaceTexture#release()}.
     * Most applications should return true.
     *
     * @param surface The surface about to be destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    /**
     * Invoked when the specified {@link SurfaceTexture} is updated through
     * {@link SurfaceTexture#updateTexImage()}.
     *
     * @param surface The surface just updated.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
