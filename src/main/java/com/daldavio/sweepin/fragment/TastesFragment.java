/*
 * Keeps a user's chosen taste categories in step with a grid of toggle buttons. Once the views are
 * bound, setAfterViews either asks the server for the saved tastes or, when the
 * "tastes_after_creation_frag_action" argument is true, only hides the host's spinner. A
 * BaseTastes reply fills both the working selection and the saved copy, then repaints every
 * button. Each click handler animates its button, repaints it, toggles its id in the working
 * selection, and tells the host whether the selection still matches the saved copy. Category ids
 * are used directly as indexes into the two drawable tables, so every button's id must stay
 * aligned with those arrays.
 */
package com.daldavio.sweepin.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.daldavio.sweepin.R;
import com.daldavio.sweepin.TastesActivity;
import com.daldavio.sweepin.json.tastes.BaseTastes;
import com.daldavio.sweepin.json.tastes.TastesError;
import com.daldavio.sweepin.request.api.TastesRequest;
import com.daldavio.sweepin.util.MyPrefs_;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Works only through its TastesFragment_ subclass, which fills myPrefs and the button fields and
 * wires each button's click to the matching addOrRemove method.
 */
public class TastesFragment extends BaseFragment {

    /**
     * Set by the subclass before onCreate runs, and read by showTutorial and executeTastesRequest.
     */
    MyPrefs_ myPrefs;

    /* UI */
    protected Button btnShopping;
    protected Button btnDrink;
    protected Button btnWellBeing;
    protected Button btnSport;
    protected Button btnShows;
    protected Button btnNightClub;
    protected Button btnPhoto;
    protected Button btnCulture;
    protected Button btnDeco;
    protected Button btnDiy;
    protected Button btnRestaurant;
    protected Button btnHealth;
    protected Button btnLocalCommerce;
    protected Button btnAuto;
    protected Button btnTrip;
    protected Button btnMusic;
    protected Button btnCraft;
    protected Button btnNature;
    protected Button btnTransport;
    protected Button btnShops;
    protected Button btnGoodsServices;

    /* Data */
    private TastesActivity mActivity;

    /**
     * Working selection that the clicks edit. It stays null until setAfterViews runs, and onEvent
     * checks for that null so a reply that arrives earlier is ignored.
     */
    private List<Integer> mCategoriesSelectedList;
    /**
     * Holds the last list the server returned. hasSameTastes compares against it and never changes
     * it; only a new reply replaces it.
     */
    private List<Integer> mCategoriesSavedList;
    // Backgrounds indexed by category id
    private int[] mCategoriesSelected = {0, 0, 0, R.drawable.taste_shopping, 0, R.drawable.taste_drink, R.drawable.taste_well_being,
            R.drawable.taste_sport, R.drawable.taste_shows, R.drawable.taste_night_club, R.drawable.taste_photo,
            R.drawable.taste_culture, R.drawable.taste_deco, R.drawable.taste_diy, R.drawable.taste_restaurant,
            R.drawable.taste_health, R.drawable.taste_local_commerce, R.drawable.taste_auto, R.drawable.taste_trip,
            R.drawable.taste_music, R.drawable.taste_craft, R.drawable.taste_nature, R.drawable.taste_transport,
            R.drawable.taste_shop, R.drawable.taste_goods_services};
    /**
     * Same length as mCategoriesSelected (25 entries), so any id that indexes one array indexes
     * the other. Indexes 0, 1, 2 and 4 hold 0, and no button passes those ids.
     */
    private int[] mCategoriesUnselected = {0, 0, 0, R.drawable.taste_unselected, 0, R.drawable.taste_unselected,
            R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected,
            R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected,
            R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected,
            R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected,
            R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected, R.drawable.taste_unselected};

    public TastesFragment() {
    }

    /**
     * Returns the subclass, because a plain TastesFragment would have null buttons and null prefs.
     */
    public static TastesFragment newInstance() {
        return new TastesFragment_();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity is not a TastesActivity.
        mActivity = (TastesActivity) context;
    }

    /**
     * Runs each time the view is bound. The lists are rebuilt, so a selection the user has not
     * saved is lost when the view is recreated.
     */
    public void setAfterViews() {
        mCategoriesSelectedList = new ArrayList<>();
        mCategoriesSavedList = new ArrayList<>();

        // getArguments() must return a Bundle, or this line throws. When the flag is true, no
        // request is sent, the lists stay empty and the buttons keep the look the layout gives
        // them.
        if (!getArguments().getBoolean("tastes_after_creation_frag_action", false)) {
            executeTastesRequest();
        } else {
            mActivity.changeSpinnerVisibility(false);
        }
    }

    public void showTutorial() {
        // The tutorial step only shows while the stored step count is below 4.
        if (myPrefs.nbStepsTutoTastes().get() < 4) {
            int[] loc = new int[2];
            // Passes the shopping button's screen position so the host can place the tutorial step
            // over it.
            btnShopping.getLocationOnScreen(loc);
            mActivity.displayTutoStep1_2(loc);
        }
    }

    public void executeTastesRequest() {
        // The outcome reaches the two @Subscribe onEvent methods below as a BaseTastes or a
        // TastesError.
        new TastesRequest(getActivity().getApplication(), myPrefs).executeGetTastes();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it also changes the fragment's
     * selection and its hasSameTastes result.
     */
    public List<Integer> getmCategoriesSelectedList() {
        return mCategoriesSelectedList;
    }

    public void makeShoppingVisible() {
        btnShopping.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEvent(BaseTastes pBaseTastes) {
        List<Integer> lTastesData = pBaseTastes.getData().getTastes();
        // A null or empty tastes list, or a reply that comes before setAfterViews, leaves the
        // lists and buttons as they are. The spinner is still hidden below.
        if (mCategoriesSelectedList != null && lTastesData != null && lTastesData.size() > 0) {
            // A reply to a request made again (the connection came back) replaces the earlier one.
            mCategoriesSelectedList.clear();
            mCategoriesSavedList.clear();
            mCategoriesSelectedList.addAll(lTastesData);
            mCategoriesSavedList.addAll(lTastesData);
            // Repaints every button from the new selection, since the lists were just replaced.
            initCategories();
        }
        mActivity.changeSpinnerVisibility(false);
    }

    @Subscribe
    public void onEvent(TastesError pTastesError) {
        // On error, both lists keep their current contents; only the spinner and a toast change.
        mActivity.changeSpinnerVisibility(false);
        Toast.makeText(getActivity(), getResources().getString(R.string.tastes_error), Toast.LENGTH_SHORT).show();
    }

    public void addOrRemoveShopping() {
        // Remove or add categories to categoriesSelected (local)
        if (isCategoryAdded(btnShopping, 3)) {
            // Integer.valueOf makes this List.remove(Object), which removes the element 3.
            // remove(3) with a plain int would remove the fourth position instead, or throw if the
            // list is shorter.
            mCategoriesSelectedList.remove(Integer.valueOf(3));
        } else {
            mCategoriesSelectedList.add(3);
        }
        // Example: saved [3], selected [3]; a click on shopping makes selected [], so
        // hasSameTastes gives false. A second click brings back [3] and true.
        mActivity.updateMenuIcon(hasSameTastes());
    }

    /**
     * Same toggle pattern as shopping. Each handler pairs one button with one id, and that id must
     * be the index of the button's drawable in both tables.
     */
    public void addOrRemoveDrink() {
        if (isCategoryAdded(btnDrink, 5)) {
            mCategoriesSelectedList.remove(Integer.valueOf(5));
        } else {
            mCategoriesSelectedList.add(5);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveWellBeing() {
        if (isCategoryAdded(btnWellBeing, 6)) {
            mCategoriesSelectedList.remove(Integer.valueOf(6));
        } else {
            mCategoriesSelectedList.add(6);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveSport() {
        if (isCategoryAdded(btnSport, 7)) {
            mCategoriesSelectedList.remove(Integer.valueOf(7));
        } else {
            mCategoriesSelectedList.add(7);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveShows() {
        if (isCategoryAdded(btnShows, 8)) {
            mCategoriesSelectedList.remove(Integer.valueOf(8));
        } else {
            mCategoriesSelectedList.add(8);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveNightClub() {
        if (isCategoryAdded(btnNightClub, 9)) {
            mCategoriesSelectedList.remove(Integer.valueOf(9));
        } else {
            mCategoriesSelectedList.add(9);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemovePhoto() {
        if (isCategoryAdded(btnPhoto, 10)) {
            mCategoriesSelectedList.remove(Integer.valueOf(10));
        } else {
            mCategoriesSelectedList.add(10);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveCulture() {
        if (isCategoryAdded(btnCulture, 11)) {
            mCategoriesSelectedList.remove(Integer.valueOf(11));
        } else {
            mCategoriesSelectedList.add(11);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveDeco() {
        if (isCategoryAdded(btnDeco, 12)) {
            mCategoriesSelectedList.remove(Integer.valueOf(12));
        } else {
            mCategoriesSelectedList.add(12);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveDiy() {
        if (isCategoryAdded(btnDiy, 13)) {
            mCategoriesSelectedList.remove(Integer.valueOf(13));
        } else {
            mCategoriesSelectedList.add(13);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveRestaurant() {
        if (isCategoryAdded(btnRestaurant, 14)) {
            mCategoriesSelectedList.remove(Integer.valueOf(14));
        } else {
            mCategoriesSelectedList.add(14);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveHealth() {
        if (isCategoryAdded(btnHealth, 15)) {
            mCategoriesSelectedList.remove(Integer.valueOf(15));
        } else {
            mCategoriesSelectedList.add(15);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveLocalCommerce() {
        if (isCategoryAdded(btnLocalCommerce, 16)) {
            mCategoriesSelectedList.remove(Integer.valueOf(16));
        } else {
            mCategoriesSelectedList.add(16);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveAuto() {
        if (isCategoryAdded(btnAuto, 17)) {
            mCategoriesSelectedList.remove(Integer.valueOf(17));
        } else {
            mCategoriesSelectedList.add(17);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveTrip() {
        if (isCategoryAdded(btnTrip, 18)) {
            mCategoriesSelectedList.remove(Integer.valueOf(18));
        } else {
            mCategoriesSelectedList.add(18);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveMusic() {
        if (isCategoryAdded(btnMusic, 19)) {
            mCategoriesSelectedList.remove(Integer.valueOf(19));
        } else {
            mCategoriesSelectedList.add(19);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveCraft() {
        if (isCategoryAdded(btnCraft, 20)) {
            mCategoriesSelectedList.remove(Integer.valueOf(20));
        } else {
            mCategoriesSelectedList.add(20);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveNature() {
        if (isCategoryAdded(btnNature, 21)) {
            mCategoriesSelectedList.remove(Integer.valueOf(21));
        } else {
            mCategoriesSelectedList.add(21);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveTransport() {
        if (isCategoryAdded(btnTransport, 22)) {
            mCategoriesSelectedList.remove(Integer.valueOf(22));
        } else {
            mCategoriesSelectedList.add(22);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveShops() {
        if (isCategoryAdded(btnShops, 23)) {
            mCategoriesSelectedList.remove(Integer.valueOf(23));
        } else {
            mCategoriesSelectedList.add(23);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    public void addOrRemoveGoodsServices() {
        if (isCategoryAdded(btnGoodsServices, 24)) {
            mCategoriesSelectedList.remove(Integer.valueOf(24));
        } else {
            mCategoriesSelectedList.add(24);
        }
        mActivity.updateMenuIcon(hasSameTastes());
    }

    /**
     * Paints each button from its membership in the selection. With an empty selection it does
     * nothing, so the layout's default look stays.
     */
    private void initCategories() {
        if (mCategoriesSelectedList.size() > 0) {
            changeDesignButton(btnShopping, 3, true);
            changeDesignButton(btnDrink, 5, true);
            changeDesignButton(btnWellBeing, 6, true);
            changeDesignButton(btnSport, 7, true);
            changeDesignButton(btnShows, 8, true);
            changeDesignButton(btnNightClub, 9, true);
            changeDesignButton(btnPhoto, 10, true);
            changeDesignButton(btnCulture, 11, true);
            changeDesignButton(btnDeco, 12, true);
            changeDesignButton(btnDiy, 13, true);
            changeDesignButton(btnRestaurant, 14, true);
            changeDesignButton(btnHealth, 15, true);
            changeDesignButton(btnLocalCommerce, 16, true);
            changeDesignButton(btnAuto, 17, true);
            changeDesignButton(btnTrip, 18, true);
            changeDesignButton(btnMusic, 19, true);
            changeDesignButton(btnCraft, 20, true);
            changeDesignButton(btnNature, 21, true);
            changeDesignButton(btnTransport, 22, true);
            changeDesignButton(btnShops, 23, true);
            changeDesignButton(btnGoodsServices, 24, true);
        }
    }

    /**
     * Checks containment both ways through size. Saved [3,5] and selected [5,3] give true; saved
     * [3,5,7] and selected [3,5] fail on size; saved [3,5] and selected [3,7] fail on containsAll.
     */
    private boolean hasSameTastes() {
        return (mCategoriesSavedList.containsAll(mCategoriesSelectedList) && mCategoriesSavedList.size() == mCategoriesSelectedList.size());
    }

    /**
     * Returns whether pId was in the selection before this click. As side effects it plays the
     * scale animation and paints the button in the state it will have after the caller toggles the
     * id.
     */
    private boolean isCategoryAdded(Button pBtn, int pId) {
        // Animation scale
        ScaleAnimation mEntryScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mEntryScale.setDuration(500);
        mEntryScale.setInterpolator(new OvershootInterpolator());
        pBtn.startAnimation(mEntryScale);

        // Read before changeDesignButton, which only paints the button and does not change the
        // list.
        boolean contains = mCategoriesSelectedList.contains(pId);
        changeDesignButton(pBtn, pId, false);
        return contains;
    }

    /**
     * With pInit true the button shows its current membership. With pInit false it shows the
     * opposite, the state the caller is about to create. Example: id 7 is selected and pInit is
     * false, so the button gets taste_unselected and primary text, and the caller then removes 7.
     */
    private void changeDesignButton(Button pBtn, int pId, boolean pInit) {
        if (pInit) {
            if (!mCategoriesSelectedList.contains(pId)) {
                pBtn.setBackground(ContextCompat.getDrawable(getActivity(), mCategoriesUnselected[pId]));
                pBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
            } else {
                pBtn.setBackground(ContextCompat.getDrawable(getActivity(), mCategoriesSelected[pId]));
                pBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
        } else {
            if (mCategoriesSelectedList.contains(pId)) {
                pBtn.setBackground(ContextCompat.getDrawable(getActivity(), mCategoriesUnselected[pId]));
                pBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
            } else {
                pBtn.setBackground(ContextCompat.getDrawable(getActivity(), mCategoriesSelected[pId]));
                pBtn.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
        }

    }
}
