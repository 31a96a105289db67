package com.daldavio.sweepin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds prefs creation, layout inflation, button lookup and click wiring on top of TastesFragment.
 * setAfterViews runs only once all buttons are bound.
 */
public final class TastesFragment_ extends TastesFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that the listener registered in init_ goes to it.
        // The previous notifier is restored afterwards so other fragments created later are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so myPrefs exists before any parent code that may need
        // it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so onViewChanged then finds no
        // buttons.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Otherwise the layout is inflated with attach false,
        // because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(2130903184, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the old view tree so it is not held after destruction. Until the next
        // onViewChanged, every button field is null and any click-handling or tutorial method
        // would throw NullPointerException.
        super.onDestroyView();
        contentView_ = null;
        btnShopping = null;
        btnDrink = null;
        btnWellBeing = null;
        btnSport = null;
        btnShows = null;
        btnNightClub = null;
        btnPhoto = null;
        btnCulture = null;
        btnDeco = null;
        btnDiy = null;
        btnRestaurant = null;
        btnHealth = null;
        btnLocalCommerce = null;
        btnAuto = null;
        btnTrip = null;
        btnMusic = null;
        btnCraft = null;
        btnNature = null;
        btnTransport = null;
        btnShops = null;
        btnGoodsServices = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreate comes after onAttach.
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the parent's onViewCreated has finished and contentView_ is set, so
        // findViewById can find the buttons.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id here must match the id used for the same button's click listener below. The two
        // lists are kept in step by hand.
        btnShopping = ((Button) hasViews.findViewById(2131755496));
        btnDrink = ((Button) hasViews.findViewById(2131755498));
        btnWellBeing = ((Button) hasViews.findViewById(2131755497));
        btnSport = ((Button) hasViews.findViewById(2131755499));
        btnShows = ((Button) hasViews.findViewById(2131755500));
        btnNightClub = ((Button) hasViews.findViewById(2131755514));
        btnPhoto = ((Button) hasViews.findViewById(2131755503));
        btnCulture = ((Button) hasViews.findViewById(2131755501));
        btnDeco = ((Button) hasViews.findViewById(2131755506));
        btnDiy = ((Button) hasViews.findViewById(2131755504));
        btnRestaurant = ((Button) hasViews.findViewById(2131755502));
        btnHealth = ((Button) hasViews.findViewById(2131755505));
        btnLocalCommerce = ((Button) hasViews.findViewById(2131755507));
        btnAuto = ((Button) hasViews.findViewById(2131755508));
        btnTrip = ((Button) hasViews.findViewById(2131755509));
        btnMusic = ((Button) hasViews.findViewById(2131755515));
        btnCraft = ((Button) hasViews.findViewById(2131755510));
        btnNature = ((Button) hasViews.findViewById(2131755512));
        btnTransport = ((Button) hasViews.findViewById(2131755516));
        btnShops = ((Button) hasViews.findViewById(2131755513));
        btnGoodsServices = ((Button) hasViews.findViewById(2131755511));
        {
            // A listener is attached only when the view exists, so a layout without this button
            // gets no click handler.
            View view_btn_Shopping = hasViews.findViewById(2131755496);
            if (view_btn_Shopping!= null) {
                view_btn_Shopping.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveShopping();
                    }
                });
            }
        }
        {
            View view_btn_Drink = hasViews.findViewById(2131755498);
            if (view_btn_Drink!= null) {
                view_btn_Drink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveDrink();
                    }
                });
            }
        }
        {
            View view_btn_WellBeing = hasViews.findViewById(2131755497);
            if (view_btn_WellBeing!= null) {
                view_btn_WellBeing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveWellBeing();
                    }
                });
            }
        }
        {
            View view_btn_Sport = hasViews.findViewById(2131755499);
            if (view_btn_Sport!= null) {
                view_btn_Sport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveSport();
                    }
                });
            }
        }
        {
            View view_btn_Shows = hasViews.findViewById(2131755500);
            if (view_btn_Shows!= null) {
                view_btn_Shows.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveShows();
                    }
                });
            }
        }
        {
            View view_btn_NightClub = hasViews.findViewById(2131755514);
            if (view_btn_NightClub!= null) {
                view_btn_NightClub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveNightClub();
                    }
                });
            }
        }
        {
            View view_btn_Photo = hasViews.findViewById(2131755503);
            if (view_btn_Photo!= null) {
                view_btn_Photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemovePhoto();
                    }
                });
            }
        }
        {
            View view_btn_Culture = hasViews.findViewById(2131755501);
            if (view_btn_Culture!= null) {
                view_btn_Culture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveCulture();
                    }
                });
            }
        }
        {
            View view_btn_Deco = hasViews.findViewById(2131755506);
            if (view_btn_Deco!= null) {
                view_btn_Deco.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveDeco();
                    }
                });
            }
        }
        {
            View view_btn_Diy = hasViews.findViewById(2131755504);
            if (view_btn_Diy!= null) {
                view_btn_Diy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveDiy();
                    }
                });
            }
        }
        {
            View view_btn_Restaurant = hasViews.findViewById(2131755502);
            if (view_btn_Restaurant!= null) {
                view_btn_Restaurant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveRestaurant();
                    }
                });
            }
        }
        {
            View view_btn_Health = hasViews.findViewById(2131755505);
            if (view_btn_Health!= null) {
                view_btn_Health.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveHealth();
                    }
                });
            }
        }
        {
            View view_btn_LocalCommerce = hasViews.findViewById(2131755507);
            if (view_btn_LocalCommerce!= null) {
                view_btn_LocalCommerce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveLocalCommerce();
                    }
                });
            }
        }
        {
            View view_btn_Auto = hasViews.findViewById(2131755508);
            if (view_btn_Auto!= null) {
                view_btn_Auto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveAuto();
                    }
                });
            }
        }
        {
            View view_btn_Trip = hasViews.findViewById(2131755509);
            if (view_btn_Trip!= null) {
                view_btn_Trip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveTrip();
                    }
                });
            }
        }
        {
            View view_btn_Music = hasViews.findViewById(2131755515);
            if (view_btn_Music!= null) {
                view_btn_Music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveMusic();
                    }
                });
            }
        }
        {
            View view_btn_Craft = hasViews.findViewById(2131755510);
            if (view_btn_Craft!= null) {
                view_btn_Craft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveCraft();
                    }
                });
            }
        }
        {
            View view_btn_Nature = hasViews.findViewById(2131755512);
            if (view_btn_Nature!= null) {
                view_btn_Nature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveNature();
                    }
                });
            }
        }
        {
            View view_btn_Transport = hasViews.findViewById(2131755516);
            if (view_btn_Transport!= null) {
                view_btn_Transport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveTransport();
                    }
                });
            }
        }
        {
            View view_btn_Shops = hasViews.findViewById(2131755513);
            if (view_btn_Shops!= null) {
                view_btn_Shops.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveShops();
                    }
                });
            }
        }
        {
            View view_btn_GoodsServices = hasViews.findViewById(2131755511);
            if (view_btn_GoodsServices!= null) {
                view_btn_GoodsServices.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveGoodsServices();
                    }
                });
            }
        }
        // Must stay last, because it relies on the buttons being bound. It runs on every view
        // recreation, which resets both lists and may send a new request.
        setAfterViews();
    }

}
