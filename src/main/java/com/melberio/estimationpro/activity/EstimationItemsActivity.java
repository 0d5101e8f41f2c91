/*
 * Displays and edits the line items of the estimation whose id, customer name and number are read
 * from preferences, loading that estimation and the product catalog through DBAdapter. The item
 * ListView's adapter is built from the estimation's item list, and a list footer shows subtotal,
 * discount, shipping, tax and final total. The item, discount, shipping, tax, tax type and
 * currency dialogs write each change to both the database and the in-memory Estimation. They then
 * rerun updateSummary, updateDiscountSummary, updateShippingAmountSummary, updateTaxSummary and
 * updateFinalAmount, and the last of these also saves the estimation. A long press starts a
 * contextual mode for deleting selected items, and the options menu exports to CSV or PDF, prints,
 * deletes the estimation or copies it into a new invoice.
 */
package com.melberio.estimationpro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.melberio.estimationpro.behaviour.ShareEstimation;
import com.melberio.estimationpro.behaviour.ShareEstimationWithCSV;
import com.melberio.estimationpro.behaviour.ShareEstimationWithPDF;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Discount;
import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.domain.EstimationItem;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.InvoiceItem;
import com.melberio.estimationpro.domain.Product;
import com.melberio.estimationpro.domain.ShippingInfo;
import com.melberio.estimationpro.domain.TaxDetail;
import com.melberio.estimationpro.utils.CurrencyPicker;
import com.melberio.estimationpro.utils.CurrencyPickerListener;
import com.melberio.estimationpro.utils.EstimationItemsListAdapter;
import com.melberio.estimationpro.utils.ItemNameAutocompleteListAdapter;
import com.melberio.estimationpro.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static com.melberio.estimationpro.utils.CommonUtils.notANumber;

public class EstimationItemsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, DialogInterface.OnClickListener {

    static final String TAG = "EstimationItemsActivity";

    private TextView estimationTitle, estimationDate, estimationFor, itemOverview, discountLinkTxt, shippingLinkTxt, discountValueTxt, shippingValueTxt, taxValueTxt,
            totalValueTxt, taxTypeLinkTxt, taxTypeValueTxt, taxLinkTxt, cgstLink, cgstValue, sgstLink, sgstValue, igstLink, igstValue;

    private RelativeLayout cgstContainer, sgstContainer, igstContainer, generalContainer;

    private FloatingActionButton addEstimationItemFab;

    /**
     * Item built by the most recent validated add; it is assigned only in saveNewEstimationItem
     * and reset to null in onCreate.
     */
    private EstimationItem estimationItemModel;

    private ListView estimationItemListView;

    private EstimationItemsListAdapter estimationItemsListAdapter;

    private DBAdapter estimationDBAdapter;

    /**
     * Read from the ACTIVE_ESTIMATION_FOR preference and shown in the estimationFor header view;
     * it is not taken from the loaded estimation.
     */
    private String estimationNo;

    /**
     * A second Estimation loaded for the same id in initializeDB; the shown code reads only its
     * creation date for the header, while all edits go to estimation.
     */
    private Estimation estimationDBRecord;

    private TextView discountValueLabel;
    private EditText discountValue;
    private Spinner discountType;

    private TextView taxRateLabel;
    private EditText taxRate;
    private Spinner taxType;
    private TextView taxCaptionLabel;
    private EditText taxLabel;

    private Estimation estimation;

    /**
     * Non-null only while the contextual selection mode is active; onItemClick uses it to choose
     * between opening the edit dialog and toggling selection, and onDestroyActionMode resets it.
     */
    private ActionMode mActionMode;

    private CheckBox saveItemsInProductMaster;

    private ShareEstimation shareEstimation;

    /**
     * Index of the last format picked in the share dialog, reset to 0 each time that dialog opens
     * to match its initially checked CSV entry; read when Continue is pressed.
     */
    private int selectedChoiceToShare = 0;

    /**
     * Read once in onCreate from preferences; isAllowedForFreeEstimation returns it to gate
     * invoice creation, so a change in preferences takes effect only when the activity is created
     * again.
     */
    private boolean mSubscribedToInfiniteEstimations = false;

    /**
     * Views of the add/edit item dialog, reassigned each time that dialog is shown;
     * saveNewEstimationItem, updateEstimationItem and checkForProductMasterEntry read them, so
     * they refer to the most recently opened dialog.
     */
    private AutoCompleteTextView itemName;
    private ItemNameAutocompleteListAdapter itemNameAutocompleteListAdapter;
    private EditText itemCode;
    private EditText itemDescription;
    private EditText itemBrand;
    private EditText itemDiscountRate;
    private SwitchCompat itemTaxable = null;
    private EditText quantity;
    private EditText quantityUnit;
    private EditText price;
    private EditText itemTaxRate;
    private TextView isTaxableTv;
    private TextView taxRateTv;
    private TextView discountTv;

    /**
     * Product catalog loaded in initializeDB; the autocomplete adapter is built from it, and the
     * name dropdown's click handler indexes into it by position.
     */
    private ArrayList<Product> productList = new ArrayList<>();

    /**
     * Id of the active estimation, -1 until onCreate reads it from preferences; it keys the
     * estimation-level database updates and deletions on this screen.
     */
    private int estimationId = -1;
    private String customerName = "";

    /**
     * Captured when the activity instance is created and never advanced by the shown code, so
     * getCurrentDate reports that moment rather than the time of the call.
     */
    private Calendar myCalendar = Calendar.getInstance();

    //This determines which "create estimation"/"edit estimation" dialog actions to take.
    public enum EstimationItemAction {
        ACTION_ADD_NEW,
        ACTION_EDIT
    }

    private Preferences prefs = null;

    /**
     * Order matters here: preferences supply the estimation id, initializeDB opens the adapter
     * that getEstimationById needs, and initializeViewControls must follow because it builds the
     * list adapter from estimation and fills the footer totals from it. A search intent can be
     * applied only after that adapter exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Est", "Inside estimationDBRecord items");

        estimationItemModel = null;

        setContentView(R.layout.estimation_items_activity);

        //Read the currently active estimation from preferences.
        prefs = Preferences.getInstance(this);
        // These preference values decide which estimation this screen edits; the id selects the
        // database row and the name becomes the header title.
        estimationId = prefs.getInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID);
        customerName = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME);
        mSubscribedToInfiniteEstimations = prefs.getBoolean(Preferences.PrefKey.SUBSCRIBED_TO_INFINITE_ESTIMATION);

        //Initialize estimationDBRecord
        initializeDB();

        // estimation is loaded only after initializeDB has opened the database; it is the object
        // the dialogs change and the summary methods read.
        estimationNo = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_FOR);
        estimation = estimationDBAdapter.getEstimationById(estimationId);

        initializeViewControls();
        Intent intent = getIntent();
        // When the activity is launched with a search action, the query in the intent filters the
        // item list in the same way typing in the SearchView does.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            estimationItemsListAdapter.getFilter().filter(query);
        }


        estimationTitle.setText(customerName);
        estimationFor.setText(estimationNo);
        // The date comes from estimationDBRecord, the copy loaded in initializeDB, not from
        // estimation.
        estimationDate.setText(estimationDBRecord.getDateCreated());

    }

    /**
     * Opens the database, loads the header copy of the estimation and the full product list, and
     * builds the item-name autocomplete adapter from that list; it must run before any add/edit
     * dialog opens.
     */
    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();

        estimationDBRecord = estimationDBAdapter.getEstimationById(estimationId);
        productList = estimationDBAdapter.getAllProduct();
        itemNameAutocompleteListAdapter = new ItemNameAutocompleteListAdapter(this, R.layout.product_auto_complete, productList);
    }

    /**
     * Binds the header views, attaches a footer holding the totals, wires the list, the add button
     * and the footer links, then fills each footer value. It reads estimation, so onCreate calls
     * it only after estimation is loaded.
     */
    public void initializeViewControls() {
        estimationTitle = (TextView) findViewById(R.id.estimationTitle);
        estimationFor = (TextView) findViewById(R.id.shipping_amount);
        itemOverview = (TextView) findViewById(R.id.estimation_total_qty_items);
        estimationDate = (TextView) findViewById(R.id.estimation_date);
        estimationItemListView = (ListView) findViewById(R.id.item_list);

        // Getting a reference to LayoutInflater
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating the footer layout
        View footer = inflater.inflate(R.layout.estimation_detail_listview_footer, null);

        // Adding the footer to the ListView
        estimationItemListView.addFooterView(footer, null, false);

        // The footer is added before setAdapter, which older platform versions require for
        // addFooterView, and is marked non-selectable so taps on it never reach onItemClick. The
        // adapter gets the estimation's item list, and onItemClick indexes that same list by
        // position.
        estimationItemsListAdapter = new EstimationItemsListAdapter(this, R.layout.estimation_item, estimation.getEstimationItems());
        estimationItemListView.setAdapter(estimationItemsListAdapter);
        estimationItemListView.setOnItemClickListener(this);
        // A long press enters or extends multi-selection through onListItemSelect; returning true
        // consumes the event, so the ordinary item click does not also fire.
        estimationItemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });

        // The add button opens the item dialog with a fresh EstimationItem, so the prefilled
        // fields show that object's default values.
        addEstimationItemFab = (FloatingActionButton) findViewById(R.id.add_estimation_item_fab);
        addEstimationItemFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddNewDialog(new EstimationItem(), EstimationItemAction.ACTION_ADD_NEW);
            }
        });

        // The total views live in the footer layout, so they are looked up on footer rather than
        // on the activity.
        subTotalText = (TextView) footer.findViewById(R.id.sub_total_value);
        discountLinkTxt = (TextView) footer.findViewById(R.id.discount_link);
        discountValueTxt = (TextView) footer.findViewById(R.id.discount_value);
        shippingLinkTxt = (TextView) footer.findViewById(R.id.shipping_link);
        shippingValueTxt = (TextView) footer.findViewById(R.id.shipping_value);
        taxTypeLinkTxt = (TextView) footer.findViewById(R.id.tax_type_link);
        taxTypeValueTxt = (TextView) footer.findViewById(R.id.tax_type_value);
        taxLinkTxt = (TextView) footer.findViewById(R.id.tax_link);
        taxValueTxt = (TextView) footer.findViewById(R.id.tax_value);
        totalValueTxt = (TextView) footer.findViewById(R.id.total_value);
        cgstLink = (TextView) footer.findViewById(R.id.cgst_link);
        cgstValue = (TextView) footer.findViewById(R.id.cgst_value);
        sgstLink = (TextView) footer.findViewById(R.id.sgst_link);
        sgstValue = (TextView) footer.findViewById(R.id.sgst_value);
        igstLink = (TextView) footer.findViewById(R.id.igst_link);
        igstValue = (TextView) footer.findViewById(R.id.igst_value);
        cgstContainer = (RelativeLayout) footer.findViewById(R.id.cgst_container);
        sgstContainer = (RelativeLayout) footer.findViewById(R.id.sgst_container);
        igstContainer = (RelativeLayout) footer.findViewById(R.id.igst_container);
        generalContainer = (RelativeLayout) footer.findViewById(R.id.general_container);
        // The CGST, SGST and IGST labels open the same tax dialog as the general tax label, so
        // whichever tax layout is visible still leads to it.
        discountLinkTxt.setOnClickListener(discountLinkOnClickListener);
        shippingLinkTxt.setOnClickListener(shippingLinkOnClickListener);
        taxLinkTxt.setOnClickListener(taxLinkOnClickListener);
        taxTypeLinkTxt.setOnClickListener(taxTypeLinkOnClickListener);
        cgstLink.setOnClickListener(taxLinkOnClickListener);
        sgstLink.setOnClickListener(taxLinkOnClickListener);
        igstLink.setOnClickListener(taxLinkOnClickListener);


        SpannableString content = new SpannableString(getString(R.string.discount));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        discountLinkTxt.setText(content + ":");

        SpannableString content2 = new SpannableString(getString(R.string.shipping));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        SpannableString content3 = new SpannableString(getString(R.string.tax));
        content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
        taxLinkTxt.setText(content3 + ":");


        // Initial fill of the footer, in the order used after each change: subtotal and counts,
        // discount, shipping, tax, then the final total, which also writes the estimation back to
        // the database.
        updateSummary();
        updateDiscountSummary();
        updateShippingAmountSummary();
        updateTaxSummary();
        updateFinalAmount();
    }

    /**
     * Offers the three tax types as a single-choice list preselected from the estimation's current
     * type; a tap saves at once, so the Ok button only closes the dialog.
     */
    private void showTaxTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Tax Type");
        // Ok is routed to this activity's DialogInterface onClick, where BUTTON_NEGATIVE simply
        // returns; the chosen type has already been saved by then.
        builder.setNegativeButton("Ok", this);
        String[] items = new String[]{"CGST/SGST", "IGST", "General(Vat,Service Tax)"};
        // Maps the stored type to a list index: CGST_SGST gives 0, IGST gives 1, and any other
        // value, GENERAL included, gives 2.
        int currTaxType = estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST) ? 0 :(estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST) ? 1 : 2);
        builder.setSingleChoiceItems(items, currTaxType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cases follow the order of the items array; each choice updates both the
                // in-memory estimation and its database row before the totals are refreshed.
                switch (which) {
                    case 0:
                        estimation.setTaxType(Estimation.TAX_TYPE_CGST_SGST);
                        estimationDBAdapter.updateEstimationTaxType(estimationId, Estimation.TAX_TYPE_CGST_SGST);
                        break;
                    case 1:
                        estimation.setTaxType(Estimation.TAX_TYPE_IGST);
                        estimationDBAdapter.updateEstimationTaxType(estimationId, Estimation.TAX_TYPE_IGST);
                        break;

                    case 2:
                        estimation.setTaxType(Estimation.TAX_TYPE_GENERAL);
                        estimationDBAdapter.updateEstimationTaxType(estimationId, Estimation.TAX_TYPE_GENERAL);
                        break;
                }

                Toast.makeText(EstimationItemsActivity.this, "Tax Type Saved", Toast.LENGTH_SHORT).show();

                updateSummary();
                updateDiscountSummary();
                updateShippingAmountSummary();
                updateTaxSummary();
                updateFinalAmount();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.estimation_items_action_bar, menu);
        return true;
    }

    /**
     * Shows the item dialog for adding or editing. The action decides the title and whether Save
     * calls saveNewEstimationItem or updateEstimationItem; in edit mode estimationItem is the
     * object taken from the estimation's list and is changed in place.
     */
    public void openAddNewDialog(EstimationItem estimationItem, EstimationItemAction action) {

        int headerTextResource = R.string.add_estimation_item;

        if (action.equals(EstimationItemAction.ACTION_EDIT)) {
            headerTextResource = R.string.update_estimation_item;
        }

        LayoutInflater layoutInflaterAndroid = getLayoutInflater();

        // Save is created with a null listener and replaced in onShow, so a click that fails
        // validation leaves the dialog open instead of dismissing it automatically.
        AlertDialog alertDialog = new AlertDialog.Builder(EstimationItemsActivity.this)
                .setView(layoutInflaterAndroid.inflate(R.layout.add_estimation_item_dialog, null))
                .setTitle(headerTextResource)

                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // The dialog's views can be found only once it is shown, so they are looked up
                // here and stored in the activity fields that the save methods read.
                Dialog mDialog = (Dialog) dialog;
                itemName = (AutoCompleteTextView) mDialog.findViewById(R.id.item_name);
                quantity = (EditText) mDialog.findViewById(R.id.quantity);
                quantityUnit = (EditText) mDialog.findViewById(R.id.quantity_unit);
                price = (EditText) mDialog.findViewById(R.id.price);
                itemTaxRate = (EditText) mDialog.findViewById(R.id.tax_rate);
                itemCode = (EditText) mDialog.findViewById(R.id.item_code);
                itemDescription = (EditText) mDialog.findViewById(R.id.item_description);
                itemBrand = (EditText) mDialog.findViewById(R.id.item_brand);
                itemTaxable = (SwitchCompat) mDialog.findViewById(R.id.item_taxable);
                itemDiscountRate = (EditText) mDialog.findViewById(R.id.discount_rate);
                isTaxableTv = (TextView) mDialog.findViewById(R.id.text_taxable_label);
                taxRateTv = (TextView) mDialog.findViewById(R.id.txt_rate);
                discountTv = (TextView) mDialog.findViewById(R.id.txt_discount_rate);

                saveItemsInProductMaster = (CheckBox) mDialog.findViewById(R.id.save_item_in_products_chk);

                final Button showMore = (Button) mDialog.findViewById(R.id.show_more_btn);
                final Button showLess = (Button) mDialog.findViewById(R.id.show_less_btn);
                final LinearLayout showMoreContainer = (LinearLayout) mDialog.findViewById(R.id.more_invoice_field);

                // Show more reveals the optional fields and hides itself; Show less hides them
                // again and brings Show more back.
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreContainer.setVisibility(View.VISIBLE);
                        showMore.setVisibility(View.GONE);
                    }
                });

                showLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreContainer.setVisibility(View.GONE);
                        showMore.setVisibility(View.VISIBLE);
                    }
                });

                itemName.setAdapter(itemNameAutocompleteListAdapter);
                // Picking a catalog product fills the remaining fields from that product and moves
                // focus to quantity; the name text itself is set by the autocomplete view.
                itemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Product currProduct = productList.get(position);
                        quantityUnit.setText(currProduct.getQuantityUnit());
                        price.setText(currProduct.getProductPrice() + "");
                        itemTaxRate.setText(currProduct.getProductWiseTax() + "");
                        itemTaxable.setChecked(currProduct.getIsTaxable());
                        itemCode.setText(currProduct.getProductCode());
                        itemDescription.setText(currProduct.getProductDescription());
                        itemBrand.setText(currProduct.getProductBrand());
                        itemDiscountRate.setText(currProduct.getMaxDiscountAllowedPercentage() + "");
                        quantity.requestFocus();
                    }
                });

                //If we are to be editing an existing EstimationItem, pre-populate the dialog with existing values
                itemName.setText(estimationItem.getItemFullName());
                // The same prefill runs for a new item, where it shows the defaults of the fresh
                // EstimationItem passed in.
                quantity.setText(String.valueOf(estimationItem.getQuantity()));
                quantityUnit.setText(estimationItem.getQuantityUnit());
                price.setText(String.valueOf(estimationItem.getPrice()));
                itemTaxRate.setText(String.valueOf(estimationItem.getTaxRate()));
                itemCode.setText(estimationItem.getItemCode());
                itemDescription.setText(estimationItem.getItemDescription());
                itemBrand.setText(estimationItem.getItemBrand());
                itemTaxable.setChecked(estimationItem.isTaxable());
                itemDiscountRate.setText(String.valueOf(estimationItem.getDiscountRate()));
                // Setting text on an AutoCompleteTextView can start filtering and open the
                // suggestions, so the dropdown is closed after the prefill.
                itemName.dismissDropDown();

                // With per-item discount the rate field is shown and the optional section
                // expanded, since the field would otherwise sit hidden behind Show more. The
                // compared string is the spinner text saved by the discount dialog.
                if (estimation.getDiscount().getDiscountType().equals("Per Item")) {
                    discountTv.setVisibility(View.VISIBLE);
                    itemDiscountRate.setVisibility(View.VISIBLE);
                    showMoreContainer.setVisibility(View.VISIBLE);
                    showMore.setVisibility(View.GONE);
                } else {
                    discountTv.setVisibility(View.GONE);
                    itemDiscountRate.setVisibility(View.GONE);
                }

                // Per-item tax likewise exposes the taxable switch and the tax rate and expands
                // the optional section; for other methods these fields are hidden, but the save
                // methods still read them.
                if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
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

                // The dialog is dismissed only when the chosen save method returns true; on false
                // it stays open so the input can be corrected.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (action.equals(EstimationItemAction.ACTION_ADD_NEW)) {
                            if (saveNewEstimationItem())
                                alertDialog.dismiss();
                        } else {
                            if (updateEstimationItem(estimationItem)) {
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Validates the dialog fields, builds a new EstimationItem, inserts it, and when the insert
     * succeeds adds it to the list and refreshes the totals. The checks run as name, quantity,
     * price, then number format, and the first failure stops the rest.
     */
    private boolean saveNewEstimationItem() {

        if (TextUtils.isEmpty(itemName.getText())) {
            itemName.setError("Item Name can not empty.");
            return false;
        } else if (TextUtils.isEmpty(quantity.getText())) {
            quantity.setError("Quantity can not empty.");
            return false;
        } else if (TextUtils.isEmpty(price.getText())) {
            price.setError("Price can not empty.");
            return false;
        } else if (notANumber(quantity, price, itemTaxRate, itemDiscountRate)) {
            return false;
        } else {
            estimationItemModel = new EstimationItem();
            estimationItemModel.setItemName(itemName.getText().toString());
            estimationItemModel.setQuantity(Double.parseDouble(quantity.getText().toString()));
            estimationItemModel.setQuantityUnit(quantityUnit.getText().toString());
            estimationItemModel.setPrice(Double.parseDouble(price.getText().toString()));
            estimationItemModel.setTaxable(itemTaxable.isChecked());
            estimationItemModel.setItemCode(itemCode.getText().toString());
            estimationItemModel.setItemDescription(itemDescription.getText().toString());
            estimationItemModel.setItemBrand(itemBrand.getText().toString());
            // Tax and discount rates are optional: an empty field leaves the EstimationItem
            // default untouched, while a filled one is parsed, so the text 12.5 becomes 12.5.
            if (!TextUtils.isEmpty(itemTaxRate.getText())) {
                estimationItemModel.setTaxRate(Double.parseDouble(itemTaxRate.getText().toString()));
            }

            if (!TextUtils.isEmpty(itemDiscountRate.getText())) {
                estimationItemModel.setDiscountRate(Double.parseDouble(itemDiscountRate.getText().toString()));
            }

            // A return of -1 is treated as a failed insert; in that case nothing is added to the
            // list or the catalog and the totals are not refreshed.
            long estimationItemId = estimationDBAdapter.insertIntoTblEstimationItem(estimationItemModel, estimationId);
            if (estimationItemId != -1) {
                checkForProductMasterEntry(estimationItemModel);
                // The generated row id is stored on the model so that a later deletion from the
                // list can address this row.
                estimationItemModel.setItemId((int) estimationItemId);

                estimationItemsListAdapter.add(estimationItemModel);
                Toast.makeText(this, "Estimation Item added.", Toast.LENGTH_SHORT).show();
                updateSummary();
                updateDiscountSummary();
                updateShippingAmountSummary();
                updateTaxSummary();
                updateFinalAmount();
            }


            // Reached once validation passes, whatever the insert returned, so the dialog is
            // dismissed in either case.
            return true;
        }
    }

    /**
     * When the dialog's save-to-products box is ticked, copies the item's fields into a new
     * Product, inserts it into the products table and adds it to the autocomplete adapter so it is
     * suggested at once. It runs on both add and update, so each ticked save inserts another
     * product row.
     */
    private void checkForProductMasterEntry(EstimationItem estimationItemModel) {
        if (saveItemsInProductMaster.isChecked()) {
            Product currProduct = new Product(estimationItemModel.getItemName(), estimationItemModel.getQuantityUnit(),
                    estimationItemModel.getPrice(), estimationItemModel.isTaxable(), estimationItemModel.getTaxRate(), estimationItemModel.getItemCode(),
                    estimationItemModel.getItemDescription(), estimationItemModel.getItemBrand(), estimationItemModel.getDiscountRate());
            estimationDBAdapter.insertIntoTblProducts(currProduct);
            itemNameAutocompleteListAdapter.add(currProduct);
        }
    }

    /**
     * Applies the same validation as saveNewEstimationItem, then writes the dialog values into the
     * passed item in place. Because that item is the object held in the list, the adapter update,
     * the database update and the product check all see the new values; empty optional rates keep
     * the item's previous values.
     */
    private boolean updateEstimationItem(EstimationItem estimationItem) {
        if (TextUtils.isEmpty(itemName.getText())) {
            itemName.setError("Item Name can not empty.");
            return false;
        } else if (TextUtils.isEmpty(quantity.getText())) {
            quantity.setError("Quantity can not empty.");
            return false;
        } else if (TextUtils.isEmpty(price.getText())) {
            price.setError("Price can not empty.");
            return false;
        } else if (notANumber(quantity, price, itemTaxRate, itemDiscountRate)) {
            return false;
        } else {
            estimationItem.setItemName(itemName.getText().toString());
            estimationItem.setQuantity(Double.parseDouble(quantity.getText().toString()));
            estimationItem.setQuantityUnit(quantityUnit.getText().toString());
            estimationItem.setPrice(Double.parseDouble(price.getText().toString()));
            estimationItem.setTaxable(itemTaxable.isChecked());
            estimationItem.setItemCode(itemCode.getText().toString());
            estimationItem.setItemDescription(itemDescription.getText().toString());
            estimationItem.setItemBrand(itemBrand.getText().toString());
            if (!TextUtils.isEmpty(itemTaxRate.getText())) {
                estimationItem.setTaxRate(Double.parseDouble(itemTaxRate.getText().toString()));
            }
            if (!TextUtils.isEmpty(itemDiscountRate.getText())) {
                estimationItem.setDiscountRate(Double.parseDouble(itemDiscountRate.getText().toString()));
            }
            estimationItemsListAdapter.update(estimationItem);
            estimationDBAdapter.updateEstimationItem(estimationItem, estimationId);
            checkForProductMasterEntry(estimationItem);

            Toast.makeText(this, "Estimation Item Updated.", Toast.LENGTH_SHORT).show();
            updateSummary();
            updateDiscountSummary();
            updateShippingAmountSummary();
            updateTaxSummary();
            updateFinalAmount();
            return true;
        }
    }

    /**
     * Uses the submitted query as the list filter; returning false lets the SearchView carry out
     * its default submit handling as well.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        estimationItemsListAdapter.getFilter().filter(query);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both branches pass the current text to the filter, so each keystroke refilters the list,
        // and clearing the box reruns the filter with an empty query.
        if (!newText.isEmpty())
            estimationItemsListAdapter.getFilter().filter(newText);
        else
            estimationItemsListAdapter.getFilter().filter("");
        return false;
    }

    /**
     * Returning false lets the SearchView clear its text and collapse as usual.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Shared handler for the share dialog and for the tax type dialog's Ok button. Non-negative
     * values are single-choice indexes and only record the pick; BUTTON_POSITIVE and
     * BUTTON_NEGATIVE are negative constants, so they never collide with an index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            selectedChoiceToShare = which;
        } else if (which == 1) {
            selectedChoiceToShare = which;
        } else if (which == 2) {
            selectedChoiceToShare = which;
        } else if (which == DialogInterface.BUTTON_POSITIVE) { //Continue was pressed
            // The adapter's current items are copied into estimation first, so the export includes
            // items added or deleted on this screen. Index 0 exports CSV and index 1 a PDF with
            // both flags false; any other stored index shares nothing.
            estimation.setEstimationItems(estimationItemsListAdapter.getEstimationItems());
            switch (selectedChoiceToShare) {
                case 0:
                    shareEstimation = new ShareEstimationWithCSV();
                    shareEstimation.share(this, estimation);
                    break;
                case 1:
                    shareEstimation = new ShareEstimationWithPDF(false, false);
                    shareEstimation.share(this, estimation);
                    break;
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) { //Cancel was pressed
            return;
        } else {
            Log.e(TAG, "Unknown button clicked in  dialog: " + which);
        }
    }


    /**
     * Email, print and preview all go through previewEstimate with different flags, while delete,
     * share, invoice creation and currency change are handled here or in their own helpers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_email:
                previewEstimate(false, true);
                return true;
            case R.id.action_print:
                previewEstimate(true, false);
                return true;
            case R.id.action_preview_invoice:
                previewEstimate(false, false);
                return true;
            case R.id.action_delete:
                // The child items are deleted before the estimation row itself, then the screen
                // closes, since the estimation it shows no longer exists.
                estimationDBAdapter.deleteEstimationItemsByEstimationId(estimationId);
                estimationDBAdapter.deleteEstimation(estimationId);
                Toast.makeText(getApplicationContext(), "Estimation deleted successfully. ", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            case R.id.action_share:
                // The choice is reset to 0 because the list opens with CSV checked, and onClick
                // records a choice only when the user taps one.
                selectedChoiceToShare = 0;
                CharSequence options[] = new CharSequence[]{"CSV", "PDF"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Share estimation via")
                        .setSingleChoiceItems(options, 0, this)
                        .setPositiveButton(R.string.continueaction, this)
                        .setNegativeButton(R.string.cancel, this);
                builder.create().show();
                return true;
            case R.id.action_make_invoice:
                // Invoice creation depends on the subscription flag read in onCreate; it copies
                // the customer, currency, tax detail, discount, shipping and the estimation's
                // items into a new Invoice.
                if (isAllowedForFreeEstimation()) {
                    // The next number is the database maximum plus one, zero-padded to four
                    // digits: a maximum of 41 gives INV0042, while 12345 gives INV12346, because
                    // %04d sets only a minimum width.
                    String invNo = "INV" + String.format("%04d", estimationDBAdapter.getMaxInvoiceNo() + 1);
                    Invoice invoice = new Invoice(estimation.getCustomerName(),estimation.getCustomerAddress(),estimation.getCustomerMobile(),estimation.getCustomerEmail(),
                            invNo, getCurrentDate(),  estimation.calculateFinalTotal(),
                            estimation.getCustomerId(),estimation.getCustomerTaxNo(), estimation.getCustomerCompany());
                    invoice.setCurrencySymbol(estimation.getCurrencySymbol());
                    invoice.setTaxDetail(estimation.getTaxDetail().getTaxCalculationMethod(), estimation.getTaxDetail().getTaxLabel(), estimation.getTaxDetail().getTaxRate());
                    invoice.updateDiscount(estimation.getDiscount().getDiscountType(), estimation.getDiscount().getDiscountValue());
                    invoice.setShippingInfo(new ShippingInfo(estimation.getShippingInfo().getShippingAmount(),
                            estimation.getShippingInfo().getShippingDate(),
                            estimation.getShippingInfo().getShippingVia(),
                            estimation.getShippingInfo().getTrackingNo(),
                            estimation.getShippingInfo().getFOB()));
                    ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();
                    for (EstimationItem estItem : estimation.getEstimationItems()) {
                        invoiceItems.add(new InvoiceItem(estItem.getItemFullName(), estItem.getQuantity(),
                                estItem.getQuantityUnit(), estItem.getPrice(), estItem.getTaxRate(), estItem.isTaxable(),
                                estItem.getDiscountRate(), estItem.getItemCode(), estItem.getItemDescription(), estItem.getItemBrand()));
                    }
                    invoice.setInvoiceItems(invoiceItems);
                    int invoiceId = (int) estimationDBAdapter.insertIntoTblInvoice(invoice);
                    // Discount, shipping and items are written only after the invoice row exists,
                    // since each write needs its id; on -1 nothing more is written and the screen
                    // stays where it is.
                    if (invoiceId != -1) {
                        estimationDBAdapter.updateInvoiceDiscountDetail(invoiceId, invoice.getDiscount());
                        estimationDBAdapter.updateInvoiceShippingDetail(invoiceId, invoice.getShippingInfo());
                        for (InvoiceItem invoiceItem : invoice.getInvoiceItems())
                            estimationDBAdapter.insertIntoTblInvoiceItem(invoiceItem, invoiceId);
                        Toast.makeText(getApplicationContext(), "Invoice Created Successfully. ", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, InvoiceActivity.class));
                    }
                } else {
                    Toast.makeText(this, "Please subscribe to saralinvoice subscriptions in order to make invoice", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_change_currency:

                showChangeCurrencyDialog();

                return true;

            default:
                return false;
        }
    }

    /**
     * Formats myCalendar as a two-digit day, a two-digit month and a four-digit year separated by
     * hyphens, using the default locale of SimpleDateFormat.
     */
    private String getCurrentDate() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        return sdf.format(myCalendar.getTime());
    }

    /**
     * Opens a currency picker preselected with the current symbol; a choice stores only the
     * symbol, saves the estimation and redraws each amount with it before the picker closes.
     */
    private void showChangeCurrencyDialog() {
        final CurrencyPicker picker = CurrencyPicker.newInstance(
                "Change Currency"
                , estimation.getCurrencySymbol()
        );

        picker.setListener(new CurrencyPickerListener() {
            @Override
            public void onSelectCurrency(String name, String symbol) {
                estimation.setCurrencySymbol(symbol);
                estimationDBAdapter.updateEstimation(estimation);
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

    /**
     * Returns the subscription flag read in onCreate; no other condition is checked.
     */
    private boolean isAllowedForFreeEstimation() {
        if (mSubscribedToInfiniteEstimations)
            return true;
        return false;
    }

    /**
     * Returns the estimation field itself, so changes a caller makes affect the totals on this
     * screen.
     */
    public Estimation getEstimationModel() {
        return estimation;
    }

    /**
     * Copies the adapter's items into estimation, then hands it to the PDF sharer, where forPrint
     * and saveForEmail choose the output mode. An exception during generation is reported with a
     * toast instead of ending the screen.
     */
    private void previewEstimate(boolean forPrint, boolean saveForEmail) {
        try {
            estimation.setEstimationItems(estimationItemsListAdapter.getEstimationItems());

            shareEstimation = new ShareEstimationWithPDF(forPrint, saveForEmail);
            shareEstimation.share(this, estimation);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Estimation Generation Failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Outside selection mode, a tap opens the edit dialog for the item at that position in the
     * estimation's list; inside selection mode, the tap toggles the row's selection instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode == null) {
            openAddNewDialog(estimation.getEstimationItems().get(position), EstimationItemAction.ACTION_EDIT);
        } else {
            onListItemSelect(position);
        }
    }


    /**
     * Toggles one row, then starts the contextual mode when the first row becomes selected and
     * finishes it when the last one is cleared. The title shows the count, so selecting rows 0 and
     * 3 gives 2 selected.
     */
    private void onListItemSelect(int position) {
        estimationItemsListAdapter.toggleSelection(position);
        boolean hasCheckedItems = estimationItemsListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(estimationItemsListAdapter
                    .getSelectedCount()) + " selected");
    }

    /**
     * Shows the subtotal, which is price times quantity summed over the items before discount,
     * shipping and tax, with two decimals, plus the item count and total quantity. For example,
     * items of 2 x 50 and 3 x 10 with symbol $ show $ 130.00.
     */
    public void updateSummary() {
        String symbol = estimation.getCurrencySymbol();
        subTotalText.setText(String.format("%s %.2f", symbol, calculateTotalPrice()));
        itemOverview.setText("Total Items: " + estimation.getEstimationItems().size() + ", Total Quantity:" +
                (estimation.getTotalQuantity()));
    }

    /**
     * Footer subtotal view, assigned in initializeViewControls; the update methods fail if they
     * run before that.
     */
    private TextView subTotalText;

    /**
     * A percentage discount adds its stored value and a percent sign in brackets after the
     * discount label, and other types show the plain label. The amount comes from
     * calculateDiscountAmount and is formatted to two decimals.
     */
    public void updateDiscountSummary() {
        String symbol = estimation.getCurrencySymbol();
        if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
            discountLinkTxt.setText(getString(R.string.discount) +
                    "(" + estimation.getDiscount().getDiscountValue() + "%)");
        } else {
            discountLinkTxt.setText(getString(R.string.discount));
        }
        Double discountAmount = estimation.calculateDiscountAmount();
        discountValueTxt.setText(symbol + " " + String.format("%.2f", discountAmount));

    }

    /**
     * The shipping amount is printed with its own toString rather than two-decimal formatting, and
     * with two spaces after the symbol, so a Double 5.5 appears as $  5.5.
     */
    public void updateShippingAmountSummary() {
        String symbol = estimation.getCurrencySymbol();

        shippingValueTxt.setText(symbol + "  " + estimation.getShippingInfo().getShippingAmount().toString());
    }

    /**
     * Shows exactly one tax layout for the estimation's tax type and fills it from
     * calculateTaxAmount. CGST/SGST splits the tax evenly, while IGST and general show it whole;
     * only the On Total method puts the rate into the label.
     */
    public void updateTaxSummary() {
        String symbol = estimation.getCurrencySymbol();
        double taxTotal = estimation.calculateTaxAmount();
        if (estimation.getTaxType().equals(Estimation.TAX_TYPE_CGST_SGST)) {
            cgstContainer.setVisibility(View.VISIBLE);
            sgstContainer.setVisibility(View.VISIBLE);
            igstContainer.setVisibility(View.GONE);
            generalContainer.setVisibility(View.GONE);
            // Each half is formatted on its own, so a tax total of 180 shows 90.00 for both CGST
            // and SGST.
            cgstValue.setText(String.format("%s %.2f", symbol, taxTotal / 2));
            sgstValue.setText(String.format("%s %.2f", symbol, taxTotal / 2));
            taxTypeValueTxt.setText("CGST/SGST");
            if (estimation.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                // On Total also halves the rate for each label, so an 18 percent rate appears as a
                // 9 percent CGST and a 9 percent SGST.
                cgstLink.setText("CGST(" + (estimation.getTaxDetail().getTaxRate()) / 2 + "%)");
                sgstLink.setText("SGST(" + (estimation.getTaxDetail().getTaxRate()) / 2 + "%)");
            } else if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                cgstLink.setText("CGST");
                sgstLink.setText("SGST");
            } else {
                cgstLink.setText("CGST");
                sgstLink.setText("SGST");
            }
        } else if (estimation.getTaxType().equals(Estimation.TAX_TYPE_IGST)) {
            cgstContainer.setVisibility(View.GONE);
            sgstContainer.setVisibility(View.GONE);
            igstContainer.setVisibility(View.VISIBLE);
            generalContainer.setVisibility(View.GONE);
            igstValue.setText(String.format("%s %.2f", symbol, taxTotal));
            taxTypeValueTxt.setText("IGST");
            if (estimation.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                igstLink.setText("IGST(" + estimation.getTaxDetail().getTaxRate() + "%)");
            } else if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                igstLink.setText("IGST");

            } else {
                igstLink.setText("IGST");
            }

        } else {
            // Any tax type other than CGST_SGST and IGST uses the general layout, whose label
            // takes the custom tax label entered in the tax dialog.
            cgstContainer.setVisibility(View.GONE);
            sgstContainer.setVisibility(View.GONE);
            igstContainer.setVisibility(View.GONE);
            generalContainer.setVisibility(View.VISIBLE);
            taxTypeValueTxt.setText("General(Vat,Service Tax)");
            taxValueTxt.setText(String.format("%s %.2f", symbol, taxTotal));
            if (estimation.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                taxLinkTxt.setText(estimation.getTaxDetail().getTaxLabel() + "(" + estimation.getTaxDetail().getTaxRate() + "%)");
            } else if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                taxLinkTxt.setText(estimation.getTaxDetail().getTaxLabel());
            } else {
                taxLinkTxt.setText(getString(R.string.tax));
            }
        }
    }
    /**
     * Shows the final total, stores it on estimation and then saves the whole estimation; each
     * refresh sequence ends here, so each one persists the current currency, totals and other
     * fields.
     */
    public void updateFinalAmount() {
        String symbol = estimation.getCurrencySymbol();
        totalValueTxt.setText(String.format("%s %.2f", symbol, estimation.calculateFinalTotal()));
        estimation.setFinalTotal(estimation.calculateFinalTotal());
        estimationDBAdapter.updateEstimation(estimation);
    }

    /**
     * Discount dialog: preselects the spinner from the stored discount type and shows the value
     * field only for percentage and flat amount. Saving writes the discount to the database and to
     * estimation before refreshing.
     */
    protected View.OnClickListener discountLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater layoutInflaterAndroid = getLayoutInflater();

            AlertDialog alertDialog = new AlertDialog.Builder(EstimationItemsActivity.this)
                    .setView(layoutInflaterAndroid.inflate(R.layout.discount_dialog, null))
                    .setTitle("Discount")
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Dialog mDialog = (Dialog) dialog;
                    discountValueLabel = (TextView) mDialog.findViewById(R.id.discount_value_label);
                    discountValue = (EditText) mDialog.findViewById(R.id.discount_value);
                    discountType = (Spinner) mDialog.findViewById(R.id.discount_type);
                    // The code treats spinner positions as 0 none, 1 percentage, 2 flat amount and
                    // 3 per item; the saved type is the spinner's item text, so these literals
                    // must match the spinner entries.
                    if (estimation.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                            discountType.setSelection(1);
                        discountValue.setText(estimation.getDiscount().getDiscountValue() + "");
                    } else if (estimation.getDiscount().getDiscountType().equals("Flat Amount")) {
                            discountType.setSelection(2);
                        discountValue.setText(estimation.getDiscount().getDiscountValue() + "");
                    }
                    else if (estimation.getDiscount().getDiscountType().equals("Per Item")) {
                        discountType.setSelection(3);
                        discountValueLabel.setVisibility(View.GONE);
                        discountValue.setVisibility(View.GONE);
                    } else {
                            discountType.setSelection(0);
                        discountValueLabel.setVisibility(View.GONE);
                        discountValue.setVisibility(View.GONE);
                    }
                    Log.d("Discount", estimation.getDiscount().getDiscountType());
                    // A change of position only toggles visibility; the value text is kept even
                    // while hidden, and Save reads it whatever type is chosen.
                    discountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            if (position == 0) {
                                discountValueLabel.setVisibility(View.GONE);
                                discountValue.setVisibility(View.GONE);
                            } else if (position == 1) {
                                discountValueLabel.setVisibility(View.VISIBLE);
                                discountValue.setVisibility(View.VISIBLE);
                                discountValueLabel.setText(getResources().getText(R.string.discount_percentage));
                            }
                            else if (position == 2) {
                                discountValueLabel.setVisibility(View.VISIBLE);
                                discountValue.setVisibility(View.VISIBLE);
                                discountValueLabel.setText(getResources().getText(R.string.discount_amount));
                            } else {
                                discountValueLabel.setVisibility(View.GONE);
                                discountValue.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (notANumber(discountValue)) {
                                return;
                            }
                            // An empty value field saves 0, so choosing per item without typing
                            // anything stores a value of 0.
                            double discValue = 0;
                            if (discountValue.getText().length() > 0) {
                                discValue = Double.parseDouble(discountValue.getText().toString());
                            }
                            Discount discount = new Discount(discountType.getSelectedItem().toString(), discValue);
                            estimationDBAdapter.updateEstimationDiscountDetail(estimationId, discount);
                            estimation.updateDiscount(discountType.getSelectedItem().toString(), discValue);
                            Toast.makeText(EstimationItemsActivity.this, "Discount Saved", Toast.LENGTH_SHORT).show();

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

    protected View.OnClickListener taxTypeLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showTaxTypeDialog();
        }
    };

    /**
     * Shipping dialog: prefills all five fields from the stored ShippingInfo, and on save replaces
     * it with a new ShippingInfo built from the field text.
     */
    protected View.OnClickListener shippingLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater layoutInflaterAndroid = getLayoutInflater();

            AlertDialog alertDialog = new AlertDialog.Builder(EstimationItemsActivity.this)
                    .setView(layoutInflaterAndroid.inflate(R.layout.shipping_dialog, null))
                    .setTitle("Shipping")
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Dialog mDialog = (Dialog) dialog;
                    final EditText shippingAmount = (EditText) mDialog.findViewById(R.id.shipping_amount);
                    final EditText shippingDate = (EditText) mDialog.findViewById(R.id.shipping_date);
                    final EditText shipVia = (EditText) mDialog.findViewById(R.id.ship_via);
                    final EditText trackingNo = (EditText) mDialog.findViewById(R.id.tracking_no);
                    final EditText fobDetail = (EditText) mDialog.findViewById(R.id.fob);
                    ShippingInfo shipItem = new ShippingInfo();
                    // Each field shows its stored value; a null amount shows as "0.00" and any
                    // other null as empty.
                    shippingAmount.setText(estimation.getShippingInfo().getShippingAmount() == null ? "0.00" : estimation.getShippingInfo().getShippingAmount() + "");
                    shippingDate.setText(estimation.getShippingInfo().getShippingDate() == null ? "" : estimation.getShippingInfo().getShippingDate() + "");
                    shipVia.setText(estimation.getShippingInfo().getShippingVia() == null ? "" : estimation.getShippingInfo().getShippingVia() + "");
                    trackingNo.setText(estimation.getShippingInfo().getTrackingNo() == null ? "" : estimation.getShippingInfo().getTrackingNo() + "");
                    fobDetail.setText(estimation.getShippingInfo().getFOB() == null ? "" : estimation.getShippingInfo().getFOB() + "");
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (notANumber(shippingAmount)) {
                                return;
                            }
                            // An empty amount saves as 0; the other fields are saved as their
                            // text, empty strings included, with no format check on the date.
                            double shipAmount = 0;
                            if (shippingAmount.getText().length() > 0) {
                                shipAmount = Double.parseDouble(shippingAmount.getText().toString());
                            }
                            ShippingInfo shippingInfo = new ShippingInfo(shipAmount, shippingDate.getText().toString(),
                                    shipVia.getText().toString(), trackingNo.getText().toString(),
                                    fobDetail.getText().toString());
                            estimationDBAdapter.updateEstimationShippingDetail(estimationId, shippingInfo);
                            estimation.setShippingInfo(shippingInfo);
                            Toast.makeText(EstimationItemsActivity.this, "Shipping Detail Saved", Toast.LENGTH_SHORT).show();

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
     * Tax dialog: spinner position 0 is On Total with rate and label, 1 is Per Item with only a
     * label, and 2 is any other method with neither. Saving stores the spinner text as the
     * calculation method.
     */
    protected View.OnClickListener taxLinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LayoutInflater layoutInflaterAndroid = getLayoutInflater();

            AlertDialog alertDialog = new AlertDialog.Builder(EstimationItemsActivity.this)
                    .setView(layoutInflaterAndroid.inflate(R.layout.tax_dialog, null))
                    .setTitle("Tax")
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Dialog mDialog = (Dialog) dialog;
                    taxRateLabel = (TextView) mDialog.findViewById(R.id.tax_rate_label);
                    taxRate = (EditText) mDialog.findViewById(R.id.tax_rate);
                    taxType = (Spinner) mDialog.findViewById(R.id.tax_type);
                    taxCaptionLabel = (TextView) mDialog.findViewById(R.id.tax_label_caption);
                    taxLabel = (EditText) mDialog.findViewById(R.id.tax_label);
                    if (estimation.getTaxDetail().getTaxCalculationMethod().equals("On Total")) {
                            taxType.setSelection(0);
                        taxLabel.setText(estimation.getTaxDetail().getTaxLabel());
                        taxRate.setText(estimation.getTaxDetail().getTaxRate() + "");
                    } else if (estimation.getTaxDetail().getTaxCalculationMethod().equals("Per Item")) {
                            taxType.setSelection(1);
                        taxLabel.setText(estimation.getTaxDetail().getTaxLabel());
                    } else {
                            taxType.setSelection(2);
                    }
                    taxType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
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
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (notANumber(taxRate)) {
                                return;
                            }
                            // An empty or hidden rate field gives 0, and a blank or all-space
                            // label falls back to Tax; a non-blank label is stored untrimmed.
                            double rate = 0;
                            if (taxRate.getText().length() > 0) {
                                rate = Double.parseDouble(taxRate.getText().toString());
                            }
                            String label = "Tax";
                            if (!TextUtils.isEmpty(taxLabel.getText().toString().trim())) {
                                label = taxLabel.getText().toString();
                            }
                            TaxDetail taxDetail = new TaxDetail(taxType.getSelectedItem().toString(), label, rate);
                            estimationDBAdapter.updateEstimationTaxDetail(estimationId, taxDetail);
                            estimation.setTaxDetail(taxType.getSelectedItem().toString(), label, rate);
                            Toast.makeText(EstimationItemsActivity.this, "Tax Detail Saved", Toast.LENGTH_SHORT).show();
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
     * Sums price times quantity over the estimation's items; with no items it returns 0.
     */
    private double calculateTotalPrice() {
        double total = 0;
        for (int i = 0; i < estimation.getEstimationItems().size(); i++) {
            total += estimation.getEstimationItems().get(i).getPrice() * estimation.getEstimationItems().get(i).getQuantity();
        }
        return total;
    }

    /**
     * Contextual menu shown while list rows are selected; only its delete action is handled, and
     * only after a confirmation dialog.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the platform the menu was not changed; nothing on it depends
            // on the selection.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    new AlertDialog.Builder(EstimationItemsActivity.this).setTitle("Confirm")
                            .setMessage("Do you really want to delete?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // retrieve selected items and delete them out
                                    SparseBooleanArray selected = estimationItemsListAdapter.getSelectedIds();
                                    // Selected positions are walked from last to first, so
                                    // removing a row does not shift the positions of rows still to
                                    // be removed. Each removed item is also deleted from the
                                    // database by its item id.
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {

                                            EstimationItem selecteditem = estimationItemsListAdapter.getItem(selected.keyAt(i));
                                            // remove selected item from ArrayAdapter
                                            estimationItemsListAdapter.remove(selecteditem);
                                            estimationDBAdapter.deleteEstimationItem(selecteditem.getItemId());
                                        }
                                    }
                                    // close action mode
                                    mode.finish();
                                    // The totals are refreshed after the mode is finished, which
                                    // clears the selection through onDestroyActionMode.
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
            // Clears every selection and sets mActionMode to null, so the next tap opens the edit
            // dialog again.
            estimationItemsListAdapter.removeSelection();
            mActionMode = null;
        }
    }
}
