/*
 * Supplies what TastesFragment needs through the AndroidAnnotations view API: it creates the
 * preferences, inflates fragment_tastes, binds the 21 buttons by id, attaches click listeners to
 * the toggle methods and then calls setAfterViews. During onCreate it installs its own
 * OnViewChangedNotifier so that init_ registers this fragment with it. onViewCreated later fires
 * that notifier, which calls onViewChanged with this fragment as the HasViews source, so every
 * lookup resolves inside the inflated content view. onDestroyView drops the view and all button
 * references.
 */
package com.daldavio.sweepin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.util.MyPrefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * HasViews lets the notifier look views up through this fragment; OnViewChangedListener lets the
 * fragment receive the binding callback.
 */
public final class TastesFragment_ extends TastesFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance, so only listeners registered during this fragment's onCreate are
     * notified for its views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null before onCreateView and after onDestroyView; findViewById then returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current. It is put back after
        // super.onCreate so registrations made elsewhere go to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while this fragment's notifier is current, so that its registration call lands
        // on onViewChangedNotifier_.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside this fragment's own root view, which onViewChanged relies on when it
        // binds buttons.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_tastes only when the superclass's onCreateView returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_tastes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference so none outlives the view. The next onViewCreated binds them
        // again and calls setAfterViews again.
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
        // getActivity() is used here, so this has to run while the fragment is attached; onCreate
        // is one such point.
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, then fires the notifier, which calls
        // onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the view with that id is not a Button. An id
        // missing from the layout leaves the field null.
        btnShopping = ((Button) hasViews.findViewById(R.id.btn_Shopping));
        btnDrink = ((Button) hasViews.findViewById(R.id.btn_Drink));
        btnWellBeing = ((Button) hasViews.findViewById(R.id.btn_WellBeing));
        btnSport = ((Button) hasViews.findViewById(R.id.btn_Sport));
        btnShows = ((Button) hasViews.findViewById(R.id.btn_Shows));
        btnNightClub = ((Button) hasViews.findViewById(R.id.btn_NightClub));
        btnPhoto = ((Button) hasViews.findViewById(R.id.btn_Photo));
        btnCulture = ((Button) hasViews.findViewById(R.id.btn_Culture));
        btnDeco = ((Button) hasViews.findViewById(R.id.btn_Deco));
        btnDiy = ((Button) hasViews.findViewById(R.id.btn_Diy));
        btnRestaurant = ((Button) hasViews.findViewById(R.id.btn_Restaurant));
        btnHealth = ((Button) hasViews.findViewById(R.id.btn_Health));
        btnLocalCommerce = ((Button) hasViews.findViewById(R.id.btn_LocalCommerce));
        btnAuto = ((Button) hasViews.findViewById(R.id.btn_Auto));
        btnTrip = ((Button) hasViews.findViewById(R.id.btn_Trip));
        btnMusic = ((Button) hasViews.findViewById(R.id.btn_Music));
        btnCraft = ((Button) hasViews.findViewById(R.id.btn_Craft));
        btnNature = ((Button) hasViews.findViewById(R.id.btn_Nature));
        btnTransport = ((Button) hasViews.findViewById(R.id.btn_Transport));
        btnShops = ((Button) hasViews.findViewById(R.id.btn_Shops));
        btnGoodsServices = ((Button) hasViews.findViewById(R.id.btn_GoodsServices));
        {
            // Looks the view up again instead of reusing the field, and only attaches a listener
            // when the view exists.
            View view_btn_Shopping = hasViews.findViewById(R.id.btn_Shopping);
            if (view_btn_Shopping!= null) {
                view_btn_Shopping.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each listener calls the toggle method for the same button, so the id
                        // passed in that method must match this button.
                        addOrRemoveShopping();
                    }
                });
            }
        }
        {
            View view_btn_Drink = hasViews.findViewById(R.id.btn_Drink);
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
            View view_btn_WellBeing = hasViews.findViewById(R.id.btn_WellBeing);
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
            View view_btn_Sport = hasViews.findViewById(R.id.btn_Sport);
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
            View view_btn_Shows = hasViews.findViewById(R.id.btn_Shows);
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
            View view_btn_NightClub = hasViews.findViewById(R.id.btn_NightClub);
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
            View view_btn_Photo = hasViews.findViewById(R.id.btn_Photo);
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
            View view_btn_Culture = hasViews.findViewById(R.id.btn_Culture);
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
            View view_btn_Deco = hasViews.findViewById(R.id.btn_Deco);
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
            View view_btn_Diy = hasViews.findViewById(R.id.btn_Diy);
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
            View view_btn_Restaurant = hasViews.findViewById(R.id.btn_Restaurant);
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
            View view_btn_Health = hasViews.findViewById(R.id.btn_Health);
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
            View view_btn_LocalCommerce = hasViews.findViewById(R.id.btn_LocalCommerce);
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
            View view_btn_Auto = hasViews.findViewById(R.id.btn_Auto);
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
            View view_btn_Trip = hasViews.findViewById(R.id.btn_Trip);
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
            View view_btn_Music = hasViews.findViewById(R.id.btn_Music);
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
            View view_btn_Craft = hasViews.findViewById(R.id.btn_Craft);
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
            View view_btn_Nature = hasViews.findViewById(R.id.btn_Nature);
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
            View view_btn_Transport = hasViews.findViewById(R.id.btn_Transport);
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
            View view_btn_Shops = hasViews.findViewById(R.id.btn_Shops);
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
            View view_btn_GoodsServices = hasViews.findViewById(R.id.btn_GoodsServices);
            if (view_btn_GoodsServices!= null) {
                view_btn_GoodsServices.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrRemoveGoodsServices();
                    }
                });
            }
        }
        // Runs after all 21 buttons are bound and wired, because the tastes reply it may trigger
        // calls initCategories, which paints each of them.
        setAfterViews();
    }

}
