/*
 * Lets the user enter a PayPal address, a cheque payee, bank details and other payment notes, and
 * saves each field to the app's default shared preferences as it is typed rather than on a save
 * action. onCreateView finds the four text fields and attaches a watcher to each. All watchers
 * share one editor and write their field's full text under that field's own key. The finish button
 * opens EstimationActivity and closes the hosting activity, so the stored values are whatever was
 * last typed.
 */
package com.melberio.estimationpro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.melberio.estimationpro.R;

public class PaymentDetailSetupFragment extends Fragment {
    private EditText paypalEmailAddress;
    private EditText chequePayableTo;
    private EditText bankDetail;
    private EditText otherPaymentNotes;
    private Button finishBtn;
    private SharedPreferences defaultSharedPrefs;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public PaymentDetailSetupFragment() {

    }

    public static PaymentDetailSetupFragment newInstance(String param1, String param2) {
        PaymentDetailSetupFragment fragment = new PaymentDetailSetupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The preferences are fetched here because the editor below is captured by the watchers
        // created in this same call.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is shared by all four watchers; each commit writes to storage synchronously
        // before it returns.
        final SharedPreferences.Editor editor = defaultSharedPrefs.edit();
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_payment_detail_setup, container, false);
        paypalEmailAddress = (EditText)rootView.findViewById(R.id.paypal_email_address);

        chequePayableTo = (EditText)rootView.findViewById(R.id.cheque_payable_to);

        bankDetail= (EditText)rootView.findViewById(R.id.bank_detail);

        otherPaymentNotes = (EditText)rootView.findViewById(R.id.other_payment_notes);

        finishBtn = (Button)rootView.findViewById(R.id.finish_btn);

        paypalEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // charSequence holds the whole field text after the change, so typing "a" then "b"
                // stores "a" and then "ab", and clearing the field stores an empty string.
                editor.putString("paypal_address", charSequence.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        chequePayableTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each field uses its own key, so edits to one field never overwrite another
                // field's stored value.
                editor.putString("cheque_payable_to", charSequence.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        bankDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editor.putString("bank_detail", charSequence.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        otherPaymentNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editor.putString("other_payment_notes", charSequence.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity after starting EstimationActivity keeps the back
                // button from returning to this setup screen.
                Intent intent = new Intent(PaymentDetailSetupFragment.this.getActivity(), EstimationActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return rootView;
    }

}
