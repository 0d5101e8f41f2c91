/*
 * Overrides loadInvoices of InvoiceListFragment to return the list from getUnPaidInvoices on the
 * inherited estimationDBAdapter.
 */
package com.melberio.estimationpro.fragment;

import com.melberio.estimationpro.domain.Invoice;

import java.util.ArrayList;

public class UnPaidInvoiceFragment extends InvoiceListFragment {
    @Override
    protected ArrayList<Invoice> loadInvoices() {
        return estimationDBAdapter.getUnPaidInvoices();
    }
}
