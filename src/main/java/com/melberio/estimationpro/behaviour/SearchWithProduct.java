/*
 * Filters Product objects by name and rewrites a ProductMasterListAdapter with the matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.domain.Product;
import com.melberio.estimationpro.utils.ProductMasterListAdapter;

import java.util.ArrayList;

public class SearchWithProduct implements SearchBehaviour {
    private ProductMasterListAdapter productMasterListAdapter;

    public SearchWithProduct(ProductMasterListAdapter productMasterListAdapter) {
        this.productMasterListAdapter = productMasterListAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        Product product = (Product) object;
        // Lowercased name against the query as given: "bolt" matches "Hex Bolt", "Bolt" does not.
        return product.getProductName().toLowerCase().contains(query);
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Clears the adapter, adds each result in order, then calls notifyDataSetInvalidated; with
        // no results the adapter ends empty.
        this.productMasterListAdapter.notifyDataSetChanged();
        this.productMasterListAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.productMasterListAdapter.addTo(results.get(i));
        }
        this.productMasterListAdapter.notifyDataSetInvalidated();
    }
}
