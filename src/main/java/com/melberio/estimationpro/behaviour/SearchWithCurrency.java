/*
 * Filters Currency objects by code and rewrites a CurrencySpinnerAdapter with the matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.utils.CurrencySpinnerAdapter;

import java.util.ArrayList;
import java.util.Currency;

public class SearchWithCurrency implements SearchBehaviour {
    private CurrencySpinnerAdapter currencySpinnerAdapter;

    public SearchWithCurrency(CurrencySpinnerAdapter currencySpinnerAdapter) {
        this.currencySpinnerAdapter = currencySpinnerAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        // Throws ClassCastException if handed anything other than a Currency.
        Currency currency = (Currency) object;
        // Both sides are lowercased, so "us" matches "USD".
        return currency.getCurrencyCode().toLowerCase().contains(query.toLowerCase());
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Notifies change, empties the adapter, re-adds results in list order, then invalidates;
        // an empty list leaves the spinner empty.
        this.currencySpinnerAdapter.notifyDataSetChanged();
        this.currencySpinnerAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.currencySpinnerAdapter.addTo(results.get(i));
        }
        this.currencySpinnerAdapter.notifyDataSetInvalidated();
    }
}
