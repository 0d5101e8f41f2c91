/*
 * Shows an invoice's line items as rows with name, quantity with unit, and a price-times-quantity
 * line, and keeps a row selection for batch actions. The adapter and its ArrayAdapter base share
 * one list object, so add, addTo, update and remove change that list in place and then call
 * notifyDataSetChanged to redraw. Selection lives in a SparseBooleanArray keyed by row position
 * rather than by item, and getView reads it to tint selected rows. Every row reads the currency
 * symbol from the hosting InvoiceItemsActivity, so the adapter must be built with that activity as
 * its context.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.activity.InvoiceItemsActivity;
import com.melberio.estimationpro.behaviour.SearchWithInvoiceItem;
import com.melberio.estimationpro.domain.InvoiceItem;

import java.util.ArrayList;

/**
 * Shows invoice line items with quantity, unit price and subtotal. Multi-select is tracked by row
 * position.
 */
public class InvoiceItemsListAdapter extends ArrayAdapter<InvoiceItem> {

    private ArrayList<InvoiceItem> invoiceItemsList;
    private final Context context;
    private final int rowResourceId;
    private Filter filter;
    /**
     * Holds only selected positions, because toggleSelection deletes a key instead of storing
     * false; that is why size() equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public InvoiceItemsListAdapter(Context context, int textViewResourceId, ArrayList<InvoiceItem> objects) {
        super(context, textViewResourceId, objects);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.invoiceItemsList = objects;
        this.rowResourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so a row is tinted only when its position is
        // selected now and nothing carries over from an earlier row.
        View rowView = inflater.inflate(rowResourceId, parent, false);
        TextView nameTxtVw = (TextView) rowView.findViewById(R.id.estimation_item_name);
        TextView pricetxtVw = (TextView) rowView.findViewById(R.id.estimation_price);
        InvoiceItem item = invoiceItemsList.get(position);
        // The cast throws ClassCastException when the context is any other activity. The symbol is
        // put before both the price and the subtotal, with no space.
        String invoiceCurrency = ((InvoiceItemsActivity) context).getInvoiceModel().getCurrencySymbol();
        nameTxtVw.setText(item.getItemName() + " (" + item.getQuantity() + " " + item.getQuantityUnit() + ") ");
        // The numbers are joined by plain string conversion with no formatting. For example,
        // quantity 2, price 100 and subtotal 200 under "$" read in the form "2 X $100 = $200",
        // with whatever decimals the getters' types print.
        pricetxtVw.setText(item.getQuantity() + " X " + invoiceCurrency + item.getPrice() + " = " + invoiceCurrency + item.getEstimationSubTotal());
        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        return rowView;
    }

    public void add(InvoiceItem obj) {
        invoiceItemsList.add(obj);
        notifyDataSetChanged();
    }

    public <T> void addTo(T obj) {
        invoiceItemsList.add((InvoiceItem) obj);
        notifyDataSetChanged();
    }

    public void update(InvoiceItem obj) {
        // The item is found with indexOf, so by equals. An item that is not in the list is ignored
        // and no redraw happens.
        if (invoiceItemsList.indexOf(obj) != -1) {
            invoiceItemsList.set(invoiceItemsList.indexOf(obj), obj);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(InvoiceItem item) {
        invoiceItemsList.remove(item);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Flips one position: an unset key becomes true and a set key is deleted. Keys are positions
     * in the list order as it stands when the row is toggled.
     */
    public void toggleSelection(int position) {
        if (!mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.put(position, true);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // Replaces the array rather than clearing it, so a reference taken earlier from
        // getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public Filter getFilter() {
        // Built on first use, then reused, and bound to this list object and this adapter.
        if (filter == null) {
            filter = new AppFilter<InvoiceItem>(invoiceItemsList, new SearchWithInvoiceItem(this));
        }
        return filter;
    }

    public ArrayList<InvoiceItem> getInvoiceItems() {
        // Returns the live list, not a copy. Changing it without notifyDataSetChanged leaves the
        // rows stale.
        return invoiceItemsList;
    }
}
