/*
 * Supplies customer suggestions for an autocomplete text field. The constructor copies the
 * customers into mCustomers, which stays the fixed source for matching, while the superclass list
 * holds whatever the last filtering published. The filter keeps customers whose names contain the
 * typed text, ignoring case, and turns a chosen suggestion back into its name for the text field.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.domain.Customer;

import java.util.ArrayList;
import java.util.List;

public class CustomerNameAutocompleteListAdapter extends ArrayAdapter<Customer> {
    List<Customer> mCustomers;
    private LayoutInflater layoutInflater;


    public CustomerNameAutocompleteListAdapter(
            Context context,
            int resourceId,
            List<Customer> customers) {
        super(context, resourceId, customers);
        // The copy is taken before any filtering, so clearing the displayed list in publishResults
        // never shrinks the search source.
        mCustomers = new ArrayList<Customer>(customers.size());
        mCustomers.addAll(customers);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Reuses a recycled row when given one; the row layout is always customer_auto_complete,
        // whatever resourceId was passed.
        if (row == null) {
            row = layoutInflater.inflate(R.layout.customer_auto_complete, null);
        }
        Customer customer = getItem(position);
        TextView customerName = (TextView) row.findViewById(R.id.customer_name);
        customerName.setText(customer.getCustomerName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            return ((Customer) resultValue).getCustomerName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves the count at 0, so publishResults shows no suggestions.
            if (constraint != null) {
                ArrayList<Customer> suggestions = new ArrayList<Customer>();
                for (Customer customer : mCustomers) {
                    // Lowercasing both sides makes the substring test ignore case: "an" matches
                    // "Ann" and "Brian". An empty constraint matches every customer.
                    if (customer.getCustomerName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(customer);
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is cleared and refilled, so an empty result leaves no
            // suggestions.
            clear();
            if (results != null && results.count > 0) {
                addAll((ArrayList<Customer>) results.values);
            } else {
                addAll(new ArrayList<Customer>());
            }
            notifyDataSetChanged();
        }
    };


}
