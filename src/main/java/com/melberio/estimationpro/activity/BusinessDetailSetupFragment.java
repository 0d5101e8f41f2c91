/*
 * Collects a business's name, registration number, two address lines and currency, and stores each
 * one in the app's default SharedPreferences as soon as it changes. onCreateView builds the view
 * and gives one shared editor to four text watchers, each of which commits the whole field text on
 * every edit. It also opens a CurrencyPicker dialog; the chosen code and symbol are written under
 * their own keys and echoed in the currency label. Nothing is read back from preferences here, so
 * the fields start with whatever the layout holds.
 */
package com.melberio.estimationpro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.utils.CurrencyPicker;
import com.melberio.estimationpro.utils.CurrencyPickerListener;

import java.util.Currency;
import java.util.Locale;

public class BusinessDetailSetupFragment extends Fragment {
    private EditText businessName, businessRegistrationNo, businessAddressLine1, businessAddressLine2;
    private TextView currenyValue;
    private Currency defaultCurrency = null;
    private SharedPreferences defaultSharedPrefs;

    public static BusinessDetailSetupFragment newInstance() {
        return new BusinessDetailSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The single editor made here is captured by all four text watchers below; each of their
        // commits writes every change made through it so far.
        final SharedPreferences.Editor editor = defaultSharedPrefs.edit();
        ViewGroup businessDetailSetupFragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_business_detail_setup, container, false);
        currenyValue = (TextView) businessDetailSetupFragmentView.findViewById(R.id.currency_value);
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // country or its country is not supported; the catch leaves defaultCurrency null, and the
        // picker is then given a fixed fallback symbol instead.
        try {
            defaultCurrency = Currency.getInstance(Locale.getDefault());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        currenyValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the symbol handed to the picker: the default locale's
                // currency symbol when it is known, otherwise the fixed literal.
                final CurrencyPicker currencyPicker = CurrencyPicker.newInstance("Change Currency", defaultCurrency != null ? defaultCurrency.getSymbol() : "\u20b9"); // dialog title
                currencyPicker.setListener(new CurrencyPickerListener() {
                    @Override
                    public void onSelectCurrency(String code, String symbol) {
                        // Code and symbol are committed together before the label changes. For
                        // code USD and symbol $ the label reads "USD ($) " with a trailing space.
                        // The picker is dismissed from inside its own listener.
                        SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                        editor.putString("currency_symbol", symbol);
                        editor.putString("currency_code", code);
                        editor.commit();
                        String displayCurrencyCodeSymbol = String.format("%s (%s) ",  code, symbol);
                        currenyValue.setText(displayCurrencyCodeSymbol);
                        currencyPicker.dismiss();
                    }
                });
                currencyPicker.show(getActivity().getSupportFragmentManager(), "CURRENCY_PICKER");
            }
        });
        businessName = (EditText) businessDetailSetupFragmentView.findViewById(R.id.business_name);
        businessRegistrationNo = (EditText) businessDetailSetupFragmentView.findViewById(R.id.business_registration_no);
        businessAddressLine1 = (EditText) businessDetailSetupFragmentView.findViewById(R.id.business_address_line1);
        businessAddressLine2 = (EditText) businessDetailSetupFragmentView.findViewById(R.id.business_address_line2);

        businessName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // onTextChanged runs on every insertion or deletion and s holds the whole field text,
            // so the last commit always matches the box: typing "Acme" commits four times, ending
            // with "Acme". commit writes synchronously on the UI thread.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("business_name", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        businessRegistrationNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("registration_number", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        businessAddressLine1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("business_address_line1", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        businessAddressLine2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("business_address_line2", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return businessDetailSetupFragmentView;
    }
}
