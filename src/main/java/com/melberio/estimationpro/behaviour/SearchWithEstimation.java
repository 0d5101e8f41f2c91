/*
 * Filters Estimation objects by customer name or estimation number and rewrites an
 * EstimationListAdapter with the matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.utils.EstimationListAdapter;

import java.util.ArrayList;

public class SearchWithEstimation implements SearchBehaviour {
    private EstimationListAdapter estimationListAdapter;

    public SearchWithEstimation(EstimationListAdapter estimationListAdapter) {
        this.estimationListAdapter = estimationListAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        Estimation estimation = (Estimation) object;
        // Either field matching is enough; the fields are lowercased but the query is not, so it
        // must already be lowercase to match letters.
        return estimation.getCustomerName().toLowerCase().contains(query) || estimation.getEstimationNo().toLowerCase().contains(query);
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Replaces the adapter contents with results in order; an empty list clears it.
        this.estimationListAdapter.notifyDataSetChanged();
        this.estimationListAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.estimationListAdapter.addTo(results.get(i));
        }
        this.estimationListAdapter.notifyDataSetInvalidated();
    }
}
