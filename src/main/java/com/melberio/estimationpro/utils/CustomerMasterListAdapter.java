/*
 * Backs the customer master list: each row shows a customer's name, invoice count and balance due,
 * and rows whose positions are marked in a SparseBooleanArray are tinted as selected. Edits go
 * straight to the list given at construction: add puts a customer at the top, addTo appends,
 * update replaces an equal element in place and remove deletes it. Each edit calls
 * notifyDataSetChanged so the view redraws. Selection marks are kept by position and are not
 * shifted when items move, so they follow positions, not customers. Search uses an AppFilter with
 * SearchWithCustomer, created on first request.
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
import com.melberio.estimationpro.activity.CustomerMasterActivity;
import com.melberio.estimationpro.behaviour.SearchWithCustomer;
import com.melberio.estimationpro.domain.Customer;

import java.util.ArrayList;

public class CustomerMasterListAdapter extends ArrayAdapter<Customer> {

    private Filter filter;
    private final CustomerMasterActivity context;
    private final int rowResourceId;
    private ArrayList<Customer> customerList;
    private SparseBooleanArray mSelectedItemsIds;

    public CustomerMasterListAdapter(CustomerMasterActivity context, int textViewResourceId, ArrayList<Customer> customerList) {
        super(context, textViewResourceId, customerList);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.customerList = customerList;
        this.rowResourceId = textViewResourceId;
    }

    /**
     * Reads this adapter's own list rather than the superclass storage.
     */
    @Override
    public Customer getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated each call; convertView is ignored.
        View rowView = inflater.inflate(rowResourceId, parent, false);
        // get views by id
        final TextView customerNameTxtVw = (TextView) rowView.findViewById(R.id.customer_name1);
        TextView totalInvoicesTxtVw = (TextView) rowView.findViewById(R.id.total_invoices);
        TextView balanceDueTxtVw = (TextView) rowView.findViewById(R.id.balance_due);

        // get current object
        Customer row = customerList.get(position);

        // attach view properties
        customerNameTxtVw.setText(row.getCustomerName());
        // Three invoices display as " 3 invoices , ".
        totalInvoicesTxtVw.setText(" " + row.getTotalInvoices() + " invoices , ");

        // With currency "USD" and a balance of 12.5 this shows "USD 12.50 Due"; with no currency
        // it shows "12.50 Due".
        if (row.getBalanceDueCurrency() != null)
            balanceDueTxtVw.setText(String.format("%s %.2f Due", row.getBalanceDueCurrency(), row.getTotalBalanceDue()));
        else
            balanceDueTxtVw.setText(String.format("%.2f Due", row.getTotalBalanceDue()));

        // Only selected rows get a background; because rows are always freshly inflated,
        // unselected rows keep the layout's default.
        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }

        return rowView;
    }

    /**
     * Inserts at index 0 so the newest customer is listed first, which shifts every existing
     * position by one.
     */
    public void add(Customer customer) {
        customerList.add(0, customer);
        notifyDataSetChanged();
    }

    /**
     * Unlike add, appends at the end; the cast throws for a non-Customer object.
     */
    public <T> void addTo(T obj) {
        customerList.add((Customer) obj);
        notifyDataSetChanged();
    }

    /**
     * Matching relies on Customer.equals; with no match nothing changes and no redraw happens. The
     * list is scanned twice, once per indexOf.
     */
    public void update(Customer customer) {
        if (customerList.indexOf(customer) != -1) {
            customerList.set(customerList.indexOf(customer), customer);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Customer item) {
        customerList.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Flips the mark at this position; selectView stores true or deletes the key.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array instead of clearing it, so an array obtained earlier from
        // getSelectedIds keeps its old marks.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Deleting the key instead of storing false keeps size() equal to the number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AppFilter<>(customerList, new SearchWithCustomer(this));
        }
        return filter;
    }


    public ArrayList<Customer> getCustomer() {
        return customerList;
    }
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

}
