package com.melberio.estimationpro.utils;

import android.widget.Filter;

import com.melberio.estimationpro.behaviour.SearchBehaviour;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Filters an adapter's list through a SearchBehaviour. The adapter's list is emptied and refilled
 * on every pass, so the rows that the last pass hid are kept here; each pass runs over the rows
 * the adapter holds now, with those put back in their places.
 */
public class AppFilter<T> extends Filter {
    private final ArrayList<T> list;
    private final SearchBehaviour searchBehaviour;
    private ArrayList<T> allRows;
    private HashSet<T> shownRows;

    public AppFilter(ArrayList<T> list, SearchBehaviour searchBehaviour) {
        this.list = list;
        this.allRows = new ArrayList<>(list);
        this.shownRows = new HashSet<>(list);
        this.searchBehaviour = searchBehaviour;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().toLowerCase();
        ArrayList<T> rows = new ArrayList<>(list);
        // Rows added since the last pass keep their place at the top or the end; each hidden row
        // goes back before the next shown row that the adapter still holds.
        int at = rows.size();
        while (at > 0 && !shownRows.contains(rows.get(at - 1))) at--;
        if (at == 0) at = rows.size();
        for (int i = allRows.size() - 1; i >= 0; i--) {
            T row = allRows.get(i);
            if (!shownRows.contains(row)) {
                rows.add(at, row);
            } else {
                int index = rows.indexOf(row);
                if (index >= 0) at = index;
            }
        }
        allRows = rows;
        ArrayList<T> matches = new ArrayList<>();
        for (T item : allRows) {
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
        shownRows = new HashSet<>(list);
    }
}
