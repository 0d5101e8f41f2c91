/*
 * Filters Invoice objects by customer name or invoice number and rewrites an InvoiceListAdapter
 * with the matches.
 */
package com.melberio.estimationpro.behaviour;

import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.utils.InvoiceListAdapter;

import java.util.ArrayList;

public class SearchWithInvoice implements SearchBehaviour {
    private InvoiceListAdapter invoiceListAdapter;

    public SearchWithInvoice(InvoiceListAdapter invoiceListAdapter) {
        this.invoiceListAdapter = invoiceListAdapter;
    }

    @Override
    public <T> boolean performSearch(T object, String query) {
        Invoice invoice = (Invoice) object;
        // True if either lowercased field contains the query; the query itself is not lowercased,
        // so "inv" can match "INV-7" but "INV" cannot.
        return invoice.getCustomerName().toLowerCase().contains(query) || invoice.getInvoiceNo().toLowerCase().contains(query);
    }

    @Override
    public <T> void publishResult(ArrayList<T> results) {
        // Replaces the adapter contents with results in order.
        this.invoiceListAdapter.notifyDataSetChanged();
        this.invoiceListAdapter.clear();
        for (int i = 0; i < results.size(); i++) {
            this.invoiceListAdapter.addTo(results.get(i));
        }
        this.invoiceListAdapter.notifyDataSetInvalidated();
    }
}
