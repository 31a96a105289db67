package com.daldavio.sweepin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.custom.ProgressBarCustom;
import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that creates myPrefs, inflates fragment_subscription and binds the views of
 * SubscribtionFragment, then calls setAfterViews.
 */
public final class SubscribtionFragment_
    extends SubscribtionFragment
    implements HasViews, OnViewChangedListener
{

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
        // @EFragment names no layout here, so fragment_subscription is inflated when the parent
        // gives no view; without a view the list would never be bound or loaded.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_subscription, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        lvSubscription = null;
        layoutSubscription = null;
        spinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once the content view exists, so findViewById resolves.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id, and then no listener is set.
        lvSubscription = ((ListView) hasViews.findViewById(R.id.lvSubscription));
        layoutSubscription = ((RelativeLayout) hasViews.findViewById(R.id.layoutSubscription));
        spinner = ((ProgressBarCustom) hasViews.findViewById(R.id.spinner));
        // Called last, after every field and listener is in place.
        setAfterViews();
    }
}
