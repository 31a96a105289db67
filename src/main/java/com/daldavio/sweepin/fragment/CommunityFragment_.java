/*
 * Once onCreate has put this instance's notifier in place, init_ builds myPrefs and registers the
 * fragment with that notifier. onCreateView keeps the created view in contentView_, and
 * findViewById searches only that view. onViewCreated then fires the notifier, which calls
 * onViewChanged to bind the view before setAfterViews. onDestroyView drops the view references so
 * the next onViewCreated binds them again.
 */
package com.daldavio.sweepin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that creates myPrefs, inflates fragment_community and wires ivInviteFriends to
 * inviteFriends, then calls setAfterViews.
 */
public final class CommunityFragment_
    extends CommunityFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Null before onCreateView and after onDestroyView, and findViewById then returns null for
     * every id.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same order as MyAccountFragment_: init_ registers with this instance's notifier before
        // the parent's onCreate, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; fragment_community is inflated only when the parent returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_community, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the fragment holds no destroyed view; onViewChanged sets it again on the next
        // view.
        ivInviteFriends = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used in onCreate, so the fragment must already be attached when
        // onCreate runs.
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier calls onViewChanged on the listener registered in init_, so binding runs
        // only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id, and then no listener is set.
        ivInviteFriends = ((ImageView) hasViews.findViewById(R.id.ivInviteFriends));
        {
            View view = hasViews.findViewById(R.id.ivInviteFriends);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommunityFragment_.this.inviteFriends();
                    }
                });
            }
        }
        // Runs after binding and before onStart, so BaseFragment sees any EventBus registration
        // made here.
        setAfterViews();
    }
}
