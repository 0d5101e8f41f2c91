/*
 * Base for the invoice tabs. onCreateView opens a DBAdapter and hooks up the list. Each onResume
 * reloads the rows through the subclass's loadInvoices and installs a fresh InvoiceListAdapter. A
 * tap stores the chosen invoice under the active-estimation preference keys and opens
 * InvoiceItemsActivity. Filtering, adding and updating work on the current adapter, so they need
 * refreshView to have run.
 */
package com.melberio.estimationpro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.activity.InvoiceItemsActivity;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.utils.InvoiceListAdapter;
import com.melberio.estimationpro.utils.Preferences;

import java.util.ArrayList;

/**
 * One tab of the invoice screen. Each tab loads its own invoices and reloads them whenever it
 * comes back, so a payment recorded meanwhile shows.
 */
abstract class InvoiceListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView invoiceListView;
    private ArrayList<Invoice> invoices = new ArrayList<>();
    private InvoiceListAdapter invoiceListAdapter;
    /**
     * Opened in onCreateView; the subclasses' loadInvoices uses it, so loadInvoices cannot run
     * before the view is created.
     */
    protected DBAdapter estimationDBAdapter;

    protected abstract ArrayList<Invoice> loadInvoices();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_invoice_tab, container, false);
        estimationDBAdapter = new DBAdapter(getActivity());
        estimationDBAdapter.openDatabase();
        invoiceListView = view.findViewById(R.id.estimation_list);
        invoiceListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    public void refreshView() {
        // refreshView may be called before the view exists; then there is nothing to fill, so it
        // returns.
        if (invoiceListView == null) {
            return;
        }
        // The loaded list is kept in invoices so that onItemClick can turn a row position back
        // into its invoice.
        invoices = loadInvoices();
        invoiceListAdapter = new InvoiceListAdapter(getActivity(), R.layout.invoice_list_item, invoices);
        invoiceListView.setAdapter(invoiceListAdapter);
    }

    public void filterInvoices(String query) {
        // The adapter is null until refreshView has run, so filtering needs the view to be shown
        // first.
        invoiceListAdapter.getFilter().filter(query);
    }

    public void addToInvoiceListAdapter(Invoice invoice) {
        invoiceListAdapter.add(invoice);
    }

    public void updateToInvoiceListAdapter(Invoice invoice) {
        invoiceListAdapter.update(invoice);
    }

    /**
     * Runs a fresh query on each call rather than counting the shown rows, so any active filter is
     * ignored.
     */
    public int getInvoiceCount() {
        return loadInvoices().size();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Invoice invoice = invoices.get(position);
        // Stores the tapped invoice's id, customer name and number as the active one before its
        // items screen opens.
        Preferences prefs = Preferences.getInstance(getActivity());
        prefs.putInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID, invoice.getInvoiceId());
        prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME, invoice.getCustomerName());
        prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_FOR, invoice.getInvoiceNo());
        startActivity(new Intent(getActivity(), InvoiceItemsActivity.class));
    }
}
