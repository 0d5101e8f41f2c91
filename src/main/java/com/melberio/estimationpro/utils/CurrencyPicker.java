/*
 * Shows a dialog listing every currency the Java runtime reports, displays the currently chosen
 * one as "code (symbol)", filters the list as the user types, and reports a tapped currency to a
 * registered listener. The currency list is built in the constructor, before any view exists.
 * onCreateView then wraps that same list in a CurrencySpinnerAdapter, finds the symbol passed
 * through newInstance, and wires the cancel button, the list taps and the search box. setListener
 * must be called before a tap for the choice to be delivered, and the tap handler itself never
 * dismisses the dialog.
 */
package com.melberio.estimationpro.utils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melberio.estimationpro.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Set;

public class CurrencyPicker extends DialogFragment {


    /**
     * Stays empty unless onCreateView reads it from the arguments; when no currency matches it,
     * index 0 is shown.
     */
    private String selectedCurrencySymbol = "";
    private ArrayList<Currency> availableCurrenciesList = new ArrayList<Currency>();
    private CurrencyPickerListener listener;
    private ListView currencyListView;
    private EditText currencySearchView;
    private Button cancelBtn;
    private CurrencySpinnerAdapter adapter;
    private TextView currencySymbolValue;
    private TextView dialogTitle;


    /**
     * Fills the list at construction so it is ready before onCreateView; the no-argument
     * constructor is also what the framework uses when it recreates the fragment.
     */
    public CurrencyPicker() {
        setCurrenciesList();
    }


    /**
     * Title and symbol travel in the arguments bundle, which the framework keeps when the fragment
     * is recreated, rather than in fields.
     */
    public static CurrencyPicker newInstance(String dialogTitle, String selectedCurrencySymbol) {
        CurrencyPicker picker = new CurrencyPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        bundle.putString("selectedCurrencySymbol", selectedCurrencySymbol);
        picker.setArguments(bundle);
        return picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_currency_dialog, null);
        Bundle args = getArguments();
        String title = "";
        // Arguments are read only while the fragment has a dialog; without one the title stays
        // empty and the stored symbol keeps its earlier value.
        if (args != null && getDialog() != null) {
            title = args.getString("dialogTitle");
            selectedCurrencySymbol = args.getString("selectedCurrencySymbol");
        }
        currencySymbolValue = (TextView) view.findViewById(R.id.currency_symbol);
        dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        currencyListView = (ListView) view.findViewById(R.id.currency_list_view);
        currencySearchView = (EditText) view.findViewById(R.id.currency_search_view);
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrencyPicker.this.dismiss();
            }
        });
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        }

        // The adapter receives this fragment's list object itself, not a copy.
        adapter = new CurrencySpinnerAdapter(getActivity(), R.layout.currency_list_item, R.id.currency_symbol, availableCurrenciesList);

        currencyListView.setAdapter(adapter);

        int selectedCurrencyIndex = 0;

        // The scan does not stop at a match, so if several currencies share the symbol the last
        // one wins; with no match the index stays 0, the first currency in the set's iteration
        // order.
        for (int i = 0; i < availableCurrenciesList.size(); i++) {
            if (availableCurrenciesList.get(i).getSymbol().equals(selectedCurrencySymbol)) {
                selectedCurrencyIndex = i;
            }
        }
        // For code "EUR" with symbol "€" this shows "EUR (€)".
        currencySymbolValue.setText(availableCurrenciesList.get(selectedCurrencyIndex).getCurrencyCode() + " (" + availableCurrenciesList.get(selectedCurrencyIndex).getSymbol() + ")");

        currencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int index, long id) {
                // Taps are ignored when no listener is registered; the tapped position indexes
                // availableCurrenciesList directly.
                if (listener != null) {
                    Currency currency = availableCurrenciesList.get(index);
                    listener.onSelectCurrency(currency.getCurrencyCode(), currency.getSymbol());
                }
            }
        });


        currencySearchView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Every edit reruns the adapter's filter with the whole current text.
                adapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        return view;
    }


    /**
     * When shown as a dialog it dismisses normally; otherwise it pops the fragment manager's back
     * stack, which covers the picker being added as an ordinary fragment.
     */
    @Override
    public void dismiss() {
        if (getDialog() != null) {
            super.dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Copies the runtime's available currencies in the set's iteration order, with no sorting.
     * Calling this after onCreateView replaces the field, but the adapter keeps the old list.
     */
    public void setCurrenciesList() {

        Set<Currency> currencies = Currency.getAvailableCurrencies();
        availableCurrenciesList = new ArrayList<>(currencies);
    }

    public void setListener(CurrencyPickerListener listener) {
        this.listener = listener;
    }
}
