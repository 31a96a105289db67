/*
 * Fragment whose inviteFriends method shows an InviteDialogFragment; setAfterViews has an empty
 * body.
 */
package com.daldavio.sweepin.fragment;

import android.widget.ImageView;

import com.daldavio.sweepin.fragment.dialog.InviteDialogFragment;
import com.daldavio.sweepin.util.MyPrefs_;

public class CommunityFragment extends BaseFragment
{
    MyPrefs_ myPrefs;

    protected ImageView ivInviteFriends;

    public static CommunityFragment newInstance()
    {
        // The factory returns a CommunityFragment_ instance, not this class itself.
        return new CommunityFragment_();
    }

    public void setAfterViews()
    {
    }


    public void inviteFriends()
    {
        InviteDialogFragment inviteDialogFragment = InviteDialogFragment.newInstance();
        // The dialog is shown through this fragment's manager under the tag
        // "inviteDialogFragment".
        inviteDialogFragment.show(getFragmentManager(), "inviteDialogFragment");
        
    }
}
