package com.melberio.estimationpro.utils;

import android.widget.Filter;

import com.melberio.estimationpro.behaviour.SearchBehaviour;

import java.util.ArrayList;

/**
 * Filters an adapter's list through a SearchBehaviour. The adapter's list is emptied and refilled
 * on every pass, so the full list is copied here when the filter is built.
 */
public class AppFilter<T> extends Filter {
    private final ArrayList<T> originalList;
    private final SearchBehaviour searchBehaviour;

    public AppFilter(ArrayList<T> list, SearchBehaviour searchBehaviour) {
        this.originalList = new ArrayList<>(list);
        this.searchBehaviour = searchBehaviour;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().toLowerCase();
        ArrayList<T> matches = new ArrayList<>();
        for (T item : originalList) {
            if (searchBehaviour.performSearch(item, query)) {
                matches.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        searchBehaviour.publishResult((ArrayList<T>) results.values);
    }
}
