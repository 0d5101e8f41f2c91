/*
 * Backs a product list screen by inflating rows from the given layout and filling them from the
 * Product list that is also passed to the parent ArrayAdapter, so each mutator edits that shared
 * list and then calls notifyDataSetChanged. Selection is kept apart as row positions in a
 * SparseBooleanArray, which getView reads for highlighting and callers read through getSelectedIds
 * and getSelectedCount. Filtering goes to one AppFilter over the same list.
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
import com.melberio.estimationpro.activity.ProductMasterActivity;
import com.melberio.estimationpro.behaviour.SearchWithProduct;
import com.melberio.estimationpro.domain.Product;

import java.util.ArrayList;

public class ProductMasterListAdapter extends ArrayAdapter<Product> {
    private final ProductMasterActivity context;
    private ArrayList<Product> productList;
    private final int rowResourceId;
    private SparseBooleanArray mSelectedItemsIds;
    private Filter filter;

    public ProductMasterListAdapter(ProductMasterActivity context, int resource, ArrayList<Product> objects) {
        super(context, resource, objects);
        this.mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.productList = objects;
        this.rowResourceId = resource;
    }

    public Product getItem(int position) {
        return this.productList.get(position);
    }

    /**
     * Each call inflates a fresh row rather than reusing convertView, so only selected rows need a
     * background set and the rest keep the layout's default.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(this.rowResourceId, parent, false);
        TextView productName = (TextView) rowView.findViewById(R.id.product_name);
        TextView productQuantity = (TextView) rowView.findViewById(R.id.product_quantity);
        TextView productPrice = (TextView) rowView.findViewById(R.id.product_price);
        Product product = this.productList.get(position);
        productName.setText(product.getProductName());
        productPrice.setText("Rs." + product.getProductPrice() + " / " + product.getQuantityUnit());
        productQuantity.setText("Taxable: " + product.getIsTaxable());
        if (this.mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        return rowView;
    }

    /**
     * Inserts at the front so a new product shows first; positions already stored in the selection
     * are not shifted.
     */
    public void add(Product product) {
        this.productList.add(0, product);
        notifyDataSetChanged();
    }

    /**
     * The unchecked cast means a non-Product argument throws ClassCastException here; unlike add,
     * this appends at the end.
     */
    public <T> void addTo(T product) {
        this.productList.add((Product) product);
        notifyDataSetChanged();
    }

    /**
     * Finds the match by Product's equals; when none matches, the list is left as is and no redraw
     * happens.
     */
    public void update(Product product) {
        if (this.productList.indexOf(product) != -1) {
            this.productList.set(this.productList.indexOf(product), product);
            notifyDataSetChanged();
        }
    }

    public void remove(Product product) {
        this.productList.remove(product);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        selectView(position, !this.mSelectedItemsIds.get(position));
    }


    public void removeSelection() {
        this.mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    /**
     * Unselecting deletes the key instead of storing false, so getSelectedCount equals the number
     * of selected rows; toggling position 3 twice leaves size 0.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            this.mSelectedItemsIds.put(position, value);
        } else {
            this.mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }


    public int getSelectedCount() {
        return this.mSelectedItemsIds.size();
    }

    /**
     * Built on first use and then reused, tied to this adapter and its current list.
     */
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new AppFilter<>(this.productList, new SearchWithProduct(this));
        }
        return this.filter;
    }

    public ArrayList<Product> getProducts() {
        return this.productList;
    }

    public SparseBooleanArray getSelectedIds() {
        return this.mSelectedItemsIds;
    }
}
