/*
 * Filters InvoiceItem objects by item name and rewrites an InvoiceItemsListAdapter with the
 * matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.domain.InvoiceItem;
import com.melberio.estimationpro.utils.InvoiceItemsListAdapter;

import java.util.ArrayList;

public class SearchWithInvoiceItem implements SearchBehaviour {
    private InvoiceItemsListAdapter invoiceItemsListAdapter;

    public SearchWithInvoiceItem(InvoiceItemsListAdapter invoiceItemsListAdapter) {
        this.invoiceItemsListAdapter = invoiceItemsListAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        // Throws ClassCastException for any element that is not an InvoiceItem.
        InvoiceItem invoiceItem = (InvoiceItem) object;
        // An empty query matches every item; only the name is lowercased, so the query should
        // already be lowercase.
        return invoiceItem.getItemName().toLowerCase().contains(query);
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Clears and refills the adapter in result order, notifying before and invalidating after.
        this.invoiceItemsListAdapter.notifyDataSetChanged();
        this.invoiceItemsListAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.invoiceItemsListAdapter.addTo(results.get(i));
        }
        this.invoiceItemsListAdapter.notifyDataSetInvalidated();
    }
}
