/*
 * Collects a business phone, email and website, committing each to the default SharedPreferences
 * on every edit, and ends the setup flow with a finish button. The three text watchers share one
 * editor created in onCreateView, and each stores its field's full text under a fixed key. The
 * finish button opens EstimationActivity and finishes the hosting activity.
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

public class ContactDetailSetupFragment extends Fragment {

    private Button finishBtn;
    private EditText businessPhone, businessEmail, businessWebsite;
    private SharedPreferences defaultSharedPrefs;

    public static ContactDetailSetupFragment newInstance(String param1, String param2) {
        return new ContactDetailSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor serves all three watchers; because each watcher commits right after its put,
        // no field's value waits on an edit to another field.
        final SharedPreferences.Editor editor = defaultSharedPrefs.edit();

        ViewGroup contactDetailSetupFragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_contact_detail_setup, container, false);
        businessPhone = (EditText) contactDetailSetupFragmentView.findViewById(R.id.business_phone);
        businessEmail = (EditText) contactDetailSetupFragmentView.findViewById(R.id.business_email);
        businessWebsite = (EditText) contactDetailSetupFragmentView.findViewById(R.id.business_website);
        finishBtn = (Button) contactDetailSetupFragmentView.findViewById(R.id.finish_btn);

        businessPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs for each character added or removed, with s holding the whole field text, so
            // clearing the box stores an empty string rather than removing the key.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("business_phone", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        businessEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("business_email", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        businessWebsite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editor.putString("business_website", s.toString());
                editor.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host right after starting EstimationActivity takes the setup
                // screens off the back stack, so Back from the estimation screen does not return
                // here.
                Intent intent = new Intent(getActivity(), EstimationActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return contactDetailSetupFragmentView;
    }
}
