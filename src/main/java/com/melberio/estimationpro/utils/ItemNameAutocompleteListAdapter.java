/*
 * Suggests products for an autocomplete field by matching the typed text anywhere in the product
 * name, ignoring case. The filter searches the full copy in mProducts, and publishResults replaces
 * the adapter's shown list with the matches. add writes to both, so a new product is searchable
 * and also shown. When a suggestion is picked, convertResultToString puts the product's name into
 * the field.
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
import com.melberio.estimationpro.domain.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Product suggestions for the item name field. Filtering refills the list passed in, which the
 * screens index by the clicked position.
 */
public class ItemNameAutocompleteListAdapter extends ArrayAdapter<Product> {
    List<Product> mProducts;
    private LayoutInflater layoutInflater;

    public ItemNameAutocompleteListAdapter(Context context, int resourceId, List<Product> products) {
        super(context, resourceId, products);
        // The full set is kept apart, because publishResults clears the list passed in.
        mProducts = new ArrayList<Product>(products);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A product saved from an item dialog joins the full set too, so it can be picked at once.
     */
    @Override
    public void add(Product product) {
        mProducts.add(product);
        super.add(product);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is, and only its name text is reset. A new row is
        // inflated with no parent, so its root layout attributes have no parent to apply them.
        if (row == null) {
            row = layoutInflater.inflate(R.layout.product_auto_complete, null);
        }
        TextView productName = (TextView) row.findViewById(R.id.product_name);
        // getItem reads the filtered list that is shown, not mProducts.
        productName.setText(getItem(position).getProductName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            return ((Product) resultValue).getProductName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves the results empty with count 0, so publishResults clears
            // the list. An empty string matches every product, because every name contains "".
            if (constraint != null) {
                ArrayList<Product> suggestions = new ArrayList<Product>();
                for (Product product : mProducts) {
                    // Both sides are lowercased in the default locale, so "til" matches "Tiles".
                    if (product.getProductName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(product);
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared first, so a search with no matches shows no suggestions rather
            // than the previous ones.
            clear();
            if (results != null && results.count > 0) {
                // This unchecked cast holds because performFiltering is the only source of values,
                // and it stores an ArrayList whenever count is above 0.
                addAll((ArrayList<Product>) results.values);
            }
            notifyDataSetChanged();
        }
    };
}
