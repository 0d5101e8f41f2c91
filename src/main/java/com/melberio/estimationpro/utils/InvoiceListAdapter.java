/*
 * Shows the invoice list with one inflated row per invoice: customer, number, creation date and
 * final total, plus an action button that opens a popup menu. Edit passes the row's invoice back
 * to the hosting InvoiceActivity through openAddNewDialog, so the context must be that activity;
 * share only shows a toast with the row position. The list given to the constructor is shared with
 * ArrayAdapter, and add, addTo and update change it in place before each redraw. Search goes
 * through an AppFilter built once over the same list.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.activity.InvoiceActivity;
import com.melberio.estimationpro.behaviour.SearchWithInvoice;
import com.melberio.estimationpro.domain.Invoice;

import java.util.ArrayList;

/**
 * Lists invoices, each row with a popup menu. Rows show the stored totals only: listed invoices
 * carry no items to calculate from.
 */
public class InvoiceListAdapter extends ArrayAdapter<Invoice> {

    private final Context context;
    private final int rowResourceId;
    private ArrayList<Invoice> invoiceList;
    private Filter filter;

    public InvoiceListAdapter(Context context, int textViewResourceId, ArrayList<Invoice> invoiceList) {
        super(context, textViewResourceId, invoiceList);
        this.context = context;
        this.invoiceList = invoiceList;
        this.rowResourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(rowResourceId, parent, false);
        // Going by the setText calls below, shipping_date holds the customer name and
        // shipping_amount the invoice number.
        TextView customerTxtVw = (TextView) rowView.findViewById(R.id.shipping_date);
        TextView invoiceNoTxtVw = (TextView) rowView.findViewById(R.id.shipping_amount);
        TextView creationDateTxtVw = (TextView) rowView.findViewById(R.id.creation_date);
        TextView finalTotalTxtVw = (TextView) rowView.findViewById(R.id.invoice_final_total);
        ImageButton invoiceActionImgBtn = (ImageButton) rowView.findViewById(R.id.estimation_action);
        // Captured as final so the listener acts on the invoice this row was built for.
        final Invoice invoice = invoiceList.get(position);

        invoiceActionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu invoiceOptions = new PopupMenu(context, v);
                invoiceOptions.getMenuInflater().inflate(R.menu.estimation_list_popup_menu, invoiceOptions.getMenu());
                // No menu item can be clicked before this listener is set, because clicks arrive
                // later on the UI thread.
                invoiceOptions.show();
                invoiceOptions.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Edit passes this row's invoice, together with the edit action, to
                            // the activity's dialog.
                            case R.id.action_edit:
                                ((InvoiceActivity) context).openAddNewDialog(invoice, InvoiceActivity.InvoiceAction.ACTION_EDIT);
                                break;
                            case R.id.action_share:
                                Toast.makeText(context, "Share Clicked at position " + position, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                        // Returning true marks every click as handled, including item ids that no
                        // case matches.
                        return true;
                    }
                });
            }
        });
        customerTxtVw.setText(invoice.getCustomerName());
        invoiceNoTxtVw.setText(invoice.getInvoiceNo());
        creationDateTxtVw.setText(invoice.getDateCreated());
        // %.2f rounds to two decimals in the default locale, and the symbol is put in front with
        // no space; "$" with 348.6 shows "$348.60".
        finalTotalTxtVw.setText(invoice.getCurrencySymbol() + String.format("%.2f", invoice.getFinalTotal()));
        return rowView;
    }

    /**
     * New invoices go to the top; addTo appends at the end instead.
     */
    public void add(Invoice invoice) {
        // Inserting at index 0 moves every existing row down by one.
        invoiceList.add(0, invoice);
        notifyDataSetChanged();
    }

    public <T> void addTo(T obj) {
        // Casts without a check, so a non-Invoice argument throws ClassCastException. Unlike add,
        // this appends at the end.
        invoiceList.add((Invoice) obj);
        notifyDataSetChanged();
    }

    /**
     * Matches by invoice id, as the tabs hold different objects for the same invoice.
     */
    public void update(Invoice invoice) {
        for (int i = 0; i < invoiceList.size(); i++) {
            // Ids are compared with ==. Only the first match is replaced, and an id that is not
            // present changes nothing and skips the redraw.
            if (invoiceList.get(i).getInvoiceId() == invoice.getInvoiceId()) {
                invoiceList.set(i, invoice);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once and reused, bound to this list object and this adapter.
            filter = new AppFilter<Invoice>(invoiceList, new SearchWithInvoice(this));
        }
        return filter;
    }
}
