/*
 * Lets the user edit one invoice. It reads the active invoice id, customer name and invoice number
 * from Preferences, then loads the invoice, its payments and the product master through DBAdapter.
 * The items are listed above a footer showing subtotal, discount, shipping, tax, total, paid and
 * balance due. Footer links and the add button open dialogs whose Save handlers write the change
 * to the database and to invoiceModel, then call updateSummary, updateDiscountSummary,
 * updateShippingAmountSummary, updateTaxSummary and updateFinalAmount in that order; the last one
 * saves the recomputed totals with updateInvoice. invoiceModel is the state every handler reads
 * and mutates, and dialog views are bound to fields only while their dialog shows. Menu actions
 * preview, print, email or share the invoice, delete it, change its currency or send a payment
 * reminder, and a long press starts a selection mode for deleting items.
 */
package com.melberio.estimationpro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melberio.estimationpro.R;
import com.melberio.estimationpro.behaviour.ShareInvoice;
import com.melberio.estimationpro.behaviour.ShareInvoiceWithCSV;
import com.melberio.estimationpro.behaviour.ShareInvoiceWithPDF;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Discount;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.InvoiceItem;
import com.melberio.estimationpro.domain.Payment;
import com.melberio.estimationpro.domain.Product;
import com.melberio.estimationpro.domain.ShippingInfo;
import com.melberio.estimationpro.domain.TaxDetail;
import com.melberio.estimationpro.utils.CurrencyPicker;
import com.melberio.estimationpro.utils.CurrencyPickerListener;
import com.melberio.estimationpro.utils.InvoiceItemsListAdapter;
import com.melberio.estimationpro.utils.ItemNameAutocompleteListAdapter;
import com.melberio.estimationpro.utils.Preferences;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melberio.estimationpro.utils.CommonUtils.notANumber;

/**
 * Serves as its own list-click, search-query and DialogInterface listener; the DialogInterface
 * role covers both the share dialog and the Tax Type dialog's button, so onClick receives list
 * indices as well as button codes.
 */
public class InvoiceItemsActivity extends AppCompatActivity
        implements ListView.OnItemClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, DialogInterface.OnClickListener {

    /**
     * Log tag used by the reminder and share-dialog handlers.
     */
    static final String TAG = "InvoiceItemsActivity";

    private TextView estimationTitle;
    private TextView estimationFor;
    private TextView estimationDate;
    private TextView isTaxableTv;
    private TextView taxRateTv;
    private TextView discountTv;
    /**
     * Spinners of the tax and discount dialogs, rebound each time one of those dialogs is shown.
     */
    private Spinner taxType;
    private Spinner discountType;
    private Spinner currencySymbolSpinner;
    private TextView itemOverview;
    private TextView taxTypeValueTxt;
    /**
     * discountValue and taxRate belong to the discount and tax dialogs, while itemTaxRate and
     * itemDiscountRate belong to the item dialog; each is looked up again whenever its dialog
     * opens.
     */
    private EditText discountValue;
    private EditText taxRate;
    private EditText itemTaxRate;
    private EditText itemDiscountRate;
    private EditText shippingAmount;
    private TextView discountValueTxt;
    private TextView balanceDueTxt;
    private TextView shippingValueTxt;
    private TextView taxValueTxt;
    private TextView totalValueTxt;
    private TextView paidValueTxt;
    private TextView subTotalText;
    private TextView taxLinkTxt;
    private TextView discountLinkTxt;
    private TextView shippingLinkTxt;
    private TextView paidLinkTxt;
    private TextView taxTypeLinkTxt;
    private TextView igstLink;
    private TextView discountValueLabel;
    private TextView taxRateLabel;
    private TextView taxCaptionLabel;
    private EditText taxLabel;
    /**
     * Fields of the shipping dialog, bound in its onShow and read by its Save handler.
     */
    private EditText shippingDate;
    private EditText shipVia;
    private EditText fobDetail;
    private EditText trackingNo;

    /**
     * Item dialog fields, bound in openAddNewDialog's onShow and read by saveNewEstimationItem,
     * updateEstimationItem and checkForProductMasterEntry, so those helpers only work while that
     * dialog is open.
     */
    private EditText itemCode;
    private AutoCompleteTextView itemName;
    private EditText itemDescription;
    private EditText itemBrand;
    private CheckBox saveItemsInProductMaster;
    /**
     * updateTaxSummary makes visible the containers for the current tax type: CGST and SGST
     * together, IGST alone, or the general row.
     */
    private RelativeLayout cgstContainer;
    private RelativeLayout sgstContainer;
    private RelativeLayout igstContainer;
    private RelativeLayout generalContainer;

    private TextView cgstLink;
    private TextView cgstValue;

    private TextView sgstLink;
    private TextView sgstValue;

    private TextView igstValue;
    private InvoiceItemsListAdapter invoiceItemsListAdapter;
    private ShareInvoice shareInvoice;
    /**
     * Non-null only while the selection action mode runs; onItemClick uses it to choose between
     * editing a row and toggling its selection.
     */
    private ActionMode mActionMode;
    private FloatingActionButton addEstimationItemFab;
    private EditText quantity;
    private EditText quantityUnit;
    private EditText price;
    private SwitchCompat itemTaxable = null;
    private DBAdapter estimationDBAdapter;
    /**
     * Loaded once in initializeDB and used only for the creation date in the header; edits go to
     * invoiceModel, a separate object read for the same id.
     */
    private Invoice invoiceDBRecord;
    private ListView estimationItemListView;
    private String invoiceNo;
    private ItemNameAutocompleteListAdapter itemNameAutocompleteListAdapter;
    /**
     * Product master loaded in initializeDB; the name autocomplete adapter is built from it and
     * its entries are indexed by the clicked dropdown position.
     */
    private ArrayList<Product> productList = new ArrayList<>();
    /**
     * Stays -1 until onCreate reads the active id from Preferences; every database call in this
     * class is keyed by it.
     */
    private int invoiceId = -1;
    private String customerName = "";
    /**
     * The invoice every handler reads and mutates; updateFinalAmount writes it back to the
     * database after each change.
     */
    private Invoice invoiceModel;
    private Preferences prefs = null;
    /**
     * Filled by initInvoicePayments from the database and attached to invoiceModel in onCreate.
     */
    private ArrayList<Payment> paymentArrayList;
    private JSONArray paymentJSONArray;
    /**
     * The item built by the last successful validation in saveNewEstimationItem; replaced on each
     * add.
     */
    private InvoiceItem invoiceItemModel = null;

    /**
     * Default shared preferences, where the payment reminder template is looked up.
     */
    private SharedPreferences defaultSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_items);
        prefs = Preferences.getInstance(this);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The active invoice reaches this screen through Preferences, not the intent; these reads
        // must come before initializeDB, which loads by invoiceId.
        invoiceId = prefs.getInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID);
        customerName = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME);
        // initializeDB opens the database adapter, so it has to run before initInvoicePayments and
        // every other database call.
        initializeDB();
        initInvoicePayments();
        invoiceNo = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_FOR);
        // A second Invoice read for the same id; unlike invoiceDBRecord this one is edited by the
        // handlers and saved back.
        invoiceModel = estimationDBAdapter.getInvoiceById(invoiceId);
        // Payments are attached before initializeViewControls, whose closing updateFinalAmount
        // computes and saves totals from this model.
        invoiceModel.setPaymentArrayList(paymentArrayList);
        // Must follow the invoiceModel load: it builds the list adapter from invoiceModel's items
        // and fills the footer totals.
        initializeViewControls();
        Intent intent = getIntent();
        // When launched by a search intent, the item list opens already filtered by the query.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            invoiceItemsListAdapter.getFilter().filter(query);
        }
        estimationTitle.setText(customerName);
        estimationFor.setText(invoiceNo);
        estimationDate.setText(invoiceDBRecord.getDateCreated());
    }

    /**
     * Back from PaymentActivity the payments may have changed: take the paid amount they left in
     * the database before the next save writes the invoice back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        invoiceModel.setPaid(estimationDBAdapter.getInvoiceById(invoiceId).getPaid());
        updateFinalAmount();
    }

    /**
     * Opens the database, then loads the header record and the product master; the autocomplete
     * adapter is built once here and reused by every item dialog.
     */
    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
        invoiceDBRecord = estimationDBAdapter.getInvoiceById(invoiceId);
        productList = estimationDBAdapter.getAllProduct();
        itemNameAutocompleteListAdapter =
                new ItemNameAutocompleteListAdapter(this, R.layout.product_auto_complete, productList);
    }

    /**
     * Converts the invoice's payment rows into Payment objects. A row lacking one of the four keys
     * throws out of the loop, so that row and the ones after it are skipped while the earlier
     * payments are kept, and the error is only logged.
     */
    private void initInvoicePayments() {
        paymentArrayList = new ArrayList<>();
        paymentJSONArray = estimationDBAdapter.getPaymentListByInvoiceId(invoiceId);
        try {
            for (int i = 0; i < paymentJSONArray.length(); i++) {
                JSONObject paymentDetail = paymentJSONArray.getJSONObject(i);
                paymentArrayList.add(new Payment(paymentDetail.getDouble("payment_amount"),
                        paymentDetail.getString("payment_date"), paymentDetail.getString("payment_mode"),
                        paymentDetail.getString("payment_note")));
            }
        } catch (JSONException e) {
            Log.e("Error", "JSON parsing error");
        }
    }

    public void initializeViewControls() {
        estimationTitle = (TextView) findViewById(R.id.estimationTitle);
        estimationFor = (TextView) findViewById(R.id.shipping_amount);
        estimationDate = (TextView) findViewById(R.id.estimation_date);
        // The totals footer is inflated separately and added as a non-selectable footer, so taps
        // on it never reach onItemClick, and its views are found through the footer view rather
        // than the activity.
        estimationItemListView = (ListView) findViewById(R.id.item_list);
        itemOverview = (TextView) findViewById(R.id.invoice_total_qty_items);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View invoiceDetailFooterView = inflater.inflate(R.layout.invoice_detail_listview_footer, null);
        estimationItemListView.addFooterView(invoiceDetailFooterView, null, false);
        // The adapter is built from invoiceModel's item list; share and preview copy the adapter's
        // items back into the model before exporting.
        invoiceItemsListAdapter = new InvoiceItemsListAdapter(this, R.layout.invoice_item,
                invoiceModel.getInvoiceItems());
        estimationItemListView.setAdapter(invoiceItemsListAdapter);
        estimationItemListView.setOnItemClickListener(this);
        // A long press toggles the row's selection and may start the action mode; returning true
        // consumes the press so no click follows it.
        estimationItemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });

        addEstimationItemFab = (FloatingActionButton) findViewById(R.id.add_estimation_item_fab);
        addEstimationItemFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add starts from a fresh InvoiceItem, so the dialog opens with that class's
                // default values.
                openAddNewDialog(new InvoiceItem(), EstimationItemAction.ACTION_ADD_NEW);
            }
        });

        subTotalText = (TextView) invoiceDetailFooterView.findViewById(R.id.sub_total_value);
        discountLinkTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.discount_link);
        discountValueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.discount_value);
        shippingLinkTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.shipping_link);
        shippingValueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.shipping_value);
        taxLinkTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.tax_link);
        taxValueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.tax_value);
        totalValueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.total_value);
        paidLinkTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.paid_link);
        paidValueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.paid_value);
        balanceDueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.balance_due_value);
        taxTypeLinkTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.tax_type_link);
        taxTypeValueTxt = (TextView) invoiceDetailFooterView.findViewById(R.id.tax_type_value);
        cgstLink = (TextView) invoiceDetailFooterView.findViewById(R.id.cgst_link);
        cgstValue = (TextView) invoiceDetailFooterView.findViewById(R.id.cgst_value);
        sgstLink = (TextView) invoiceDetailFooterView.findViewById(R.id.sgst_link);
        sgstValue = (TextView) invoiceDetailFooterView.findViewById(R.id.sgst_value);
        igstLink = (TextView) invoiceDetailFooterView.findViewById(R.id.igst_link);
        igstValue = (TextView) invoiceDetailFooterView.findViewById(R.id.igst_value);

        cgstContainer = (RelativeLayout) invoiceDetailFooterView.findViewById(R.id.cgst_container);
        sgstContainer = (RelativeLayout) invoiceDetailFooterView.findViewById(R.id.sgst_container);
        igstContainer = (RelativeLayout) invoiceDetailFooterView.findViewById(R.id.igst_container);
        generalContainer = (RelativeLayout) invoiceDetailFooterView.findViewById(R.id.general_container);

        // bind listeners..
        discountLinkTxt.setOnClickListener(discountLinkOnClickListener);
        shippingLinkTxt.setOnClickListener(shippingLinkOnClickListener);
        taxLinkTxt.setOnClickListener(taxLinkOnClickListener);
        paidLinkTxt.setOnClickListener(paidLinkOnClickListener);
        taxTypeLinkTxt.setOnClickListener(taxTypeLinkOnClickListener);
        // The CGST, SGST and IGST links open the same tax dialog as the general tax link.
        cgstLink.setOnClickListener(taxLinkOnClickListener);
        sgstLink.setOnClickListener(taxLinkOnClickListener);
        igstLink.setOnClickListener(taxLinkOnClickListener);

        SpannableString discountContent = new SpannableString(getString(R.string.discount));
        discountContent.setSpan(new UnderlineSpan(), 0, discountContent.length(), 0);
        discountLinkTxt.setText(discountContent + ":");

        SpannableString shippingContent = new SpannableString(getString(R.string.shipping));
        shippingContent.setSpan(new UnderlineSpan(), 0, shippingContent.length(), 0);

        SpannableString taxContent = new SpannableString(getString(R.string.tax));
        taxContent.setSpan(new UnderlineSpan(), 0, taxContent.length(), 0);
        taxLinkTxt.setText(taxContent + ":");

        // Fill the footer once at start; updateFinalAmount also saves the invoice with freshly
        // computed totals.
        updateSummary();
        updateDiscountSummary();
        updateShippingAmountSummary();
        updateTaxSummary();
        updateFinalAmount();
    }

    /**
     * The tax type caption opens the single-choice tax type chooser.
     */
    protected View.OnClickListener taxTypeLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showTaxTypeDialog();
        }
    };


    /**
     * Opens the tax dialog. Save gets a null listener here and is replaced in onShow, because a
     * builder-attached button dismisses the dialog on every click, and getButton returns the
     * button only once the dialog is shown.
     */
    protected View.OnClickListener taxLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater inflater = getLayoutInflater();
            final AlertDialog alertDialog = new AlertDialog.Builder(InvoiceItemsActivity.this)
                    .setView(inflater.inflate(R.layout.tax_dialog, null))
                    .setTitle("Tax")
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Dialog alert = (Dialog) dialogInterface;
                    taxRateLabel = (TextView) alert.findViewById(R.id.tax_rate_label);
                    taxRate = (EditText) alert.findViewById(R.id.tax_rate);
                    taxType = (Spinner) alert.findViewById(R.id.tax_type);
                    taxCaptionLabel = (TextView) alert.findViewById(R.id.tax_label_caption);
                    taxLabel = (EditText) alert.findViewById(R.id.tax_label);

                    // Spinner positions 0, 1 and 2 stand for "On Total", "Per Item" and any other
                    // method; only On Total refills the rate, and only the first two refill the
                    // label.
                    if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                        taxType.setSelection(0);
                        taxLabel.setText(invoiceModel.getTaxDetail().getTaxLabel());
                        taxRate.setText(invoiceModel.getTaxDetail().getTaxRate() + "");
                    } else if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                        taxType.setSelection(1);
                        taxLabel.setText(invoiceModel.getTaxDetail().getTaxLabel());
                    } else {
                        taxType.setSelection(2);
                    }
                    // On Total needs a rate and a label, Per Item only a label because rates then
                    // come from each item, and the third choice needs neither.
                    taxType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (position == 0) {
                                taxRateLabel.setVisibility(View.VISIBLE);
                                taxRate.setVisibility(View.VISIBLE);
                                taxCaptionLabel.setVisibility(View.VISIBLE);
                                taxLabel.setVisibility(View.VISIBLE);
                            } else if (position == 1) {
                                taxRateLabel.setVisibility(View.GONE);
                                taxRate.setVisibility(View.GONE);
                                taxCaptionLabel.setVisibility(View.VISIBLE);
                                taxLabel.setVisibility(View.VISIBLE);
                            } else {
                                taxRateLabel.setVisibility(View.GONE);
                                taxRate.setVisibility(View.GONE);
                                taxCaptionLabel.setVisibility(View.GONE);
                                taxLabel.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A non-numeric rate stops the save and leaves the dialog open with
                            // nothing written.
                            if (notANumber(taxRate)) {
                                return;
                            }
                            // An empty rate, as with the field hidden for Per Item, is saved as 0.
                            double taxRateValue = 0;
                            if (taxRate.getText().length() > 0) {
                                taxRateValue = Double.parseDouble(taxRate.getText().toString());
                            }
                            // A blank or whitespace-only label falls back to "Tax"; otherwise the
                            // untrimmed text is stored, so " VAT " stays " VAT ".
                            String taxLabelField = "Tax";

                            if (!TextUtils.isEmpty(taxLabel.getText().toString().trim())) {
                                taxLabelField = taxLabel.getText().toString();
                            }

                            // The saved method is the spinner's display string, which the dialog
                            // and updateTaxSummary compare with "On Total" and "Per Item"; the
                            // spinner entries must keep those exact spellings for the setting to
                            // be read back.
                            TaxDetail taxDetail = new TaxDetail(taxType.getSelectedItem().toString(), taxLabelField,
                                    taxRateValue);
                            // The database and the model are updated separately, then the footer
                            // is recomputed and updateFinalAmount saves the new totals.
                            estimationDBAdapter.updateInvoiceTaxDetail(invoiceId, taxDetail);
                            invoiceModel.setTaxDetail(taxType.getSelectedItem().toString(), taxLabelField, taxRateValue);
                            Toast.makeText(InvoiceItemsActivity.this, "Tax Detail Saved", Toast.LENGTH_SHORT)
                                    .show();
                            updateSummary();
                            updateDiscountSummary();
                            updateShippingAmountSummary();
                            updateTaxSummary();
                            updateFinalAmount();
                            alertDialog.dismiss();
                        }
                    });

                }
            });
            alertDialog.show();
        }
    };

    /**
     * Opens the discount dialog, with the same deferred Save button as the tax dialog so a bad
     * value keeps it open.
     */
    protected View.OnClickListener discountLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater inflater = getLayoutInflater();
            final AlertDialog alertDialog = new AlertDialog.Builder(InvoiceItemsActivity.this)
                    .setView(inflater.inflate(R.layout.discount_dialog, null))
                    .setTitle("Discount")
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Dialog alert = (Dialog) dialogInterface;
                    discountValueLabel = (TextView) alert.findViewById(R.id.discount_value_label);
                    discountValue = (EditText) alert.findViewById(R.id.discount_value);
                    discountType =
                            (Spinner) alert.findViewById(R.id.discount_type);

                    // Positions map as 1 to "Discount Percentage(%)", 2 to "Flat Amount", 3 to
                    // "Per Item" and 0 to any other type; the value field is shown only for
                    // percentage and flat amount.
                    if (invoiceModel.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                        discountType.setSelection(1);
                        discountValue.setText(invoiceModel.getDiscount().getDiscountValue() + "");
                    } else if (invoiceModel.getDiscount().getDiscountType().equals("Flat Amount")) {
                        discountType.setSelection(2);
                        discountValue.setText(invoiceModel.getDiscount().getDiscountValue() + "");
                    } else if (invoiceModel.getDiscount().getDiscountType().equals("Per Item")) {
                        discountType.setSelection(3);
                        discountValueLabel.setVisibility(View.GONE);
                        discountValue.setVisibility(View.GONE);
                    } else {
                        discountType.setSelection(0);
                        discountValueLabel.setVisibility(View.GONE);
                        discountValue.setVisibility(View.GONE);
                    }
                    Log.d("Discount", invoiceModel.getDiscount().getDiscountType());
                    discountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            if (position == 0) {
                                discountValueLabel.setVisibility(View.GONE);
                                discountValue.setVisibility(View.GONE);
                            } else if (position == 1) {
                                discountValueLabel.setVisibility(View.VISIBLE);
                                discountValue.setVisibility(View.VISIBLE);
                                // The caption switches between the percentage and amount wording
                                // for the same field.
                                discountValueLabel.setText(getResources().getText(R.string.discount_percentage));
                            } else if (position == 2) {
                                discountValueLabel.setVisibility(View.VISIBLE);
                                discountValue.setVisibility(View.VISIBLE);
                                discountValueLabel.setText(getResources().getText(R.string.discount_amount));
                            } else {
                                discountValueLabel.setVisibility(View.GONE);
                                discountValue.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (notANumber(discountValue)) {
                                return;
                            }
                            // The value is read even while its field is hidden, so switching from
                            // a typed percentage to Per Item stores that number with the new type;
                            // an empty field saves 0.
                            double discountValueProper = 0;
                            if (discountValue.getText().length() > 0) {
                                discountValueProper = Double.parseDouble(discountValue.getText().toString());
                            }

                            // The type is saved as the spinner's display string, which this
                            // dialog, updateDiscountSummary and openAddNewDialog compare against
                            // fixed spellings.
                            Discount discount0 = new Discount(discountType.getSelectedItem().toString(),
                                    discountValueProper);
                            estimationDBAdapter.updateInvoiceDiscountDetail(invoiceId, discount0);
                            invoiceModel.updateDiscount(discountType.getSelectedItem().toString(), discountValueProper);
                            Toast.makeText(InvoiceItemsActivity.this, "Discount Saved", Toast.LENGTH_SHORT)
                                    .show();
                            updateSummary();
                            updateDiscountSummary();
                            updateShippingAmountSummary();
                            updateTaxSummary();
                            updateFinalAmount();
                            alertDialog.dismiss();
                        }
                    });

                }
            });
            alertDialog.show();
        }
    };


    /**
     * Opens the shipping dialog, prefilled from invoiceModel's ShippingInfo, with the deferred
     * Save button pattern.
     */
    protected View.OnClickListener shippingLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater inflater = getLayoutInflater();
            final AlertDialog alertDialog = new AlertDialog.Builder(InvoiceItemsActivity.this)
                    .setView(inflater.inflate(R.layout.shipping_dialog, null))
                    .setTitle("Shipping")
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Dialog alert = (Dialog) dialogInterface;
                    shippingAmount = (EditText) alert.findViewById(R.id.shipping_amount);
                    shippingDate = (EditText) alert.findViewById(R.id.shipping_date);
                    shipVia = (EditText) alert.findViewById(R.id.ship_via);
                    trackingNo = (EditText) alert.findViewById(R.id.tracking_no);
                    fobDetail = (EditText) alert.findViewById(R.id.fob);

                    ShippingInfo shippingDetail = new ShippingInfo();
                    // Each field shows its stored value; a null amount shows as "0.00" and any
                    // other null as empty.
                    shippingAmount.setText(invoiceModel.getShippingInfo().getShippingAmount() == null ? "0.00" : invoiceModel.getShippingInfo().getShippingAmount() + "");
                    shippingDate.setText(invoiceModel.getShippingInfo().getShippingDate() == null ? "" : invoiceModel.getShippingInfo().getShippingDate() + "");
                    shipVia.setText(invoiceModel.getShippingInfo().getShippingVia() == null ? "" : invoiceModel.getShippingInfo().getShippingVia() + "");
                    trackingNo.setText(invoiceModel.getShippingInfo().getTrackingNo() == null ? "" : invoiceModel.getShippingInfo().getTrackingNo() + "");
                    fobDetail.setText(invoiceModel.getShippingInfo().getFOB() == null ? "" : invoiceModel.getShippingInfo().getFOB() + "");


                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A non-numeric amount stops the save and leaves the dialog open.
                            if (notANumber(shippingAmount)) {
                                return;
                            }
                            // An empty amount saves as 0, while the date, carrier, tracking number
                            // and FOB are saved as typed, empty strings included.
                            double shippingAmountTemp = 0;
                            if (shippingAmount.getText().length() > 0) {
                                shippingAmountTemp = Double.parseDouble(shippingAmount.getText().toString());
                            }
                            // The whole ShippingInfo is replaced rather than merged, so every
                            // field comes from the dialog.
                            ShippingInfo shippingInfo = new ShippingInfo(shippingAmountTemp,
                                    shippingDate.getText().toString(), shipVia.getText().toString(),
                                    trackingNo.getText().toString(), fobDetail.getText().toString());
                            estimationDBAdapter.updateInvoiceShippingDetail(invoiceId, shippingInfo);
                            invoiceModel.setShippingInfo(shippingInfo);
                            Toast.makeText(InvoiceItemsActivity.this, "Shipping Detail Saved", Toast.LENGTH_SHORT)
                                    .show();
                            updateSummary();
                            updateDiscountSummary();
                            updateShippingAmountSummary();
                            updateTaxSummary();
                            updateFinalAmount();
                            alertDialog.dismiss();
                        }
                    });
                }
            });
            alertDialog.show();
        }
    };


    /**
     * Payments are edited in PaymentActivity, which gets the invoice id and the final total;
     * nothing is read back here, and onRestart picks up the new paid amount when this screen
     * returns.
     */
    protected View.OnClickListener paidLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent paymentActivityIntent = new Intent(InvoiceItemsActivity.this, PaymentActivity.class);
            paymentActivityIntent.putExtra("invoice_id", invoiceModel.getInvoiceId());
            // This is the total stored by the last updateFinalAmount, the same figure the footer
            // shows.
            paymentActivityIntent.putExtra("invoice_total", invoiceModel.getFinalTotal());
            startActivity(paymentActivityIntent);
        }
    };


    /**
     * Each tap in the list saves the tax type at once to the model and database and refreshes the
     * footer; the list stays open, and its "Ok" button only closes it, keeping whatever was
     * tapped.
     */
    private void showTaxTypeDialog() {
        AlertDialog.Builder taxType = new AlertDialog.Builder(this);
        taxType.setTitle("Tax Type");
        taxType.setNegativeButton("Ok", InvoiceItemsActivity.this);
        String[] taxArray = {"CGST/SGST", "IGST", "General(Vat,Service Tax)"};
        int checkedItem;
        // Any type other than CGST/SGST and IGST is checked as General, matching
        // updateTaxSummary's fallback.
        if (invoiceModel.getTaxType().equals(Invoice.TAX_TYPE_CGST_SGST)) {
            checkedItem = 0;
        } else if (invoiceModel.getTaxType().equals(Invoice.TAX_TYPE_IGST)) {
            checkedItem = 1;
        } else {
            checkedItem = 2;
        }

        taxType.setSingleChoiceItems(taxArray, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // Indices follow taxArray's order: 0 is CGST/SGST, 1 is IGST and 2 is General.
                switch (item) {
                    case 0:
                        invoiceModel.setTaxType(Invoice.TAX_TYPE_CGST_SGST);
                        estimationDBAdapter.updateInvoiceTaxType(invoiceId, Invoice.TAX_TYPE_CGST_SGST);
                        break;

                    case 1:
                        invoiceModel.setTaxType(Invoice.TAX_TYPE_IGST);
                        estimationDBAdapter.updateInvoiceTaxType(invoiceId, Invoice.TAX_TYPE_IGST);
                        break;

                    case 2:
                        invoiceModel.setTaxType(Invoice.TAX_TYPE_GENERAL);
                        estimationDBAdapter.updateInvoiceTaxType(invoiceId, Invoice.TAX_TYPE_GENERAL);
                        break;
                }
                Toast.makeText(InvoiceItemsActivity.this, "Tax Type Saved", Toast.LENGTH_SHORT)
                        .show();
                updateSummary();
                updateDiscountSummary();
                updateShippingAmountSummary();
                updateTaxSummary();
                updateFinalAmount();

            }
        });
        AlertDialog alert = taxType.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invoice_items_action_bar, menu);
        return true;
    }

    /**
     * Shows the item dialog prefilled from invoiceItem; for ACTION_ADD_NEW this is a fresh item,
     * for ACTION_EDIT the item from the list, which a successful save changes in place.
     */
    public void openAddNewDialog(final InvoiceItem invoiceItem, final EstimationItemAction action) {
        int title;
        title = R.string.add_invoice_item;
        if (action.equals(EstimationItemAction.ACTION_EDIT)) {
            title = R.string.update_invoice_item;
        }
        LayoutInflater inflater = getLayoutInflater();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inflater.inflate(R.layout.add_estimation_item_dialog, null))
                .setTitle(title)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Views are bound to the activity's fields in onShow because they exist only once the
        // dialog is shown; each opening rebinds them, so the save helpers read the most recently
        // shown item dialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog alert = (Dialog) dialogInterface;
                itemName = (AutoCompleteTextView) alert.findViewById(R.id.item_name);
                quantity = (EditText) alert.findViewById(R.id.quantity);
                quantityUnit = (EditText) alert.findViewById(R.id.quantity_unit);
                price = (EditText) alert.findViewById(R.id.price);
                itemTaxRate = (EditText) alert.findViewById(R.id.tax_rate);
                itemCode = (EditText) alert.findViewById(R.id.item_code);
                itemDescription = (EditText) alert.findViewById(R.id.item_description);
                itemBrand = (EditText) alert.findViewById(R.id.item_brand);
                itemTaxable = (SwitchCompat) alert.findViewById(R.id.item_taxable);
                itemDiscountRate = (EditText) alert.findViewById(R.id.discount_rate);
                isTaxableTv = (TextView) alert.findViewById(R.id.text_taxable_label);
                taxRateTv = (TextView) alert.findViewById(R.id.txt_rate);
                discountTv = (TextView) alert.findViewById(R.id.txt_discount_rate);
                saveItemsInProductMaster = (CheckBox) alert.findViewById(R.id.save_item_in_products_chk);

                final Button showMore = (Button) alert.findViewById(R.id.show_more_btn);
                final Button showLessBtn = (Button) alert.findViewById(R.id.show_less_btn);
                final LinearLayout showMoreContainer = (LinearLayout) alert.findViewById(R.id.more_invoice_field);

                // Show more reveals the optional fields and hides itself; show less reverses that.
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMoreContainer.setVisibility(View.VISIBLE);
                        showMore.setVisibility(View.GONE);
                    }
                });

                showLessBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMoreContainer.setVisibility(View.GONE);
                        showMore.setVisibility(View.VISIBLE);
                    }
                });

                itemName.setAdapter(itemNameAutocompleteListAdapter);
                // Picking a product copies its unit, price, tax rate, taxable flag, code,
                // description and brand into the fields, but not its discount rate, then moves
                // focus to quantity.
                itemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Product product = productList.get(position);
                        quantityUnit.setText(product.getQuantityUnit());
                        price.setText("" + product.getProductPrice());
                        itemTaxRate.setText("" + product.getProductWiseTax());
                        itemTaxable.setChecked(product.getIsTaxable());
                        itemCode.setText(product.getProductCode());
                        itemDescription.setText(product.getProductDescription());
                        itemBrand.setText(product.getProductBrand());
                        quantity.requestFocus();
                    }
                });

                // Filling the name can make the autocomplete open its suggestion list, so the list
                // is dismissed once all fields are set.
                itemName.setText(invoiceItem.getItemFullName());
                quantity.setText("" + invoiceItem.getQuantity());
                quantityUnit.setText(invoiceItem.getQuantityUnit());
                price.setText(invoiceItem.getPrice() + "");
                itemTaxRate.setText("" + invoiceItem.getTaxRate());
                itemCode.setText(invoiceItem.getItemCode());
                itemDescription.setText(invoiceItem.getItemDescription());
                itemBrand.setText(invoiceItem.getItemBrand());
                itemTaxable.setChecked(invoiceItem.isTaxable());
                itemDiscountRate.setText(invoiceItem.getDiscountRate() + "");
                itemName.dismissDropDown();

                // A Per Item discount needs a rate for each item, so the field is shown and the
                // optional section expanded; otherwise the field is hidden but its prefilled value
                // is still saved.
                if (invoiceModel.getDiscount().getDiscountType().equals("Per Item")) {
                    discountTv.setVisibility(View.VISIBLE);
                    itemDiscountRate.setVisibility(View.VISIBLE);
                    showMoreContainer.setVisibility(View.VISIBLE);
                    showMore.setVisibility(View.GONE);
                } else {
                    discountTv.setVisibility(View.GONE);
                    itemDiscountRate.setVisibility(View.GONE);
                }

                // Per Item tax likewise shows the taxable switch and rate and expands the section;
                // hidden fields keep their prefilled values, which the save writes back.
                if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                    isTaxableTv.setVisibility(View.VISIBLE);
                    itemTaxable.setVisibility(View.VISIBLE);
                    taxRateTv.setVisibility(View.VISIBLE);
                    itemTaxRate.setVisibility(View.VISIBLE);
                    showMoreContainer.setVisibility(View.VISIBLE);
                    showMore.setVisibility(View.GONE);

                } else {
                    isTaxableTv.setVisibility(View.GONE);
                    itemTaxable.setVisibility(View.GONE);
                    taxRateTv.setVisibility(View.GONE);
                    itemTaxRate.setVisibility(View.GONE);
                }

                // Save runs the add or update helper and closes the dialog only when that helper
                // returns true.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (action.equals(EstimationItemAction.ACTION_ADD_NEW)) {
                            if (!saveNewEstimationItem()) {
                                return;
                            }
                        } else {
                            if (!updateEstimationItem(invoiceItem)) {
                                return;
                            }
                        }

                        // dismiss only when there is no validation error
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    private boolean saveNewEstimationItem() {
        // Checks run in the order name, quantity, price, so only the first empty field gets its
        // error on each click.
        if (TextUtils.isEmpty(itemName.getText())) {
            itemName.setError("Item Name can not empty.");
            return false;
        }

        if (TextUtils.isEmpty(quantity.getText())) {
            quantity.setError("Quantity can not empty.");
            return false;
        }

        if (TextUtils.isEmpty(price.getText())) {
            price.setError("Price can not empty.");
            return false;
        }

        // All four numeric fields go through notANumber before any parsing; a true result keeps
        // the dialog open.
        if (notANumber(quantity, price, itemTaxRate, itemDiscountRate)) {
            return false;
        }
        invoiceItemModel = new InvoiceItem();
        invoiceItemModel.setItemName(itemName.getText().toString());
        invoiceItemModel.setQuantity(Double.parseDouble(quantity.getText().toString()));
        invoiceItemModel.setQuantityUnit(quantityUnit.getText().toString());
        invoiceItemModel.setPrice(Double.parseDouble(price.getText().toString()));
        invoiceItemModel.setTaxable(itemTaxable.isChecked());
        invoiceItemModel.setItemCode(itemCode.getText().toString());
        invoiceItemModel.setItemDescription(itemDescription.getText().toString());
        invoiceItemModel.setItemBrand(itemBrand.getText().toString());
        // An empty tax or discount rate leaves InvoiceItem's default in place instead of writing
        // 0.
        if (!TextUtils.isEmpty(itemTaxRate.getText())) {
            invoiceItemModel.setTaxRate((Double.parseDouble(itemTaxRate.getText().toString())));
        }

        if (!TextUtils.isEmpty(itemDiscountRate.getText())) {
            invoiceItemModel.setDiscountRate((Double.parseDouble(itemDiscountRate.getText().toString())));
        }

        // An insert id of -1 is treated as failure: the row is then not added to the list or
        // product master, though the method still returns true and the dialog closes.
        long insertId = estimationDBAdapter.insertIntoTblInvoiceItem(invoiceItemModel, invoiceId);
        if (insertId != -1) {
            // The product entry is made before the item gets its id; the Product copies only the
            // item's fields.
            checkForProductMasterEntry(invoiceItemModel);
            invoiceItemModel.setItemId((int) insertId);
            invoiceItemsListAdapter.add(invoiceItemModel);
            Toast.makeText(this, "Invoice Item added.", Toast.LENGTH_SHORT).show();
            updateSummary();
            updateDiscountSummary();
            updateShippingAmountSummary();
            updateTaxSummary();
            updateFinalAmount();
        }
        return true;
    }

    /**
     * Reads the checkbox of the currently bound item dialog; when it is checked, each save, edits
     * included, calls insertIntoTblProducts and adds the product to the autocomplete list.
     */
    private void checkForProductMasterEntry(InvoiceItem invoiceItem) {
        if (saveItemsInProductMaster.isChecked()) {
            Product product = new Product(invoiceItem.getItemName(), invoiceItem.getQuantityUnit(),
                    invoiceItem.getPrice(), invoiceItem.isTaxable(), invoiceItem.getTaxRate(),
                    invoiceItem.getItemCode(), invoiceItem.getItemDescription(), invoiceItem.getItemBrand(),
                    invoiceItem.getDiscountRate());
            estimationDBAdapter.insertIntoTblProducts(product);
            itemNameAutocompleteListAdapter.add(product);
        }
    }

    /**
     * Same validation as saveNewEstimationItem, then the fields are written into the given item
     * itself before the adapter and the database row are updated.
     */
    private boolean updateEstimationItem(InvoiceItem invoiceItem) {
        if (TextUtils.isEmpty(itemName.getText())) {
            itemName.setError("Item Name can not empty.");
            return false;
        }

        if (TextUtils.isEmpty(quantity.getText())) {
            quantity.setError("Quantity can not empty.");
            return false;
        }

        if (TextUtils.isEmpty(price.getText())) {
            price.setError("Price can not empty.");
            return false;
        }

        if (notANumber(quantity, price, itemTaxRate, itemDiscountRate)) {
            return false;
        }

        invoiceItem.setItemName(itemName.getText().toString());
        invoiceItem.setQuantity(Double.parseDouble(quantity.getText().toString()));
        invoiceItem.setQuantityUnit(quantityUnit.getText().toString());
        invoiceItem.setPrice(Double.parseDouble(price.getText().toString()));
        invoiceItem.setTaxable(itemTaxable.isChecked());
        invoiceItem.setItemCode(itemCode.getText().toString());
        invoiceItem.setItemDescription(itemDescription.getText().toString());
        invoiceItem.setItemBrand(itemBrand.getText().toString());
        if (!TextUtils.isEmpty(itemTaxRate.getText())) {
            invoiceItem.setTaxRate((Double.parseDouble(itemTaxRate.getText().toString())));
        }

        if (!TextUtils.isEmpty(itemDiscountRate.getText())) {
            invoiceItem.setDiscountRate((Double.parseDouble(itemDiscountRate.getText().toString())));
        }

        // The adapter is told first so the list redraws; the database update then stores the same
        // object under this invoice.
        invoiceItemsListAdapter.update(invoiceItem);
        estimationDBAdapter.updateInvoiceItem(invoiceItem, invoiceId);
        checkForProductMasterEntry(invoiceItem);
        Toast.makeText(this, "Invoice Item Updated.", Toast.LENGTH_SHORT).show();
        updateSummary();
        updateDiscountSummary();
        updateShippingAmountSummary();
        updateTaxSummary();
        updateFinalAmount();
        return true;
    }

    /**
     * Returning false lets SearchView carry out its default action after the list is filtered.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        invoiceItemsListAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query is passed on as "", so clearing the box filters the list again with an
        // empty string.
        if (!newText.isEmpty()) {
            invoiceItemsListAdapter.getFilter().filter(newText);
        } else {
            invoiceItemsListAdapter.getFilter().filter("");
        }
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false keeps SearchView's default close behaviour of clearing and collapsing
        // the field.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_email:
                // previewEstimate takes the print and email flags; email, print and preview pass
                // (false, true), (true, false) and (false, false).
                previewEstimate(false, true);
                return true;

            case R.id.action_print:
                previewEstimate(true, false);
                return true;

            case R.id.action_share: {
                // Reset so that Continue without a tap matches the preselected CSV row at index 0.
                selectedChoiceToShare = 0;
                CharSequence[] options = {"CSV", "PDF"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Share invoice via")
                        .setSingleChoiceItems(options, 0, this)
                        .setPositiveButton(R.string.continueaction, this)
                        .setNegativeButton(R.string.cancel, this);
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }

            case R.id.action_preview_invoice:
                previewEstimate(false, false);
                return true;

            case R.id.action_delete:
                // Items are deleted before the invoice row, then the screen closes.
                estimationDBAdapter.deleteInvoiceItemsByInvoiceId(invoiceId);
                estimationDBAdapter.deleteInvoice(invoiceId);
                Toast.makeText(getApplicationContext(), "Invoice deleted successfully. ", Toast.LENGTH_SHORT).show();
                finish();
                return true;

            case R.id.action_change_currency:
                showChangeCurrencyDialog();
                return true;

            case R.id.action_reminder:
                sendPaymentReminder();
                return true;

            // Returning false leaves unmatched items to other handlers.
            default:
                return false;
        }
    }

    /**
     * Only the symbol changes; no amount is converted. The picker opens on the current symbol, and
     * a choice saves the invoice, refreshes the footer (where updateFinalAmount saves again) and
     * closes the picker.
     */
    private void showChangeCurrencyDialog() {
        CurrencyPicker picker = CurrencyPicker
                .newInstance("Change Currency", invoiceModel.getCurrencySymbol());

        picker.setListener(new CurrencyPickerListener() {
            @Override
            public void onSelectCurrency(String name, String symbol) {
                invoiceModel.setCurrencySymbol(symbol);
                estimationDBAdapter.updateInvoice(invoiceModel);
                updateSummary();
                updateDiscountSummary();
                updateShippingAmountSummary();
                updateTaxSummary();
                updateFinalAmount();
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
    }

    private void sendPaymentReminder() {
        // With no template stored, the settings' empty default gives the empty-template message.
        String messageTemp = defaultSharedPrefs
                .getString("payment_reminder_template", EstimationSettingsActivity.PAYMENT_REMINDER_TEMPLATE_DEF_VALUE);
        // MessageFormat fills {0} with the currency symbol joined to the balance due; "Please pay
        // {0}" with "$" and a balance that prints as 150.0 gives "Please pay $150.0". Single
        // quotes in a template act as MessageFormat quoting, so an apostrophe must be doubled to
        // appear.
        if (!messageTemp.isEmpty()) {
            MessageFormat messageFormat = new MessageFormat(messageTemp);
            Object[] params = {invoiceModel.getCurrencySymbol() + invoiceModel.getBalanceDue()};
            String reminderMessage = messageFormat.format(params);
            Log.d(TAG, "Formatted message " + reminderMessage);
            // The reminder is handed to any app that accepts plain text through ACTION_SEND.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, reminderMessage);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            Toast.makeText(this,
                    "Payment reminder template is empty, please set payment reminder template from the setting screen",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Row tapped in the share dialog, 0 for CSV and 1 for PDF; read when Continue is pressed.
     */
    private int selectedChoiceToShare = 0;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Handles the share dialog: 0 and 1 are the CSV and PDF list entries. The Tax Type
        // dialog's "Ok" also lands here as BUTTON_NEGATIVE.
        if (i == 0) {
            selectedChoiceToShare = i;
        } else if (i == 1) {
            selectedChoiceToShare = i;
        } else if (i == 2) {
            selectedChoiceToShare = i;
        } else if (i == DialogInterface.BUTTON_POSITIVE) {
            //positive clicked
            invoiceModel.setInvoiceItems(invoiceItemsListAdapter.getInvoiceItems());

            if (selectedChoiceToShare == 0) {
                shareInvoice = new ShareInvoiceWithCSV();
                shareInvoice.share(this, invoiceModel);
            } else if (selectedChoiceToShare == 1) {
                // PDF sharing runs with both print and email off.
                shareInvoice = new ShareInvoiceWithPDF(false, false);
                shareInvoice.share(this, invoiceModel);
            }
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
            //negative clicked
        } else {
            Log.e(TAG, "Unknown button clicked in  dialog: " + i);
        }
    }

    /**
     * Exports the invoice as PDF with the given print and email flags; any exception from building
     * or sharing is caught and shown as a toast, and the screen stays open.
     */
    private void previewEstimate(boolean print, boolean sendEmail) {
        try {
            invoiceModel.setInvoiceItems(invoiceItemsListAdapter.getInvoiceItems());
            shareInvoice = new ShareInvoiceWithPDF(print, sendEmail);
            shareInvoice.share(this, invoiceModel);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Invoice Generation Failed!",
                    Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Outside selection mode a tap edits the item at that position in invoiceModel's list; inside
     * it the tap toggles the row like a long press.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode == null) {
            openAddNewDialog(invoiceModel.getInvoiceItems().get(position), EstimationItemAction.ACTION_EDIT);
        } else {
            onListItemSelect(position);
        }
    }

    /**
     * Starts the action mode on the first selected row and finishes it when the last row is
     * cleared; finishing leads to onDestroyActionMode, which clears the selection and resets
     * mActionMode. While the mode is active its title shows the count, e.g. "2 selected".
     */
    private void onListItemSelect(int position) {
        invoiceItemsListAdapter.toggleSelection(position);
        boolean hasCheckedItems = invoiceItemsListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
        // there are some selected items, start the actionMode
        {
            mActionMode = startActionMode(new ActionModeCallback());
        } else if (!hasCheckedItems && mActionMode != null)
        // there no selected items, finish the actionMode
        {
            mActionMode.finish();
        }

        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(invoiceItemsListAdapter
                    .getSelectedCount()) + " selected");
        }
    }

    /**
     * Drives the selection action bar, whose only handled action is confirmed deletion of the
     * selected items.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the system the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    new AlertDialog.Builder(InvoiceItemsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you really want to delete?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SparseBooleanArray selected = invoiceItemsListAdapter
                                            .getSelectedIds();
                                    // Walks the selected positions from last to first so removing
                                    // a row never shifts a position still to be visited; each
                                    // chosen item is removed from the adapter and its row deleted
                                    // by item id.
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {
                                            InvoiceItem selectedItem = invoiceItemsListAdapter
                                                    .getItem(selected.keyAt(i));
                                            // Remove selected items following the ids
                                            invoiceItemsListAdapter.remove(selectedItem);
                                            estimationDBAdapter.deleteInvoiceItem(selectedItem.getItemId());
                                        }
                                    }
                                    // Ending the mode clears the selection; the footer is then
                                    // recomputed and the totals saved without the deleted items.
                                    mode.finish();
                                    updateSummary();
                                    updateDiscountSummary();
                                    updateShippingAmountSummary();
                                    updateTaxSummary();
                                    updateFinalAmount();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode here lets the next row tap open the edit dialog again.
            invoiceItemsListAdapter.removeSelection();
            mActionMode = null;
        }
    }

    /**
     * Shows the subtotal from calculateTotalPrice and the item count with the model's total
     * quantity.
     */
    public void updateSummary() {
        String currencySymbol = invoiceModel.getCurrencySymbol();
        subTotalText.setText(String.format("%s %.2f", currencySymbol, calculateTotalPrice()));
        itemOverview.setText("Total Items: " + invoiceModel.getInvoiceItems().size() + ", Total Quantity:" +
                invoiceModel.getTotalQuantity());
    }

    /**
     * A percentage discount shows its rate in the label, so value 10.0 gives "Discount(10.0%)";
     * the amount always comes from the model's calculateDiscountAmount.
     */
    public void updateDiscountSummary() {
        String currencySymbol = invoiceModel.getCurrencySymbol();
        if (invoiceModel.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
            discountLinkTxt.setText(getString(R.string.discount) +
                    "(" + invoiceModel.getDiscount().getDiscountValue() + "%)");

        } else {
            discountLinkTxt.setText(getString(R.string.discount));
        }
        discountValueTxt.setText(String.format("%s %.2f", currencySymbol,
                invoiceModel.calculateDiscountAmount()));
    }

    /**
     * Unlike the other footer values the shipping amount is not formatted to two places: 5.0 shows
     * as "$  5.0", with two spaces.
     */
    public void updateShippingAmountSummary() {
        String currencySymbol = invoiceModel.getCurrencySymbol();
        shippingValueTxt.setText(currencySymbol + "  " + invoiceModel.getShippingInfo().getShippingAmount().toString());
    }

    /**
     * Shows the containers for the current tax type. CGST/SGST halves both the model's tax amount
     * and an On Total rate, so 18.00 at rate 18 shows CGST(9.0%) 9.00 and SGST(9.0%) 9.00. IGST
     * shows the full amount and rate, and any other type uses the general row with the saved
     * label.
     */
    public void updateTaxSummary() {
        String currencySymbol = invoiceModel.getCurrencySymbol();
        double taxAmount = invoiceModel.calculateTaxAmount();
        if (invoiceModel.getTaxType().equals(Invoice.TAX_TYPE_CGST_SGST))//CGST/SGST Type
        {
            cgstContainer.setVisibility(View.VISIBLE);
            sgstContainer.setVisibility(View.VISIBLE);
            igstContainer.setVisibility(View.GONE);
            generalContainer.setVisibility(View.GONE);
            cgstValue.setText(String.format("%s %.2f", currencySymbol, (taxAmount / 2)));
            sgstValue.setText(String.format("%s %.2f", currencySymbol, (taxAmount / 2)));
            taxTypeValueTxt.setText("CGST/SGST");

            // A rate appears in the caption only for On Total, since Per Item rates differ between
            // items.
            if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                cgstLink.setText("CGST(" + invoiceModel.getTaxDetail().getTaxRate() / 2.0 + "%)");
                sgstLink.setText("SGST(" + invoiceModel.getTaxDetail().getTaxRate() / 2.0 + "%)");
            } else if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                cgstLink.setText("CGST");
                sgstLink.setText("SGST");
            } else {
                cgstLink.setText("CGST");
                sgstLink.setText("SGST");
            }
        } else if (invoiceModel.getTaxType().equals(Invoice.TAX_TYPE_IGST))//IGST Type
        {
            cgstContainer.setVisibility(View.GONE);
            sgstContainer.setVisibility(View.GONE);
            igstContainer.setVisibility(View.VISIBLE);
            generalContainer.setVisibility(View.GONE);
            igstValue.setText(String.format("%s %.2f", currencySymbol, (taxAmount)));
            taxTypeValueTxt.setText("IGST");

            if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                igstLink.setText("IGST(" + invoiceModel.getTaxDetail().getTaxRate() + "%)");
            } else if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                igstLink.setText("IGST");
            } else {
                igstLink.setText("IGST");
            }
        } else {
            cgstContainer.setVisibility(View.GONE);
            sgstContainer.setVisibility(View.GONE);
            igstContainer.setVisibility(View.GONE);
            generalContainer.setVisibility(View.VISIBLE);
            taxTypeValueTxt.setText("General(Vat,Service Tax)");
            taxValueTxt.setText(String.format("%s %.2f", currencySymbol, taxAmount));

            // The general caption is label(rate%) for On Total, the label alone for Per Item, and
            // the plain tax caption otherwise.
            if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                taxLinkTxt.setText(invoiceModel.getTaxDetail().getTaxLabel() + "(" +
                        invoiceModel.getTaxDetail().getTaxRate() + "%)");

            } else if (invoiceModel.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                taxLinkTxt.setText(invoiceModel.getTaxDetail().getTaxLabel());
            } else {
                taxLinkTxt.setText(getString(R.string.tax));
            }
        }
    }

    /**
     * Writes the final total and balance due into the model, shows them, and saves the whole
     * invoice, so it must run last in each refresh. Its stored total is what the paid link passes
     * to PaymentActivity.
     */
    public void updateFinalAmount() {
        String currencySymbol = invoiceModel.getCurrencySymbol();
        totalValueTxt.setText(String.format("%s %.2f", currencySymbol, invoiceModel.calculateFinalTotal()));
        invoiceModel.setFinalTotal(invoiceModel.calculateFinalTotal());
        invoiceModel.setPaid(invoiceModel.getPaid());
        invoiceModel.setBalanceDue(invoiceModel.getCalculatedBalanceDue());
        paidValueTxt.setText(String.format("%s %.2f", currencySymbol, invoiceModel.getPaid()));
        balanceDueTxt.setText(String.format("%s %.2f", currencySymbol, invoiceModel.getCalculatedBalanceDue()));
        estimationDBAdapter.updateInvoice(invoiceModel);
    }

    /**
     * Plain sum of price times quantity before discount or tax, 0 for no items: 2 × 10.00 plus 1 ×
     * 5.50 gives 25.50, which updateSummary shows as "$ 25.50".
     */
    private double calculateTotalPrice() {
        double totalPrice = 0;
        for (int i = 0; i < invoiceModel.getInvoiceItems().size(); i++) {
            totalPrice += invoiceModel.getInvoiceItems().get(i).getPrice() *
                    invoiceModel.getInvoiceItems().get(i).getQuantity();
        }
        return totalPrice;
    }

    /**
     * Chooses the item dialog's title and whether Save calls saveNewEstimationItem or
     * updateEstimationItem.
     */
    public enum EstimationItemAction {ACTION_ADD_NEW, ACTION_EDIT}

    /**
     * Returns the same model object the handlers mutate, not a snapshot.
     */
    public Invoice getInvoiceModel() {
        return invoiceModel;
    }
}
