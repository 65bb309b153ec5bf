/*
 * Runnable posted by the country picker that selects fragment.selectedCountryIndex in the list,
 * reading the index when it runs rather than when posted.
 */
package com.garrovo.my2c2psdk.fragments;

import android.widget.ListView;

final class CountryScrollTask implements Runnable {

    CountryScrollTask(CardPaymentFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public final void run() {
        listView.setSelection(fragment.selectedCountryIndex);
    }

    private final ListView listView;
    private CardPaymentFragment fragment;
}
