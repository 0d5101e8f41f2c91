/*
 * Filters Customer objects by name and rewrites a CustomerMasterListAdapter with the matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.utils.CustomerMasterListAdapter;

import java.util.ArrayList;

public class SearchWithCustomer implements SearchBehaviour {
    private CustomerMasterListAdapter customerMasterListAdapter;

    public SearchWithCustomer(CustomerMasterListAdapter customerMasterListAdapter) {
        this.customerMasterListAdapter = customerMasterListAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        Customer customer = (Customer) object;
        // Only the name is lowercased; the query is used as passed, so "ann" matches "Anna" while
        // "Ann" does not.
        return customer.getCustomerName().toLowerCase().contains(query);
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Empties the adapter and re-adds results in list order, notifying change before and
        // invalidation after.
        this.customerMasterListAdapter.notifyDataSetChanged();
        this.customerMasterListAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.customerMasterListAdapter.addTo(results.get(i));
        }
        this.customerMasterListAdapter.notifyDataSetInvalidated();
    }
}
