/*
 * Filters EstimationItem objects by item name and rewrites an EstimationItemsListAdapter with the
 * matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.domain.EstimationItem;
import com.melberio.estimationpro.utils.EstimationItemsListAdapter;

import java.util.ArrayList;

public class SearchWithEstimationItem implements SearchBehaviour {
    private EstimationItemsListAdapter estimationItemsListAdapter;

    public SearchWithEstimationItem(EstimationItemsListAdapter estimationItemsListAdapter) {
        this.estimationItemsListAdapter = estimationItemsListAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        // Any other element type throws ClassCastException here.
        EstimationItem estimationItem = (EstimationItem) object;
        // The name is lowercased but the query is not, so "pipe" matches "PVC Pipe" and "Pipe"
        // does not.
        return estimationItem.getItemName().toLowerCase().contains(query);
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Empties the adapter, re-adds results in order, then calls notifyDataSetInvalidated.
        this.estimationItemsListAdapter.notifyDataSetChanged();
        this.estimationItemsListAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.estimationItemsListAdapter.addTo(results.get(i));
        }
        this.estimationItemsListAdapter.notifyDataSetInvalidated();
    }
}
