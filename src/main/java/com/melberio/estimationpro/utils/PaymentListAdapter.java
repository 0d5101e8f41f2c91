/*
 * Shows an invoice's payments, inflating one new row per call with the amount after the currency
 * symbol, the date, the method and the note. The list given to the constructor is shared with
 * ArrayAdapter, and add, update and remove change it in place, each followed by a redraw. Row
 * selection is a SparseBooleanArray keyed by position; toggleSelection and removeSelection change
 * it, and getView reads it to tint selected rows. The symbol starts empty and changes only through
 * setCurrencySymbol.
 */
package com.melberio.estimationpro.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.domain.Payment;

import java.util.ArrayList;

/**
 * Lists an invoice's payments in the order of its JSON payment array: new payments are appended,
 * so row i is array entry i.
 */
public class PaymentListAdapter extends ArrayAdapter<Payment> {
    private final ArrayList<Payment> paymentList;
    private final int rowResourceId;
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    /**
     * Until a symbol is set, amounts print with a leading space, such as " 12.50".
     */
    private String currencySymbol = "";

    public PaymentListAdapter(Context context, int textViewResourceId, ArrayList<Payment> paymentList) {
        super(context, textViewResourceId, paymentList);
        this.paymentList = paymentList;
        this.rowResourceId = textViewResourceId;
    }

    /**
     * Does not redraw, so the new symbol shows only when rows are next drawn. With "$" and 12.5, a
     * row reads "$ 12.50".
     */
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the tint below appears only for positions
        // selected now.
        View rowView = LayoutInflater.from(getContext()).inflate(rowResourceId, parent, false);
        Payment payment = paymentList.get(position);
        ((TextView) rowView.findViewById(R.id.payment_amount)).setText(String.format("%s %.2f", currencySymbol, payment.getAmount()));
        ((TextView) rowView.findViewById(R.id.payment_date)).setText(payment.getPaymentDate());
        ((TextView) rowView.findViewById(R.id.payment_mode)).setText(payment.getPaymentMethod());
        ((TextView) rowView.findViewById(R.id.payment_note)).setText(payment.getPaymentNote());
        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        return rowView;
    }

    @Override
    public void add(Payment payment) {
        paymentList.add(payment);
        notifyDataSetChanged();
    }

    public void update(Payment payment) {
        // The payment is found with indexOf, so by equals. A payment that is not in the list is
        // ignored with no redraw.
        if (paymentList.indexOf(payment) != -1) {
            paymentList.set(paymentList.indexOf(payment), payment);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Payment payment) {
        // Removes the first equal element, so later rows move up by one position while the
        // selection keys stay as they were.
        paymentList.remove(payment);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips one position: an unset key becomes true and a set key is deleted, so false is
        // never stored.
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
        // Counts keys, and since false is never stored, this equals the number of selected rows.
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
