/*
 * Shows one row per estimation with customer name, estimation number, creation date, and final
 * total prefixed by its currency symbol. Each row also has an action button that opens a popup
 * menu. The popup's edit item hands the row's estimation back to the hosting EstimationActivity
 * through openAddNewDialog, while share only shows a toast naming the position. The adapter edits
 * the list given at construction in place, adding new estimations at the top, and tracks selected
 * rows by position in a SparseBooleanArray. Its AppFilter, paired with SearchWithEstimation, is
 * built on first request.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.melberio.estimationpro.activity.EstimationActivity;
import com.melberio.estimationpro.behaviour.SearchWithEstimation;
import com.melberio.estimationpro.domain.Estimation;

import java.util.ArrayList;

public class EstimationListAdapter extends ArrayAdapter<Estimation> {

    private final EstimationActivity context;
    private final int rowResourceId;
    private ArrayList<Estimation> estimationList;
    private SparseBooleanArray mSelectedItemsIds;
    private Filter filter;

    /**
     * An EstimationActivity is required, not any Context, because the edit menu item calls
     * openAddNewDialog on it.
     */
    public EstimationListAdapter(EstimationActivity context, int textViewResourceId, ArrayList<Estimation> estimationList) {
        super(context, textViewResourceId, estimationList);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.estimationList = estimationList;
        this.rowResourceId = textViewResourceId;
    }

    /**
     * Counts the same list that getView indexes and the edit methods change.
     */
    @Override
    public int getCount() {
        return estimationList.size();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(rowResourceId, parent, false);
        // get views by id
        TextView customerNameTxtVw = (TextView) rowView.findViewById(R.id.shipping_date);
        TextView estimationNoTxtVw = (TextView) rowView.findViewById(R.id.shipping_amount);
        TextView creationDateTxtVw = (TextView) rowView.findViewById(R.id.creation_date);
        TextView finalTotalTxtVw = (TextView) rowView.findViewById(R.id.estimation_final_total);
        ImageButton estimationActionImgBtn = (ImageButton) rowView.findViewById(R.id.estimation_action);
        // Declared final so the click listeners below can use this row's estimation.
        final Estimation estimation = estimationList.get(position);

        estimationActionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, anchored to the tapped button.
                PopupMenu estimationOptions = new PopupMenu(context, v);
                MenuInflater menuInflater = estimationOptions.getMenuInflater();
                menuInflater.inflate(R.menu.estimation_list_popup_menu, estimationOptions.getMenu());
                estimationOptions.show();
                // The listener is attached after show(), but both run in the same click handler,
                // before any menu tap can be delivered.
                estimationOptions.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_edit:
                                    context.openAddNewDialog(estimation, EstimationActivity.EstimationAction.ACTION_EDIT);
                                    break;
                                case R.id.action_share:
                                    // The position is the one captured when this row was drawn.
                                    Toast.makeText(context, "Share Clicked at position " + position, Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                        // Returns true for every item, including unhandled ones, so each click
                        // counts as consumed.
                        return true;
                    }
                });
            }
        });
        // attach view properties
        customerNameTxtVw.setText(estimation.getCustomerName());
        creationDateTxtVw.setText(estimation.getDateCreated());
        // Symbol "$" and a total of 1234.5 show "$1234.50"; %.2f rounds to two places using the
        // default locale's decimal separator.
        finalTotalTxtVw.setText(estimation.getCurrencySymbol() + String.format("%.2f", estimation.getFinalTotal()));
        estimationNoTxtVw.setText(estimation.getEstimationNo());

        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }

        return rowView;
    }

    /**
     * Inserting at index 0 shifts every existing position by one, but selection marks stay on
     * their old positions.
     */
    public void add(Estimation estimation) {
        estimationList.add(0, estimation);
        notifyDataSetChanged();
    }

    public <T> void addTo(T obj) {
        estimationList.add((Estimation) obj);
        notifyDataSetChanged();
    }

    /**
     * Matching relies on Estimation.equals; with no match nothing changes and no redraw happens.
     */
    public void update(Estimation estimation) {
        if (estimationList.indexOf(estimation) != -1) {
            estimationList.set(estimationList.indexOf(estimation), estimation);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Estimation estimation) {
        estimationList.remove(estimation);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new array is created rather than the old one cleared, so an array obtained earlier
        // from getSelectedIds keeps its marks.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Deleting the key instead of storing false keeps getSelectedCount equal to the number of
        // selected rows.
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
            filter = new AppFilter<Estimation>(estimationList, new SearchWithEstimation(this));
        }
        return filter;
    }

    public ArrayList<Estimation> getEstimations() {
        return estimationList;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
