/*
 * Shows a full-screen, non-cancelable notification dialog for one campaign out of a list shared
 * through static fields. newInstance stores that list and the chained flag. onStart registers with
 * EventBus so that a sticky Campaign event fills in the title and message. Each button removes the
 * current campaign from the list. It then either reposts the shorter list as a sticky event, so
 * the next campaign can be shown, or finishes the host activity. Some paths first start the
 * configured activity.
 */
package com.pelrivia.sdk.fragment.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivia.sdk.PelriviaConfig;
import com.pelrivia.sdk.R;
import com.pelrivia.sdk.json.model.transmitter.Campaign;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SimplePushDialogFragment extends DialogFragment {
    /**
     * Static, so every instance shares these two values and each newInstance call overwrites them.
     */
    private static boolean chained;
    private static List<Campaign> campaigns;
    /**
     * Set only by the sticky event handler, so both buttons rely on that event having arrived
     * first.
     */
    private Campaign campaign;
    private TextView titleView;
    private TextView messageView;

    public static SimplePushDialogFragment newInstance(boolean chained, List<Campaign> campaigns) {
        SimplePushDialogFragment.campaigns = campaigns;
        SimplePushDialogFragment frag = new SimplePushDialogFragment();
        // With cancel turned off, back presses and outside touches do not close the dialog, so the
        // two buttons are the only way out.
        frag.setCancelable(false);
        SimplePushDialogFragment.chained = chained;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.simple_push_dialog);

        // A transparent window background lets only the layout's own shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        titleView = (TextView) dialog.findViewById(R.id.title);
        titleView.setTextColor(ContextCompat.getColor(getActivity(), PelriviaConfig.getInstance().getColorTitleDialog()));
        // The cast requires the title's background in the layout to be a GradientDrawable, which
        // is then filled with the configured dialog color.
        GradientDrawable gradientDrawable = (GradientDrawable) titleView.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(getActivity(), PelriviaConfig.getInstance().getColorDialog()));

        Button closeButton = (Button) dialog.findViewById(R.id.close_button);
        Drawable closeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear);
        // MULTIPLY tints the close icon with the title text color.
        closeIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), PelriviaConfig.getInstance().getColorTitleDialog()), PorterDuff.Mode.MULTIPLY));
        closeButton.setBackground(closeIcon);

        Button positiveButton = (Button) dialog.findViewById(R.id.positive_button);
        positiveButton.setTextColor(ContextCompat.getColor(getActivity(), PelriviaConfig.getInstance().getColorDialog()));

        messageView = (TextView) dialog.findViewById(R.id.message);

        // Without a configured font, the layout's default typeface stays.
        if (PelriviaConfig.getInstance().getFontDialog() != null) {
            titleView.setTypeface(PelriviaConfig.getInstance().getFontDialog());
            messageView.setTypeface(PelriviaConfig.getInstance().getFontDialog());
            positiveButton.setTypeface(PelriviaConfig.getInstance().getFontDialog());
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the campaign is removed, so the activity starts when the dialog
                // is not chained or this is the last campaign. Example: chained with 3 campaigns,
                // size is 3, so nothing starts. Chained with 1, it starts.
                if (!chained || campaigns.size() <= 1) {
                    try {
                        Intent intent;
                        // Either the current activity is brought back to the front, or the main
                        // activity is started by class name. A missing class is only logged, and
                        // the click goes on.
                        if (PelriviaConfig.getInstance().isUsingCurrentActivity()) {
                            intent = new Intent(getActivity(), Class.forName(PelriviaConfig.getInstance().getCurrentActivity()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        } else {
                            intent = new Intent(getActivity(), Class.forName(PelriviaConfig.getMainActivity(getActivity())));
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The identifier goes to the catch-identifier listener if one is set, otherwise to
                // the simple-animation listener, and at most one of them is called.
                if (PelriviaConfig.getOnCatchIdentifierListener() != null) {
                    PelriviaConfig.getOnCatchIdentifierListener().onCatchIdentifier(campaign.getIdentifier());
                } else if (PelriviaConfig.getOnHandleSimpleAnimationListener() != null) {
                    PelriviaConfig.getOnHandleSimpleAnimationListener().onHandleIdentifier(campaign.getIdentifier());
                }
                // Removing the campaign before the size check means that check counts only the
                // campaigns left. Example: chained with 3, 2 remain, so the list is reposted.
                campaigns.remove(campaign);
                dismiss();
                if (chained && campaigns.size() != 0) {
                    EventBus.getDefault().postSticky(campaigns);
                } else {
                    getActivity().finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close removes the campaign first, so here a chained list of 1 drops to 0 and the
                // activity starts. An unchained dialog never starts an activity from this button.
                campaigns.remove(campaign);

                if (chained && campaigns.size() == 0) {
                    try {
                        Intent intent;
                        if (PelriviaConfig.getInstance().isUsingCurrentActivity()) {
                            intent = new Intent(getActivity(), Class.forName(PelriviaConfig.getInstance().getCurrentActivity()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        } else {
                            intent = new Intent(getActivity(), Class.forName(PelriviaConfig.getMainActivity(getActivity())));
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                dismiss();
                if (chained && campaigns.size() != 0) {
                    EventBus.getDefault().postSticky(campaigns);
                } else {
                    getActivity().finish();
                }
            }
        });

        return dialog;
    }

    /**
     * Sticky delivery hands over the last posted Campaign as soon as onStart registers. The views
     * already exist at that point because onCreateDialog runs before onStart. Only the
     * "simple-notification" template sets the text, but the campaign is stored for any template.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(Campaign campaign) {
        this.campaign = campaign;
        if (this.campaign.getTemplateType() != null && this.campaign.getTemplateType().equals("simple-notification")) {
            titleView.setText(this.campaign.getPoiName());
            messageView.setText(this.campaign.getTitle());
        }
    }

    @Override
    public void onPause() {
        // Once unregistered here, the fragment registers again only on its next onStart.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
}
