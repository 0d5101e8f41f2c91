/*
 * Adapts a list of Currency objects for a list view, drawing each row from a caller-supplied
 * layout as the code followed by the symbol in parentheses. Search goes through one AppFilter,
 * paired with a SearchWithCurrency bound to this adapter and created on first request. The list
 * passed in is stored by reference, so getView, addTo and the filter all work on the caller's
 * list.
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
import com.melberio.estimationpro.behaviour.SearchWithCurrency;

import java.util.ArrayList;
import java.util.Currency;

public class CurrencySpinnerAdapter extends ArrayAdapter<Currency> {


    ArrayList<Currency> currencyList = new ArrayList<>();

    LayoutInflater inflater;
    int groupid;
    private Filter filter;

    /**
     * vg is kept as the row layout that getView inflates; id goes only to the superclass
     * constructor.
     */
    public CurrencySpinnerAdapter(Context context, int vg, int id, ArrayList<Currency> currencyList) {
        super(context, id, currencyList);
        this.currencyList = currencyList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupid = vg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, and convertView is never reused.
        View customRowView = inflater.inflate(groupid, parent, false);

        TextView currencyCodeTxtVw = (TextView) customRowView.findViewById(R.id.currency_code);
        TextView currencySymbolTxtVw = (TextView) customRowView.findViewById(R.id.currency_symbol);
        currencyCodeTxtVw.setText(currencyList.get(position).getCurrencyCode());
        currencySymbolTxtVw.setText("(" + currencyList.get(position).getSymbol() + ")");
        return customRowView;
    }

    /**
     * Appends at the end and redraws; the cast throws if obj is not a Currency.
     */
    public <T> void addTo(T obj) {
        currencyList.add((Currency) obj);
        notifyDataSetChanged();
    }


    public Filter getFilter() {
        // Built once and reused, so later calls return the same filter.
        if (filter == null) {
            filter = new AppFilter<>(currencyList, new SearchWithCurrency(this));
        }
        return filter;
    }
}
