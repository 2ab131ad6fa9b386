/*
 * Shows a two-tab product catalog in which the serviette tab and the protege tab each list
 * CatalogItem entries, built from the image arrays in Constants paired with the product_categories
 * title and description string arrays. The selected tab is kept in the static
 * AlwaysApp.current_type, so it outlives this fragment instance and is read again in onCreateView
 * and onResume. Each tab button swaps a fresh CatalogAdapter into the list and records the choice.
 * Tapping a row opens CatalogFragmentFR in the main container with the row position and the
 * adapter's type, and adds it to the back stack.
 */
package com.cylevik.always.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cylevik.always.AlwaysActivity;
import com.cylevik.always.AlwaysApp;
import com.cylevik.always.adapters.CatalogAdapter;
import com.cylevik.always.model.CatalogItem;
import com.cylevik.always.model.Constants;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;

public class CatalogFragmentProducts extends Fragment {

    /**
     * TYPE_ALL is never assigned in this class; any current_type other than TYPE_SERVIETTES,
     * TYPE_ALL included, selects the protege tab.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_SERVIETTES = 1;
    public static final int TYPE_PROTEGE = 2;

    ListView list;
    Button btnCatalogServiettes, btnCatalogProtege;
    CatalogAdapter adapter;

    /**
     * Both lists are filled once and then kept with the fragment; tab switches only wrap one of
     * them in a new adapter.
     */
    ArrayList<CatalogItem> arrayCatalogServiettes = new ArrayList<CatalogItem>();
    ArrayList<CatalogItem> arrayCatalogProtege = new ArrayList<CatalogItem>();

    Activity activity;

    CatalogFragmentFR catalogFragmentFR;
    SharedPreferences prefs;

    String[] titles, descriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.catalog_choose_product,
                container, false);

        // The host must be an AlwaysActivity, or this cast throws ClassCastException.
        activity = (AlwaysActivity) getActivity();

        // Titles and descriptions are indexed in parallel with the image arrays. Each string array
        // therefore needs at least as many entries as there are serviette images, and at least 4
        // plus the number of protege images.
        titles = getResources()
                .getStringArray(R.array.product_categories);
        descriptions = getResources().getStringArray(R.array.product_categories_descriptions);

        if (activity != null) {
            // The order matters: initiateVars sets backgrounds on the buttons found by initViews,
            // setList installs the adapter that initiateVars builds, and the click listeners use
            // the list that setList finds.
            initViews(view);
            initiateVars();
            setList(view);
            setOnClicks();

        }

        return view;
    }

    private void initiateVars() {
        // The guard stops the lists from being filled twice. When this fragment returns from the
        // back stack, its fields survive and onCreateView runs again, so without the guard every
        // item would be appended a second time.
        if (adapter == null) {

            for (int i = 0; i < Constants.catalog_images_Serviettes.length; i++) {
                arrayCatalogServiettes.add(new CatalogItem(
                        Constants.catalog_images_Serviettes[i], descriptions[i], titles[i]));
            }
            // Protege entries follow the four serviette entries in the string arrays
            for (int i = 0; i < Constants.catalog_images_Protege.length; i++) {
                // For example, protege item 0 takes titles[4] and descriptions[4], and item 1
                // takes index 5.
                arrayCatalogProtege.add(new CatalogItem(
                        Constants.catalog_images_Protege[i], descriptions[i + 4], titles[i+4]));
            }

            if (AlwaysApp.current_type == TYPE_SERVIETTES) {
                adapter = new CatalogAdapter(activity, arrayCatalogServiettes);
                btnCatalogServiettes
                .setBackgroundResource(R.drawable.products_tab_1);
                btnCatalogProtege
                .setBackgroundResource(R.drawable.products_tab_2_off);
            } else {
                btnCatalogServiettes
                .setBackgroundResource(R.drawable.products_tab_1_off);
                btnCatalogProtege
                .setBackgroundResource(R.drawable.products_tab_2_on);
                adapter = new CatalogAdapter(activity, arrayCatalogProtege);
            }

            // startCatalogGallery forwards the adapter's type, so every new adapter has its type
            // set right after it is built.
            adapter.setType(AlwaysApp.current_type);
        }
    }

    private void setList(View view) {
        if (view != null) {
            list = (ListView) view.findViewById(R.id.listViewCatalog);
            if (adapter != null) {
                list.setAdapter(adapter);
            }

            // The position is the row index in whichever tab's list is installed, so the same
            // position names different products depending on the active tab.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {
                    startCatalogGallery("type", position);
                }
            });
        }
    }

    private void initViews(View view) {
        if (view != null) {
            btnCatalogServiettes = (Button) view
                    .findViewById(R.id.btnCatalogServiettes);
            btnCatalogProtege = (Button) view
                    .findViewById(R.id.btnCatalogProtege);
        }
    }

    private void setOnClicks() {
        // Each tap builds a new adapter rather than reusing one. It also writes the choice to
        // AlwaysApp.current_type, so onResume and a later onCreateView show the same tab.
        btnCatalogServiettes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtils.analyticsSendEvent(getActivity(),
                        "catalog page", "tap", String.format("products category %s tab", "serviette"), 0L);
                AlwaysApp.current_type = TYPE_SERVIETTES;
                btnCatalogServiettes
                        .setBackgroundResource(R.drawable.products_tab_1);
                btnCatalogProtege
                        .setBackgroundResource(R.drawable.products_tab_2_off);
                adapter = new CatalogAdapter(activity,
                        arrayCatalogServiettes);
                list.setAdapter(adapter);
                adapter.setType(TYPE_SERVIETTES);
            }
        });

        btnCatalogProtege.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsUtils.analyticsSendEvent(getActivity(),
                        "catalog page", "tap", String.format("products category %s tab", "protege"), 0L);
                // Mirrors the serviette listener, with the tab backgrounds reversed and
                // TYPE_PROTEGE recorded.
                AlwaysApp.current_type = TYPE_PROTEGE;
                adapter = new CatalogAdapter(activity, arrayCatalogProtege);
                list.setAdapter(adapter);
                adapter.setType(TYPE_PROTEGE);
                btnCatalogServiettes
                        .setBackgroundResource(R.drawable.products_tab_1_off);
                btnCatalogProtege
                        .setBackgroundResource(R.drawable.products_tab_2_on);
            }
        });
    }

    /**
     * Calls setBackLocked(true) on the host, then replaces main_container with a new
     * CatalogFragmentFR whose arguments carry the row position, the type and the catalog fragment
     * tag.
     */
    protected void startCatalogGallery(String type, int position) {

        GoogleAnalyticsUtils.analyticsSendEvent(getActivity(),
                "catalog page", "tap", "products category button", 0L);

        ((AlwaysActivity) activity).setBackLocked(true);
        catalogFragmentFR = new CatalogFragmentFR();

        Bundle args = new Bundle();
        args.putInt("position", position);
        // The type is taken from the adapter rather than from current_type, so it matches the list
        // the row was tapped in.
        args.putInt("type", adapter.getType());
        args.putString("fragment", CatalogFragmentFR.FRAGMENT_CATALOG);
        catalogFragmentFR.setArguments(args);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        for (int i = 0; i < 100000; i++) {

        }
        fragmentTransaction.replace(R.id.main_container, catalogFragmentFR);
        // Because the transaction goes on the back stack, this fragment instance is kept and only
        // its view is rebuilt on return, which is the case the guard in initiateVars handles.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    @Override
    public void onResume() {

        // onResume runs after onCreateView, so newly inflated tab buttons get their backgrounds
        // here even when initiateVars skipped them because an adapter already existed.
        if (AlwaysApp.current_type == TYPE_SERVIETTES) {
            adapter = new CatalogAdapter(activity, arrayCatalogServiettes);
            // The buttons are null only when onCreateView found no activity and built no views, so
            // in that case only the adapter is rebuilt.
            if (btnCatalogServiettes != null) {
                btnCatalogServiettes
                        .setBackgroundResource(R.drawable.products_tab_1);
                btnCatalogProtege
                        .setBackgroundResource(R.drawable.products_tab_2_off);
            }
        } else {
            if (btnCatalogServiettes != null) {
                btnCatalogServiettes
                        .setBackgroundResource(R.drawable.products_tab_1_off);
                btnCatalogProtege
                        .setBackgroundResource(R.drawable.products_tab_2_on);
            }
            adapter = new CatalogAdapter(activity, arrayCatalogProtege);
        }

        adapter.setType(AlwaysApp.current_type);

        super.onResume();
    }
}
