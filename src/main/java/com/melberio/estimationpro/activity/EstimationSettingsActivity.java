/*
 * Shows an editable settings screen for business details, terms, payment notes, tax and currency,
 * all stored in the app's default SharedPreferences, and offers database backup and restore. The
 * nested fragment loads the preference XML and sets each row's summary to its stored value. Clicks
 * on the backup, restore and currency rows are sent to the activity's private dialog methods.
 * Restore runs in this order: option dialog, storage permission check, system file chooser,
 * onActivityResult, path lookup, then ImportDatabaseFromSdcard. The currency picker writes the
 * symbol and code in one commit, and the fragment's change listener, active only while it is
 * resumed, refreshes the summaries.
 */
package com.melberio.estimationpro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.behaviour.ExportDatabase;
import com.melberio.estimationpro.behaviour.ExportDatabaseToEmail;
import com.melberio.estimationpro.behaviour.ExportDatabaseToSdcard;
import com.melberio.estimationpro.behaviour.ImportDatabase;
import com.melberio.estimationpro.behaviour.ImportDatabaseFromSdcard;
import com.melberio.estimationpro.utils.CurrencyPicker;
import com.melberio.estimationpro.utils.CurrencyPickerListener;
import com.melberio.estimationpro.utils.FileUtils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

/**
 * Hosts SettingsPreferenceFragment as the whole content view and owns the dialogs, permission
 * request and file-chooser result that the fragment's clicks start.
 */
public class EstimationSettingsActivity extends AppCompatActivity
{

    public static final String SETUP_SKIPPED_KEY = "setup_skipped_key";
    public static final boolean SETUP_SKIPPED_DEF_VALUE = false;

    public static final String CUSTOMER_TAX_NO_LABEL_KEY = "customer_tax_no_label";
    public static final String CUSTOMER_TAX_NO_LABEL_DEF_VALUE = "Tax No";

    /**
     * The symbol and code are always saved together by the currency picker. The code key is also
     * the key of the currency row, so clicking that row opens the picker.
     */
    public static final String CURRENCY_SYMBOL_KEY = "currency_symbol";
    public static final String CURRENCY_CODE_KEY = "currency_code";

    /**
     * The country row is a ListPreference whose summary shows its current value rather than this
     * default.
     */
    public static final String COUNTRY_KEY = "seller_country";
    public static final String COUNTRY_DEF_VALUE = "Other";

    public static final String BUSINESS_NAME_PREF_KEY = "business_name";
    public static final String BUSINESS_NAME_PREF_DEF_VALUE = "Your business name";

    public static final String REGISTRATION_NUMBER_PREF_KEY = "registration_number";
    public static final String REGISTRATION_NUMBER_PREF_DEF_VALUE = "Your registration number";

    public static final String BUSINESS_ADDRESS1_PREF_KEY = "business_address_line1";
    public static final String BUSINESS_ADDRESS1_PREF_DEF_VALUE = "Business address line 1";

    public static final String BUSINESS_ADDRESS2_PREF_KEY = "business_address_line2";
    public static final String BUSINESS_ADDRESS2_PREF_DEF_VALUE = "Business address line 2";

    public static final String BUSINESS_PHONE_PREF_KEY = "business_phone";
    public static final String BUSINESS_PHONE_PREF_DEF_VALUE = "Business Phone";

    public static final String BUSINESS_EMAIL_PREF_KEY = "business_email";
    public static final String BUSINESS_EMAIL_PREF_DEF_VALUE = "Business Email";

    public static final String BUSINESS_WEBSITE_PREF_KEY = "business_website";
    public static final String BUSINESS_WEBSITE_PREF_DEF_VALUE = "Business Website";

    public static final String ESTIMATION_TERMS_AND_CONDITIONS_KEY = "estimation_terms";
    public static final String ESTIMATION_TERMS_AND_CONDITIONS_DEF_VALUE = "";

    public static final String INVOICE_TERMS_AND_CONDITIONS_KEY = "invoice_terms";
    public static final String INVOICE_TERMS_AND_CONDITIONS_DEF_VALUE = "";

    public static final String PAYMENT_REMINDER_TEMPLATE_KEY = "payment_reminder_template";
    public static final String PAYMENT_REMINDER_TEMPLATE_DEF_VALUE = "";

    public static final String PAYPAL_EMAIL_ADDRESS_PREF_KEY = "paypal_address";
    public static final String PAYPAL_EMAIL_ADDRESS_PREF_DEF_VALUE = "";

    public static final String CHEQUE_PAYABLE_TO_PREF_KEY = "cheque_payable_to";
    public static final String CHEQUE_PAYABLE_TO_PREF_DEF_VALUE = "";

    public static final String BANK_DETAIL_PREF_KEY = "bank_detail";
    public static final String BANK_DETAIL_PREF_DEF_VALUE = "";

    public static final String OTHER_PAYMENT_NOTES_PREF_KEY = "other_payment_notes";
    public static final String OTHER_PAYMENT_NOTES_PREF_DEF_VALUE = "";

    /**
     * These two keys belong to action-only rows; onPreferenceClick maps them to exportDB and
     * importDB.
     */
    public static final String BACKUP_DATABASE_KEY = "backup_database";
    public static final String RESTORE_DATABASE_KEY = "restore_database";

    public static final String TAX_CALCULATION_PREF_KEY = "tax_calculation";
    public static final String TAX_CALCULATION_PREF_DEF_VALUE = "On Total";

    public static final String TAX_LABEL_PREF_KEY = "tax_label";
    public static final String TAX_LABEL_PREF_DEF_VALUE = "VAT";

    /**
     * The rate is stored and shown as a String, so the default is "0" and not a number.
     */
    public static final String TAX_PERCENTAGE_RATE_PREF_KEY = "tax_rate";
    public static final String TAX_PERCENTAGE_RATE_PREF_DEF_VALUE = "0";

    private static final String TAG = "SettingsActivity";
    /**
     * Request code that marks the file chooser's result in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 6 ;

    protected static final int NEXT_AVAILABLE_REQUEST_CODE = 1;
    /**
     * A final field set from a constant, so it can serve as the case label in
     * onRequestPermissionsResult.
     */
    public final int EXTERNAL_STORAGE_REQUEST_CODE =1234;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * The same default store the fragment's preferences write to, so picker commits made through
     * it reach the fragment's change listener.
     */
    private SharedPreferences defaultSharedPrefs;
    /**
     * Each export or import click replaces these with a new strategy object; only the most recent
     * one is held.
     */
    private ExportDatabase exportDatabase;
    private ImportDatabase importDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment takes android.R.id.content, so the activity needs no layout of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsPreferenceFragment())
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set here, before any row click can reach showChangeCurrencyDialog, which reads it.
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /*
     * Shows a dialog to allow the user to change default currency
     * */
    private void showChangeCurrencyDialog()
    {
        String sltCurrency = defaultSharedPrefs.getString(EstimationSettingsActivity.CURRENCY_SYMBOL_KEY, "\u20b9");//Default symbol is Rupee Symbol
        final CurrencyPicker currencyPicker = CurrencyPicker.newInstance("Change Currency", sltCurrency);
        currencyPicker.setListener(new CurrencyPickerListener()
        {
            @Override
            public void onSelectCurrency(String currencyCode, String countryCurrencySymbol)
            {
                // Symbol and code are put in one edit, so both are in memory when listeners run.
                // When the code-key callback rebuilds the summary it therefore reads the new
                // symbol.
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                editor.putString(CURRENCY_SYMBOL_KEY, countryCurrencySymbol);
                editor.putString(CURRENCY_CODE_KEY, currencyCode);
                editor.commit();

                // Closes the picker only after the choice is saved.
                currencyPicker.dismiss();
            }
        });
        currencyPicker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
    }


    /**
     * Offers the restore sources in a radio-group dialog and starts the chosen one when Ok is
     * pressed.
     */
    private void importDB()
    {
        LayoutInflater inflater = this.getLayoutInflater();                                             // Get the layout inflater
        final AlertDialog alertDialog = new AlertDialog.Builder(this)                                   // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                .setView(inflater.inflate(R.layout.import_database_options_dialog, null))
                .setTitle("Import database")
                .setPositiveButton("Ok", null)
                .setNegativeButton(R.string.cancel, null).create();
        // The Ok button exists only after the dialog is shown, so its listener is attached in
        // onShow. This replaces the builder's null handler, and the dialog closes only through the
        // dismiss call below.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Dialog d = (Dialog) dialogInterface;
                final RadioGroup importRadioGroup = (RadioGroup) d.findViewById(R.id.import_radio_group);
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Turns the checked button into its position in the group. With nothing
                        // checked, the id is -1, findViewById gives null and indexOfChild gives
                        // -1. No branch matches then, and the dialog simply closes.
                        int radioButtonID = importRadioGroup.getCheckedRadioButtonId();
                        View radioButton = importRadioGroup.findViewById(radioButtonID);
                        int idx = importRadioGroup.indexOfChild(radioButton);

                        // Import from SdCard
                        if(idx == 0)
                        {
                            // Position 0 starts the storage restore. The file chooser opens at
                            // once if access is held, or after the permission reply.
                            requestLocationPermission();
                        }
                        else if(idx == 1)
                        {
                            // Position 1 only shows a notice; no import is started.
                            showToastMessage("This feature will be available very soon!");
                        }

                        // Dismiss dialog here
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }


    /**
     * Offers the backup targets in a radio-group dialog and runs the chosen export when Ok is
     * pressed, with the same onShow wiring as importDB.
     */
    private void exportDB()
    {
        LayoutInflater inflater = this.getLayoutInflater();                                             // Get the layout inflater
        final AlertDialog alertDialog = new AlertDialog.Builder(this)                    // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                .setView(inflater.inflate(R.layout.export_database_options_dialog, null))
                .setTitle("Export database")
                .setPositiveButton("Ok", null)
                .setNegativeButton(R.string.cancel, null)
                .create();


        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Dialog d = (Dialog) dialogInterface;
                final RadioGroup exportRadioGroup = (RadioGroup) d.findViewById(R.id.export_radio_group);
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Same index lookup as in importDB: for example, checking the third button
                        // gives idx 2 and a toast, and no selection gives -1 and nothing runs.
                        int radioButtonID = exportRadioGroup.getCheckedRadioButtonId();
                        View radioButton = exportRadioGroup.findViewById(radioButtonID);
                        int idx = exportRadioGroup.indexOfChild(radioButton);

                        // Export to SdCard
                        if(idx == 0)
                        {
                                // A new exporter is made on each click and given the activity as
                                // its context.
                                exportDatabase = new ExportDatabaseToSdcard();
                            exportDatabase.exportDb(EstimationSettingsActivity.this);
                        }
                        // Export to email
                        else if(idx == 1)
                        {
                            // Position 1 exports through the email strategy instead of the storage
                            // one.
                            exportDatabase = new ExportDatabaseToEmail();
                            exportDatabase.exportDb(EstimationSettingsActivity.this);
                        }
                        else if(idx == 2)
                        {
                            showToastMessage("This feature will be available very soon!");
                        }

                        // Dismiss dialog here
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }


    /**
     * Opens the file chooser straight away only if both read and write storage access are already
     * granted. Otherwise it asks for both in one request, and the answer arrives in
     * onRequestPermissionsResult under EXTERNAL_STORAGE_REQUEST_CODE.
     */
    private void requestLocationPermission()
    {


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            showFileChooser();
        } else
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            // Only the first result decides, which is READ_EXTERNAL_STORAGE as ordered in the
            // request. An empty array, as when the request is cancelled, counts as a denial.
            case EXTERNAL_STORAGE_REQUEST_CODE:
            {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // With read access granted, the restore flow goes on to the file chooser, just
                    // as if access had been held from the start.
                    showFileChooser();
                }
                else
                {
                    Toast.makeText(EstimationSettingsActivity.this, "You must have to grant this permission in order to retsore database", Toast.LENGTH_LONG).show();
                }
                // Other request codes fall through the switch and are ignored.
                return;
            }
        }
    }

    /**
     * Asks for any openable file of any MIME type through a system chooser. The pick comes back to
     * onActivityResult tagged with FILE_SELECT_CODE.
     */
    private void showFileChooser()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (android.content.ActivityNotFoundException ex) {
            showToastMessage("Please install a File Manager.");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled chooser skips the import.
        if ( requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK)
        {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            // A result with no Uri has nothing to import, so the method logs it and returns.
            if (uri == null)
            {
                Log.d(TAG, "URI is null from result data");
                return;
            }
            Log.d(TAG, "File Uri: " + uri.toString());
            // Get the path
            String path = null;
            try
            {
                // The Uri is turned into a file path before import. If FileUtils throws, the
                // import line is skipped because it sits in the same try block.
                path = FileUtils.getPath(this, uri);
                importDatabase = new ImportDatabaseFromSdcard();
                importDatabase.importDb(this, path);
            } catch (URISyntaxException e)
            {
                e.printStackTrace();
                showToastMessage("Unable to get file path");
            }
            // Logs the resolved path, which is still null if the lookup threw.
            Log.d(TAG, "File Path: " + path);
        }
        // Every result, including other request codes, is passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showToastMessage(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Builds the preference rows, keeps each summary equal to its stored value, and sends
     * action-row clicks to the host activity. This requires the fragment to be attached to an
     * EstimationSettingsActivity.
     */
    public static class SettingsPreferenceFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
    {
        /**
         * Held from onCreate to set the first summaries. Later updates look rows up by key, except
         * for the currency row, which is refreshed through its field.
         */
        private EditTextPreference businessName, registrationNumber, businessAddress, businessAddress2, businessPhone, businessEmail, businessWebsite;
        private EditTextPreference estimationTermsAndConditions, invoiceTermsAndConditions;
        private EditTextPreference paymentReminderTemplate;
        private EditTextPreference customerTaxNoLabel;
        private EditTextPreference payPalEmailAddress;
        private EditTextPreference chequePayableTo, bankDetail;
        private EditTextPreference otherPaymentNotes;
        private EditTextPreference taxLabel;
        private EditTextPreference vat;
        private ListPreference sellerCountry;
        private ListPreference taxCalculation;
        private Preference currencyListPref;
        private Preference restoreDatabase;
        private Preference backupDatabase;


        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Every key looked up below must exist in this XML with the matching type, because
            // each result is cast and used with no null check.
            addPreferencesFromResource(R.xml.settings_activity_preferences);

            // Apply the XML default values without overwriting values the user already set
            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings_activity_preferences, false);

            // Default SharedPreferences, the same store the activity's picker commits to.
            SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
            currencyListPref =(Preference) findPreference(CURRENCY_CODE_KEY);
            sellerCountry =(ListPreference) findPreference(COUNTRY_KEY);
            sellerCountry.setSummary(sellerCountry.getValue());

            businessName = (EditTextPreference) findPreference(BUSINESS_NAME_PREF_KEY);
            // Each summary is the stored string, or the class constant when the key is absent. For
            // example, with no saved name it shows "Your business name". The constant applies only
            // to keys that setDefaultValues left unset.
            businessName.setSummary(sharedPreferences.getString(BUSINESS_NAME_PREF_KEY, BUSINESS_NAME_PREF_DEF_VALUE));

            registrationNumber = (EditTextPreference) findPreference(REGISTRATION_NUMBER_PREF_KEY);
            registrationNumber.setSummary(sharedPreferences.getString(REGISTRATION_NUMBER_PREF_KEY, REGISTRATION_NUMBER_PREF_DEF_VALUE));

            businessAddress = (EditTextPreference) findPreference(BUSINESS_ADDRESS1_PREF_KEY);
            businessAddress.setSummary(sharedPreferences.getString(BUSINESS_ADDRESS1_PREF_KEY, BUSINESS_ADDRESS1_PREF_DEF_VALUE));

            businessAddress2 = (EditTextPreference) findPreference(BUSINESS_ADDRESS2_PREF_KEY);
            businessAddress2.setSummary(sharedPreferences.getString(BUSINESS_ADDRESS2_PREF_KEY, BUSINESS_ADDRESS2_PREF_DEF_VALUE));

            businessPhone = (EditTextPreference) findPreference(BUSINESS_PHONE_PREF_KEY);
            businessPhone.setSummary(sharedPreferences.getString(BUSINESS_PHONE_PREF_KEY, BUSINESS_PHONE_PREF_DEF_VALUE));

            businessEmail = (EditTextPreference) findPreference(BUSINESS_EMAIL_PREF_KEY);
            businessEmail.setSummary(sharedPreferences.getString(BUSINESS_EMAIL_PREF_KEY, BUSINESS_EMAIL_PREF_DEF_VALUE));

            businessWebsite = (EditTextPreference) findPreference(BUSINESS_WEBSITE_PREF_KEY);
            businessWebsite.setSummary(sharedPreferences.getString(BUSINESS_WEBSITE_PREF_KEY, BUSINESS_WEBSITE_PREF_DEF_VALUE));

            estimationTermsAndConditions = (EditTextPreference) findPreference(ESTIMATION_TERMS_AND_CONDITIONS_KEY);
            estimationTermsAndConditions.setSummary(sharedPreferences.getString(ESTIMATION_TERMS_AND_CONDITIONS_KEY, ESTIMATION_TERMS_AND_CONDITIONS_DEF_VALUE));

            invoiceTermsAndConditions = (EditTextPreference) findPreference(INVOICE_TERMS_AND_CONDITIONS_KEY);
            invoiceTermsAndConditions.setSummary(sharedPreferences.getString(INVOICE_TERMS_AND_CONDITIONS_KEY, INVOICE_TERMS_AND_CONDITIONS_DEF_VALUE));

            paymentReminderTemplate =(EditTextPreference) findPreference(PAYMENT_REMINDER_TEMPLATE_KEY);
            paymentReminderTemplate.setSummary(sharedPreferences.getString(PAYMENT_REMINDER_TEMPLATE_KEY, PAYMENT_REMINDER_TEMPLATE_DEF_VALUE));

            customerTaxNoLabel = (EditTextPreference)findPreference(CUSTOMER_TAX_NO_LABEL_KEY);
            customerTaxNoLabel.setSummary(sharedPreferences.getString(CUSTOMER_TAX_NO_LABEL_KEY, CUSTOMER_TAX_NO_LABEL_DEF_VALUE));

            payPalEmailAddress = (EditTextPreference)findPreference(PAYPAL_EMAIL_ADDRESS_PREF_KEY);
            payPalEmailAddress.setSummary(sharedPreferences.getString(PAYPAL_EMAIL_ADDRESS_PREF_KEY, PAYPAL_EMAIL_ADDRESS_PREF_DEF_VALUE));

            chequePayableTo = (EditTextPreference)findPreference(CHEQUE_PAYABLE_TO_PREF_KEY);
            chequePayableTo.setSummary(sharedPreferences.getString(CHEQUE_PAYABLE_TO_PREF_KEY, CHEQUE_PAYABLE_TO_PREF_DEF_VALUE));

            bankDetail = (EditTextPreference)findPreference(BANK_DETAIL_PREF_KEY);
            bankDetail.setSummary(sharedPreferences.getString(BANK_DETAIL_PREF_KEY, BANK_DETAIL_PREF_DEF_VALUE));


            otherPaymentNotes = (EditTextPreference)findPreference(OTHER_PAYMENT_NOTES_PREF_KEY);
            otherPaymentNotes.setSummary(sharedPreferences.getString(OTHER_PAYMENT_NOTES_PREF_KEY, OTHER_PAYMENT_NOTES_PREF_DEF_VALUE));

            taxCalculation =(ListPreference) findPreference(TAX_CALCULATION_PREF_KEY);
            taxCalculation.setSummary(sharedPreferences.getString(TAX_CALCULATION_PREF_KEY, TAX_CALCULATION_PREF_DEF_VALUE));

            taxLabel = (EditTextPreference)findPreference(TAX_LABEL_PREF_KEY);
            taxLabel.setSummary(sharedPreferences.getString(TAX_LABEL_PREF_KEY, TAX_LABEL_PREF_DEF_VALUE));

            vat = (EditTextPreference)findPreference(TAX_PERCENTAGE_RATE_PREF_KEY);
            // Shows the rate string as stored, for example "18", with no percent sign added.
            vat.setSummary("" + sharedPreferences.getString(TAX_PERCENTAGE_RATE_PREF_KEY, TAX_PERCENTAGE_RATE_PREF_DEF_VALUE));


            backupDatabase =(Preference) findPreference(BACKUP_DATABASE_KEY);
            restoreDatabase =(Preference) findPreference(RESTORE_DATABASE_KEY);

            // Assigning custom listener to preferences
            backupDatabase.setOnPreferenceClickListener(this);
            restoreDatabase.setOnPreferenceClickListener(this);
            // Currency is chosen through the custom picker, so a click on its row goes to
            // onPreferenceClick rather than a built-in editor.
            currencyListPref.setOnPreferenceClickListener( this);

            String currencySymbol = sharedPreferences.getString(EstimationSettingsActivity.CURRENCY_SYMBOL_KEY, "\u20b9");//Default symbol is Rupee Symbol
            // Formats as "code (symbol) " with a trailing space. For example, code "USD" and
            // symbol "$" give "USD ($) ", and nothing stored gives "INR (₹) ".
            String defaultValue = String.format("%s (%s) ",sharedPreferences.getString(EstimationSettingsActivity.CURRENCY_CODE_KEY, "INR"),  currencySymbol);
            currencyListPref.setSummary(defaultValue);
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Listens only while the fragment is resumed. Changes made while it is paused are not
            // reflected until onCreate runs again.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause()
        {
            super.onPause();
            // Stops callbacks once the fragment leaves the foreground, pairing with the
            // registration in onResume.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // A code change rebuilds the combined currency summary from both stored values, in the
            // same format as in onCreate.
            if(key.equals(CURRENCY_CODE_KEY))
            {
                String s = sharedPreferences.getString(EstimationSettingsActivity.CURRENCY_SYMBOL_KEY, "\u20b9");//Default symbol is Rupee Symbol
                String defaultValue = String.format("%s (%s) ",sharedPreferences.getString(EstimationSettingsActivity.CURRENCY_CODE_KEY, "INR"), s);
                currencyListPref.setSummary(defaultValue);
            }
            else if(key.equals(CURRENCY_SYMBOL_KEY))
            {
                // Symbol-only callbacks are skipped; the summary is rebuilt from the code-key
                // callback of the same commit.
                return;
            }
            else
            {
                // Any other key sets its row's summary to the new stored string, for example
                // tax_rate becoming "5" shows "5". This expects a row with that key and a String
                // value.
                findPreference(key).setSummary(sharedPreferences.getString(key, ""));
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            // Sends each action row's click to the matching activity method by key. Returning
            // false lets the framework run any default handling as well.
            if(preference.getKey().equals(BACKUP_DATABASE_KEY))
            {
                ((EstimationSettingsActivity)this.getActivity()).exportDB();
            }
            else if(preference.getKey().equals(RESTORE_DATABASE_KEY))
            {
                ((EstimationSettingsActivity)this.getActivity()).importDB();
            }
            else if(preference.getKey().equals(CURRENCY_CODE_KEY))
            {
                ((EstimationSettingsActivity)this.getActivity()).showChangeCurrencyDialog();
            }
            return false;
        }
    }
}
