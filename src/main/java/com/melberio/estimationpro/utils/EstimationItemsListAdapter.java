/*
 * Displays the line items of an estimation. Each row gives name, quantity and unit, plus a price
 * line of quantity times unit price equal to subtotal, prefixed with the currency symbol from the
 * hosting EstimationItemsActivity's estimation model. The list handed in at construction is edited
 * in place by add, addTo, update and remove, each followed by notifyDataSetChanged. A
 * SparseBooleanArray keyed by position marks selected rows for tinting. getTotalTax sums the tax
 * of every item in that list, and search uses an AppFilter with SearchWithEstimationItem, built on
 * first request.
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
import com.melberio.estimationpro.activity.EstimationItemsActivity;
import com.melberio.estimationpro.behaviour.SearchWithEstimationItem;
import com.melberio.estimationpro.domain.EstimationItem;

import java.util.ArrayList;

public class EstimationItemsListAdapter extends ArrayAdapter<EstimationItem> {

    private ArrayList<EstimationItem> estimationItemsList;
    private final Context context;
    private final int rowResourceId;
    private Filter filter;
    private SparseBooleanArray mSelectedItemsIds;

    /**
     * The context must be an EstimationItemsActivity, because getView casts it to read the
     * currency symbol.
     */
    public EstimationItemsListAdapter(Context context, int textViewResourceId, ArrayList<EstimationItem> objects) {
        super(context, textViewResourceId, objects);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.estimationItemsList = objects;
        this.rowResourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each call; the passed view is not reused.
        View rowView = inflater.inflate(rowResourceId, parent, false);

        TextView nameTxtVw = (TextView) rowView.findViewById(R.id.estimation_item_name);
        TextView pricetxtVw = (TextView) rowView.findViewById(R.id.estimation_price);
        EstimationItem item = estimationItemsList.get(position);
        // The symbol is read again on each row draw, so a changed currency appears at the next
        // redraw.
        String estimationCurrency = ((EstimationItemsActivity)context).getEstimationModel().getCurrencySymbol();
        // Name "Paint", quantity 2 and unit "L" show as "Paint (2 L) ".
        nameTxtVw.setText(item.getItemName() + " (" + item.getQuantity() + " " + item.getQuantityUnit() + ") ");
        // With symbol "$" this reads like "2 X $5 = $10"; each number uses its default string
        // form, with no fixed decimal places.
        pricetxtVw.setText(item.getQuantity() + " X " + estimationCurrency + item.getPrice() + " = " + estimationCurrency + item.getEstimationSubTotal());

        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        return rowView;
    }

    /**
     * Appends at the end, unlike the customer and estimation adapters, whose add inserts at the
     * top.
     */
    public void add(EstimationItem obj) {
        estimationItemsList.add(obj);
        notifyDataSetChanged();
    }

    public <T> void addTo(T obj) {
        estimationItemsList.add((EstimationItem) obj);
        notifyDataSetChanged();
    }

    /**
     * Matching relies on EstimationItem.equals; with no match nothing changes and no redraw
     * happens.
     */
    public void update(EstimationItem obj) {
        if (estimationItemsList.indexOf(obj) != -1) {
            estimationItemsList.set(estimationItemsList.indexOf(obj), obj);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(EstimationItem item) {
        estimationItemsList.remove(item);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    // Remove selection after unchecked
    public void removeSelection() {
        // A new array is created rather than the old one cleared, so an earlier reference from
        // getSelectedIds keeps its marks.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    // Item checked on selection
    public void selectView(int position, boolean value) {
        // Deleting rather than storing false keeps size() equal to the count of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AppFilter<EstimationItem>(estimationItemsList, new SearchWithEstimationItem(this));
        }
        return filter;
    }


    public ArrayList<EstimationItem> getEstimationItems() {
        return estimationItemsList;
    }
    /**
     * Adds calculateTax for each item in the adapter's list, starting from zero, so an empty list
     * gives 0.0.
     */
    public double getTotalTax(){
        double totalTax = 0;
        for(EstimationItem item : estimationItemsList){
            totalTax = totalTax + item.calculateTax();
        }
        return totalTax;
    }


}
