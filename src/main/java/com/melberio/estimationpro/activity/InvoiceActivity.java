/*
 * Runs the invoice list screen: three pager tabs show all, unpaid and paid invoices, a dialog
 * creates or edits an invoice's header, and a subscription state decides how many invoices a user
 * may create for free. Billing starts in onCreate and runs as a chain: connect, fetch the two
 * subscription products, then query owned subscriptions, falling back to a promo-code expiry date
 * kept in Preferences. The result lands in mSubscribedToInfiniteEstimations, which the add button
 * reads. The dialog stores its views in fields so saveNewInvoice and updateInvoice can read them;
 * both write through DBAdapter and push the change into the fragments the pager adapter has
 * registered. Search text from the SearchView or a search intent is passed to whichever tab is
 * current.
 */
package com.melberio.estimationpro.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.melberio.estimationpro.R;
import com.melberio.estimationpro.apiservice.FileUploadDownloadService;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.fragment.AllInvoiceFragment;
import com.melberio.estimationpro.fragment.PaidInvoiceFragment;
import com.melberio.estimationpro.fragment.UnPaidInvoiceFragment;
import com.melberio.estimationpro.responsemodel.APIError;
import com.melberio.estimationpro.responsemodel.ErrorUtils;
import com.melberio.estimationpro.responsemodel.PromoCodeResponse;
import com.melberio.estimationpro.utils.AppRater;
import com.melberio.estimationpro.utils.CommonUtils;
import com.melberio.estimationpro.utils.CustomerNameAutocompleteListAdapter;
import com.melberio.estimationpro.utils.Preferences;
import com.melberio.estimationpro.utils.RetrofitClientInstance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the PurchasesUpdatedListener for the billing client and as query and close listener for
 * the action-bar SearchView; this screen's layout is inflated into the parent's contentFrame.
 */
public class InvoiceActivity extends MainActivity implements  SearchView.OnQueryTextListener, SearchView.OnCloseListener, PurchasesUpdatedListener {
    /**
     * Free-tier bound: isAllowedForFreeEstimation allows creation while the stored count is at
     * most ESTIMATION_MAX - 3, that is 1, and saveNewInvoice stops refreshing that count once it
     * reaches 4.
     */
    static final int ESTIMATION_MAX = 4;
    static final int RC_REQUEST = 10001;

    /**
     * Set to ESTIMATION_MAX when a purchase completes in onPurchasesUpdated, or when the
     * subscription flag is true at the end of queryPurchases.
     */
    int mEstimation;
    /**
     * True after a completed purchase, after queryPurchases finds an auto-renewing purchased
     * subscription, or when the promo-code expiry date in Preferences is not before today; the add
     * button reads it to skip the free-tier limit.
     */
    boolean mSubscribedToInfiniteEstimations = false;
    /**
     * Chooses the prompt title in showSubscriptionPrompt and, together with
     * mInfiniteEstimationSku, decides which plan button is hidden there.
     */
    boolean mAutoRenewEnabled = false;
    /**
     * Product id of the matched Play subscription, or empty when none matched; compared with
     * SKU_INFINITE_ESTIMATION_MONTHLY to pick the button to hide.
     */
    String mInfiniteEstimationSku = "";
    private FloatingActionButton addInvoiceFab;
    private BillingClient billingClient;

    static final String TAG = "InvoiceActivity";

    public int selectedItem = -1;

    private InvoiceTabsPageAdapter invoiceTabsPageAdapter;
    private ViewPager viewPager;
    /**
     * Last number handed to a new invoice; both add paths reload it from the database maximum
     * first, so its previous value is never used.
     */
    private int maxInvoiceNo = 0;
    private Invoice invoiceModel = null;
    /**
     * Views of the add/edit dialog, bound again in its show listener each time a dialog is shown;
     * saveNewInvoice, updateInvoice and the autocomplete handler read the latest dialog's views
     * through these fields.
     */
    private AutoCompleteTextView customerName;
    private EditText customerAddress, customerMobile, customerEmail, customerTaxNo, customerCompany;
    private EditText invoiceNo = null;
    private TextView invoiceDate =null, createNew;
    /**
     * Opened once in initializeDB from onCreate and used for invoice numbering, customer lookup,
     * insert and update.
     */
    private DBAdapter estimationDBAdapter;
    /**
     * Customers loaded once at creation; the autocomplete adapter is built over this list and the
     * item-click handler indexes into it.
     */
    private ArrayList<Customer> customerList = new ArrayList<Customer>();
    private CustomerNameAutocompleteListAdapter customerNameAutocompleteListAdapter;
    /**
     * Play product ids, matched against returned product details and against the first product id
     * of each purchase.
     */
    static final String SKU_INFINITE_ESTIMATION_MONTHLY = "estimation_monthly";
    static final String SKU_INFINITE_ESTIMATION_YEARLY = "estimation_yearly";
    /**
     * Filled by querySubscriptionItems when Play returns the matching product and null otherwise;
     * showSubscriptionPrompt only adds prices for non-null ones.
     */
    private ProductDetails mMonthlyInAppSubscriptionDetails;
    private ProductDetails mYearlyInAppSubscriptionDetails;
    private Preferences prefs = null;
    private SharedPreferences defaultSharedPrefs;


    /**
     * Backs the date in the dialog: getCurrentDate formats it, the date picker opens on it and
     * writes the picked day back, and the add button resets it to the current time before each new
     * invoice.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private String intentAction = "";
    /**
     * Customer id attached to the next saved invoice; set from the created-customer extra or an
     * autocomplete pick, and reset to 0 once a save passes validation so a later invoice does not
     * inherit it.
     */
    private int selectedCustomerId = 0;
    /**
     * Selects the dialog title, whether the create-customer link shows, and whether Save inserts a
     * new row or updates the given invoice.
     */
    public enum InvoiceAction {
        ACTION_ADD_NEW,
        ACTION_EDIT
    }
    /**
     * The layout goes into contentFrame before any view lookup; the database must be open before
     * the intent is handled, since the created-customer path reads both the maximum invoice number
     * and the customer row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_invoice, contentFrame);
        prefs = Preferences.getInstance(this);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        initializeDB();
        getSupportActionBar().setTitle("Invoices");
        AppRater appRater = new AppRater(this);
        appRater.show();
        // Billing is started once per activity instance; its callbacks arrive later and set the
        // subscription state the add button reads.
        initializeBilling();

        Intent i = getIntent();
        if (i != null) {
            intentAction = (i.getAction() != null)?i.getAction():"";
            // This action opens the add dialog at once, prefilled from the customer whose id
            // arrives in the created_customer_id extra; without the extra the lookup uses id 0.
            if(intentAction.equals("customer_created_action")) {
                Invoice invoiceModel = new Invoice();
                // Numbers are the database maximum plus one, zero-padded to four digits: a maximum
                // of 41 gives INV0042, while 12345 gives INV12346 because %04d only pads and never
                // truncates.
                maxInvoiceNo = estimationDBAdapter.getMaxInvoiceNo()+1;
                invoiceModel.setInvoiceNo("INV"+String.format("%04d", maxInvoiceNo));
                // myCalendar still holds the time the activity was constructed, so this is today's
                // date in dd-MM-yyyy form.
                invoiceModel.setDateCreated(getCurrentDate());
                selectedCustomerId = 0;
                if(i.hasExtra("created_customer_id")) {
                    selectedCustomerId = i.getIntExtra("created_customer_id", 0);
                }
                Customer selectedCustomer = estimationDBAdapter.getCustomerById(selectedCustomerId);
                invoiceModel.setCustomerName(selectedCustomer.getCustomerName());
                invoiceModel.setCustomerEmail(selectedCustomer.getEmail());
                invoiceModel.setCustomerMobile(selectedCustomer.getMobileNo());
                invoiceModel.setCustomerAddress(selectedCustomer.getAddress());
                invoiceModel.setCustomerTaxNo(selectedCustomer.getCustomerTaxNo());
                invoiceModel.setCustomerCompany(selectedCustomer.getCustomerCompany());
                openAddNewDialog(invoiceModel, InvoiceAction.ACTION_ADD_NEW);
            }
        }
    }
    /**
     * initializeViewControls runs on every resume, so the pager adapter, tab wiring and add-button
     * listener are rebuilt each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initializeViewControls();
        Intent i = getIntent();

        // When starting this activity via search use cases, then look for the query
        if(Intent.ACTION_SEARCH.equals(i.getAction())) {
            final String query = i.getStringExtra(SearchManager.QUERY);
            // The pager adds its tab fragments when it is laid out, so the search waits for that.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    filterCurrentTabInvoices(query);
                }
            });
        }
    }

    /**
     * Routes a query to the visible tab's fragment; the cases follow the adapter's order (0 All, 1
     * Unpaid, 2 Paid), and each cast depends on that order matching getItem.
     */
    private void filterCurrentTabInvoices(String query) {
        int currentTabIndex = viewPager.getCurrentItem();

        // Returns only fragments the pager has instantiated and not yet destroyed; SparseArray.get
        // gives null for any other position.
        Fragment visibleFragment = invoiceTabsPageAdapter.getRegisteredFragment(currentTabIndex);
        switch (currentTabIndex){
            case 0:
                AllInvoiceFragment aif = ((AllInvoiceFragment) visibleFragment);
                aif.filterInvoices(query);
                break;
            case 1:
                UnPaidInvoiceFragment unpi = ((UnPaidInvoiceFragment) visibleFragment);
                unpi.filterInvoices(query);
                break;
            case 2:
                PaidInvoiceFragment pi = ((PaidInvoiceFragment) visibleFragment);
                pi.filterInvoices(query);
                break;
            default:
                break;

        }
    }

    /**
     * Promo-code fallback: reads the expiry date saved by applyPromoCode and sets the subscription
     * flag to whether that date is today or later; a missing, empty or unparsable value clears the
     * flag.
     */
    private void checkForPayuMoneySubscription() {
        if(prefs.keyContains(Preferences.PrefKey.SARAL_INVOICE_SUBSCRIPTION_DATE)) {
            String subScriptionExpiryDate = prefs.getString(Preferences.PrefKey.SARAL_INVOICE_SUBSCRIPTION_DATE);
            if (!TextUtils.isEmpty(subScriptionExpiryDate)) {
                // Today is formatted and parsed back with yyyy-MM-dd so both sides are midnight
                // dates and the time of day drops out; an expiry equal to today is not before it,
                // so the user still counts as subscribed on that day.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    String temp = format2.format(new Date());
                    Date todayTimeStamp = format.parse(temp);
                    // The stored value must parse with this same yyyy-MM-dd pattern, otherwise the
                    // ParseException branch clears the flag.
                    Date expiryDateTimeStamp = format2.parse(subScriptionExpiryDate);
                    if (expiryDateTimeStamp.before(todayTimeStamp)) {
                        mSubscribedToInfiniteEstimations = false;
                    } else {
                        mSubscribedToInfiniteEstimations = true;
                    }

                } catch (ParseException ex) {
                    Log.d(TAG, "Error: while parsing subscription date format");
                    mSubscribedToInfiniteEstimations = false;
                }
            } else {
                mSubscribedToInfiniteEstimations = false;
            }
        }else{
            mSubscribedToInfiniteEstimations = false;
        }
    }

    /**
     * Registers this activity as the purchases listener, so results of launchPurchaseFlow come
     * back through onPurchasesUpdated; pending purchases are enabled and show up there with a
     * state other than PURCHASED.
     */
    public void initializeBilling() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        startBillingConnection();
    }

    /**
     * Only a successful setup starts the product query; other setup results are ignored, leaving
     * both product details null and the subscription flag at its default until a purchase or promo
     * code sets it.
     */
    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing client successfully set up!");
                    querySubscriptionItems();

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is retried at once by starting a new connection with a fresh
                // listener.
                startBillingConnection();
            }
        });
    }

    /**
     * Receives outcomes of launchPurchaseFlow; the cancel and error branches, a pending purchase
     * and a completed subscription all hide the wait screen that the plan buttons showed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only the first product of each purchase is compared with the two subscription
                // ids.
                if(purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY) || purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY)){
                    // A pending purchase grants nothing yet; the loop moves on to later purchases
                    // in the list.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        Log.d(TAG, "Infinite estimation subscription purchase is pending.");
                        setWaitScreen(false);
                        continue;
                    }
                    // Acknowledgement is requested before the state changes; its outcome is only
                    // logged, and access is granted whatever it returns.
                    acknowledgePurchaseIfNeeded(purchase);
                    // handle subscription purchase

                    Log.d(TAG, "Infinite estimation subscription purchased.");
                    alert("Thank you for subscribing to infinite estimations!");
                    mSubscribedToInfiniteEstimations = true;
                    mAutoRenewEnabled = purchase.isAutoRenewing();
                    mInfiniteEstimationSku = purchase.getProducts().get(0);
                    mEstimation = ESTIMATION_MAX;

                    updateUi();
                    setWaitScreen(false);
                    // Stops after the first completed subscription, so a single purchase sets the
                    // SKU and auto-renew flag.
                    break;
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancelling still shows an error-style alert through complain.
            Log.i(TAG, "User cancelled purchase flow.");
            complain("You have canceled the purchase ");
            setWaitScreen(false);
        } else {
            Log.i(TAG, "onPurchaseUpdated error:");
            complain("Error in purchasing subscription");
            setWaitScreen(false);
        }
    }

    /**
     * Asks Play for details of both subscription products and, inside the callback, runs
     * queryPurchases, so the ownership check always follows the product lookup.
     */
    public void querySubscriptionItems() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKU_INFINITE_ESTIMATION_MONTHLY)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKU_INFINITE_ESTIMATION_YEARLY)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // The callback does not check billingResult; it stores whatever details come
                    // back by product id, and ids Play does not return leave the fields unchanged.
                    for (ProductDetails productDetails : productDetailsList) {
                        String sku = productDetails.getProductId();
                        if (sku.equals(SKU_INFINITE_ESTIMATION_MONTHLY)) {

                            mMonthlyInAppSubscriptionDetails = productDetails;
                        } else if (sku.equals(SKU_INFINITE_ESTIMATION_YEARLY)) {
                            mYearlyInAppSubscriptionDetails = productDetails;
                        }
                    }
                    queryPurchases();

                }
        );

    }

    /**
     * Restores state from subscriptions Play already has for this account: an auto-renewing,
     * purchased monthly or yearly subscription marks the user subscribed, otherwise the promo-code
     * date decides.
     */
    public void queryPurchases() {
        // The not-ready case only logs and alerts; the query below is still issued.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            complain("queryPurchases: BillingClient is not ready");
        }
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchases) -> {
                    // With no purchases none of the state fields change here, so the promo-code
                    // fallback below decides.
                    if (purchases.size() == 0){
                        Log.i(TAG, "No existing in app purchases found.");
                    }else {
                        Log.i(TAG, "Existing purchases: " + purchases.get(0).toString());
                        for(Purchase purchase: purchases) {
                            // The first auto-renewing, purchased subscription ends the loop; a
                            // subscription that no longer auto-renews counts here as no
                            // subscription.
                            if((purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY)) && purchase.isAutoRenewing()
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                acknowledgePurchaseIfNeeded(purchase);
                                mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_MONTHLY;
                                mSubscribedToInfiniteEstimations = true;
                                mAutoRenewEnabled = true;
                                break;
                            }
                            else if((purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY)) && purchase.isAutoRenewing()
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                acknowledgePurchaseIfNeeded(purchase);
                                mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_YEARLY;
                                mSubscribedToInfiniteEstimations = true;
                                mAutoRenewEnabled = true;
                                break;
                            }
                            else{
                                // A non-matching purchase clears the SKU and auto-renew flag but
                                // leaves the subscription flag as it was, so a later match in the
                                // list can still set all three.
                                mInfiniteEstimationSku = "";
                                mAutoRenewEnabled = false;
                            }
                        }

                    }

                    Log.d(TAG, "User " + (mSubscribedToInfiniteEstimations ? "HAS" : "DOES NOT HAVE")
                            + " infinite estimation subscription.");
                    if (mSubscribedToInfiniteEstimations){
                        mEstimation = ESTIMATION_MAX;
                    }
                    updateUi();
                    setWaitScreen(false);
                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                    // The promo-code expiry is consulted only when Play reported no qualifying
                    // subscription; that check can set the flag either way.
                    if(!mSubscribedToInfiniteEstimations) {
                        checkForPayuMoneySubscription();
                    }
                }
        );

    }

    /**
     * Sends an acknowledgement only for purchases not yet acknowledged; Play Billing refunds
     * subscriptions left unacknowledged, so both purchase paths call this.
     */
    private void acknowledgePurchaseIfNeeded(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, result ->
                    Log.d(TAG, "acknowledgePurchase result " + result.getResponseCode()));
        }
    }

    private void updateUi() {
    }
    /**
     * Opens Play's purchase sheet for a product from querySubscriptionItems; the product needs at
     * least one subscription offer, and the first offer's token is used.
     */
    public void launchPurchaseFlow(ProductDetails prodDetail) {

        String offerToken = prodDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(prodDetail)
                .setOfferToken(offerToken)
                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .build();
        // The returned code only says whether the sheet launched; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

        Log.i(TAG, "launchPurchaseFlow result " + billingResult.getResponseCode());
    }
    /**
     * Ending the connection releases the billing client's service binding when the activity goes
     * away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroy all billing related resources");
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Swaps two views so exactly one of the main and wait screens is visible; true shows the wait
     * screen.
     */
    void setWaitScreen(boolean set) {
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * Errors reach the user through alert with an "Error: " prefix, besides the error log.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Plain dialog whose single OK button only closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Runs from onCreate before anything reads estimationDBAdapter; the customer list and
     * autocomplete adapter built here are not reloaded on resume.
     */
    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(InvoiceActivity.this);
        estimationDBAdapter.openDatabase();
        customerList = estimationDBAdapter.getAllCustomer();
        customerNameAutocompleteListAdapter = new CustomerNameAutocompleteListAdapter(this,
                R.layout.customer_auto_complete, customerList);
    }

    /**
     * Binds the add button, the pager and the tabs; called from onResume, after onCreate has
     * inflated the layout these views live in.
     */
    public void initializeViewControls() {

        addInvoiceFab = (FloatingActionButton) findViewById(R.id.add_estimation_fab);
        addInvoiceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription prompt appears only when the free allowance is used up and no
                // subscription or valid promo code is known; otherwise a new invoice is numbered,
                // dated today and opened in the add dialog.
                if(!isAllowedForFreeEstimation() && (!mSubscribedToInfiniteEstimations)) {
                    showSubscriptionPrompt();
                } else {
                    Invoice invoiceModel = new Invoice();
                    maxInvoiceNo = estimationDBAdapter.getMaxInvoiceNo();
                    maxInvoiceNo++;
                    invoiceModel.setInvoiceNo("INV"+String.format("%04d", maxInvoiceNo));
                    // A new one starts on today's date, not on the one last picked.
                    myCalendar = Calendar.getInstance();
                    invoiceModel.setDateCreated(getCurrentDate());
                    openAddNewDialog(invoiceModel, InvoiceAction.ACTION_ADD_NEW);
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.tabs_view_pager);
        // A limit of 3 exceeds the two other pages, so all three tab fragments stay instantiated
        // and registered; the direct casts elsewhere rely on getRegisteredFragment finding them.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected tab reloads its list, so changes made while another tab was
                // showing appear there.
                refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A new adapter on each resume replaces the previous one; instantiateItem fills its
        // registry again as pages attach.
        invoiceTabsPageAdapter = new InvoiceTabsPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(invoiceTabsPageAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Same tab-to-fragment mapping as filterCurrentTabInvoices, calling refreshView on the
     * selected tab.
     */
    private void refreshPage(int currentTabIndex) {
        Fragment visibleFragment = invoiceTabsPageAdapter.getRegisteredFragment(currentTabIndex);
        switch (currentTabIndex){
            case 0:
                AllInvoiceFragment aif = ((AllInvoiceFragment) visibleFragment);
                aif.refreshView();
                break;
            case 1:
                UnPaidInvoiceFragment unpi = ((UnPaidInvoiceFragment) visibleFragment);
                unpi.refreshView();
                break;
            case 2:
                PaidInvoiceFragment pi = ((PaidInvoiceFragment) visibleFragment);
                pi.refreshView();
                break;
            default:
                break;

        }
    }

    /**
     * Offers monthly and yearly plans plus a promo-code field; the plan buttons start the Play
     * purchase flow and the two links open an email draft.
     */
    private void showSubscriptionPrompt() {


        String title;

        // Without a ready billing client the dialog is not shown at all.
        if (!billingClient.isReady()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }
        // One of three titles by state: not subscribed, subscribed without auto-renew, or
        // subscribed with auto-renew.
        if (!mSubscribedToInfiniteEstimations) {
            title =  getResources().getString(R.string.subscription_period_prompt);
        } else {
            if (!mAutoRenewEnabled) {
                title =  getResources().getString(R.string.subscription_resignup_prompt);
            }
            else {
                title = getResources().getString(R.string.subscription_update_prompt);
            }
        }
        LayoutInflater inflater = getLayoutInflater();

       AlertDialog.Builder bld = new AlertDialog.Builder(this)
                .setTitle(title)
               .setView(inflater.inflate(R.layout.subscription_dialog, null))
               .setNegativeButton(R.string.cancel, null);
        final AlertDialog alertDialog = bld.create();
        // The dialog's inflated views can only be found after it is shown, so all wiring happens
        // in this show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Dialog dialog = (Dialog) dialogInterface;
                Button monthlyButton = (Button) dialog.findViewById(R.id.monthly_sibscription_btn);
                Button yearlyButton = (Button) dialog.findViewById(R.id.yearly_subscription_btn);
                final EditText promoCode = (EditText) dialog.findViewById(R.id.promo_code);
                Button applyPromoCode = (Button) dialog.findViewById(R.id.apply_promotion);
                TextView txt_payment_difficulty = (TextView) dialog.findViewById(R.id.txt_payment_difficulty);
                TextView get_promo_code = (TextView) dialog.findViewById(R.id.get_promo_code);

                // Link-styled labels: an UnderlineSpan covers the whole text.
                SpannableString paymentDifficultyContent = new SpannableString("Contact us for payment difficulty");
                paymentDifficultyContent.setSpan(new UnderlineSpan(), 0, paymentDifficultyContent.length(), 0);
                txt_payment_difficulty.setText(paymentDifficultyContent);

                SpannableString getPromoCodeContent = new SpannableString("Get Promo Code");
                getPromoCodeContent.setSpan(new UnderlineSpan(), 0, getPromoCodeContent.length(), 0);
                get_promo_code.setText(getPromoCodeContent);

                // The formatted price of the first pricing phase of the first offer goes in front
                // of the button's label, e.g. a price of 1.99 and label X give "1.99 X"; without
                // product details the label stays unchanged.
                if(mMonthlyInAppSubscriptionDetails != null){
                    String price = mMonthlyInAppSubscriptionDetails
                            .getSubscriptionOfferDetails()
                            .get(0)
                            .getPricingPhases()
                            .getPricingPhaseList()
                            .get(0)
                            .getFormattedPrice();
                    monthlyButton.setText(price + " " + monthlyButton.getText());

                }
                if(mYearlyInAppSubscriptionDetails != null){
                    String price = mYearlyInAppSubscriptionDetails
                            .getSubscriptionOfferDetails()
                            .get(0)
                            .getPricingPhases()
                            .getPricingPhaseList()
                            .get(0)
                            .getFormattedPrice();
                    yearlyButton.setText(price + " " + yearlyButton.getText());
                }
                // With an active auto-renewing plan, that plan's button is hidden; INVISIBLE keeps
                // its space so the other button does not move.
                if (mSubscribedToInfiniteEstimations && mAutoRenewEnabled) {
                    if (mInfiniteEstimationSku.equals(SKU_INFINITE_ESTIMATION_MONTHLY)) {
                        monthlyButton.setVisibility(View.INVISIBLE);
                    } else {
                        yearlyButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Log.d(TAG, "User has not subscribed so both option available");
                }
                monthlyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The wait screen is shown before launching; onPurchasesUpdated hides it
                        // when the flow reports back.
                        alertDialog.dismiss();
                        //user pressed on subscription button
                        setWaitScreen(true);
                        Log.d(TAG, "Launching purchase flow for estimation subscription.");
                        launchPurchaseFlow(mMonthlyInAppSubscriptionDetails);
                    }
                });
                yearlyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        //user pressed on subscription button
                        setWaitScreen(true);
                        Log.d(TAG, "Launching purchase flow for estimation subscription.");
                        launchPurchaseFlow(mYearlyInAppSubscriptionDetails);
                    }
                });
                // Sends the typed code as entered, with no trimming or empty check; the dialog
                // stays open while the request runs.
                applyPromoCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyPromoCode(promoCode.getText().toString());
                    }
                });

                txt_payment_difficulty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/plain");

                        // The draft goes to the Gmail app when it is installed; otherwise the
                        // system lets the user pick any app that handles ACTION_SEND.
                        if (CommonUtils.isAppAvailable(InvoiceActivity.this, "com.google.android.gm")){
                            email.setPackage("com.google.android.gm");
                        }

                        email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@invoice-app.example" });
                        email.putExtra(Intent.EXTRA_SUBJECT, "SaralInvoice App: Payment difficulty");
                        email.putExtra(Intent.EXTRA_TEXT, "Dear Sir,\n\n We are facing payment difficulty in saralinvoice app while subscribing a subscription. Please help.");
                        startActivity(email);
                    }
                });
                get_promo_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/plain");

                        if (CommonUtils.isAppAvailable(InvoiceActivity.this, "com.google.android.gm")){
                            email.setPackage("com.google.android.gm");
                        }

                        email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@invoice-app.example" });
                        email.putExtra(Intent.EXTRA_SUBJECT, "SaralInvoice App: Promo Code Request");
                        email.putExtra(Intent.EXTRA_TEXT, "Dear Sir,\n\n We need promo code for saralinvoice app so please assist us. How we can get promo code.");
                        startActivity(email);
                    }
                });
            }
        });
        alertDialog.show();
    }
    /**
     * Asks the server to apply a promo code; a successful reply stores its expiry date in
     * Preferences, and checkForPayuMoneySubscription turns that into the subscription flag.
     */
    private void applyPromoCode(String txtPromoCode) {
        FileUploadDownloadService downloadService =
                RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);

        Call<PromoCodeResponse> updateCustomerDetailsCall = downloadService.applyPromoCode(txtPromoCode);
        updateCustomerDetailsCall.enqueue(new Callback<PromoCodeResponse>() {
            @Override
            public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
                // Retrofit delivers this callback on the main thread, so toasts and the flag
                // update run here directly.
                if(response.isSuccessful()){
                    String expiryDate = response.body().getExpiry_date();
                    // The stored value is what checkForPayuMoneySubscription parses with
                    // yyyy-MM-dd, both now and whenever a later billing query finds no Play
                    // subscription.
                    prefs.putString(Preferences.PrefKey.SARAL_INVOICE_SUBSCRIPTION_DATE, expiryDate);
                    Toast.makeText(InvoiceActivity.this, "Promo code applied successfully. Enjoy unlimited estimations.", Toast.LENGTH_LONG).show();
                    //we will check whether now you can subscribed to infinite estimations
                    checkForPayuMoneySubscription();

                } else {
                    // Non-successful replies are decoded by ErrorUtils, and the server's reason is
                    // logged and shown.
                    APIError message =  ErrorUtils.parseError(response);
                    Log.d(TAG,message.errors());
                    Log.d(TAG, "Error while applying promo code. Reason:" + message.errors());
                    Toast.makeText(InvoiceActivity.this, "Error while applying promo code. Reason:" + message.errors(), Toast.LENGTH_SHORT).show();

                }

            }
            // Network or conversion failures reach here; the stored expiry date is left untouched.
            @Override
            public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
                Toast.makeText(InvoiceActivity.this, "Promo code doe not work. Reason:" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Wires the action-bar SearchView to this activity's query and close callbacks; the null check
     * covers a menu item without an action view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.estimation_actionbar_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if(null!=searchView) {

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }
        return true;
    }

    /**
     * Returning false leaves the SearchView to run its default submit action after the current tab
     * is filtered.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        filterCurrentTabInvoices(s);
        return false;
    }

    /**
     * Filters on every keystroke; an emptied box passes an empty query to the current tab.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if(!s.isEmpty()) {
            filterCurrentTabInvoices(s);
        } else {
            filterCurrentTabInvoices("");
        }
        return false;
    }



    /**
     * The search item is consumed here because its SearchView does the work; other items are left
     * unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            return true;
        }

        return false;
    }

    /**
     * Returning false lets the SearchView clear and collapse itself as usual.
     */
    @Override
    public boolean onClose() {
        return false;
    }



    /**
     * Shows the invoice header dialog for both adding and editing; the given invoice supplies the
     * initial field values and, when editing, is the object updateInvoice changes.
     */
    public void openAddNewDialog(final Invoice InvoiceModel, final InvoiceAction action) {
        int title = R.string.add_new_invoice;
        if(action.equals(InvoiceAction.ACTION_EDIT)) {
            title = R.string.update_invoice;
        }
        LayoutInflater inflater = getLayoutInflater();
        // Save gets a null listener here and its real one in the show listener, so a failed
        // validation can keep the dialog open instead of the default dismiss on click.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inflater.inflate(R.layout.add_invoice_dialog, null))
                .setTitle(title)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog mDialog = (Dialog) dialog;
                // These fields are shared with saveNewInvoice, updateInvoice and the autocomplete
                // handler, which read the current dialog's views through them.
                customerName  = (AutoCompleteTextView) mDialog.findViewById(R.id.customer_name);
                customerMobile  = (EditText) mDialog.findViewById(R.id.customer_mobile);
                customerEmail = (EditText) mDialog.findViewById(R.id.customer_email);
                customerAddress = (EditText) mDialog.findViewById(R.id.customer_address);
                customerTaxNo = (EditText) mDialog.findViewById(R.id.customer_tax_no);
                customerCompany = (EditText) mDialog.findViewById(R.id.customer_company);

                invoiceNo  = (EditText) mDialog.findViewById(R.id.shipping_amount);
                invoiceDate  = (TextView) mDialog.findViewById(R.id.estimation_date);
                createNew = (TextView) mDialog.findViewById(R.id.txt_create_new);
                Button showMore = (Button) mDialog.findViewById(R.id.show_more_btn);
                Button showLess = (Button) mDialog.findViewById(R.id.show_less_btn);
                final LinearLayout showMoreContainer = (LinearLayout) mDialog.findViewById(R.id.more_invoice_field);

                // Editing hides the create-customer link; INVISIBLE keeps its space in the layout.
                if(action.equals(InvoiceAction.ACTION_EDIT)) {
                    createNew.setVisibility(View.INVISIBLE);
                }

                customerName.requestFocus();
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMoreContainer.setVisibility(View.VISIBLE);
                        showMore.setVisibility(View.GONE);
                    }
                });
                showLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMoreContainer.setVisibility(View.GONE);
                        showMore.setVisibility(View.VISIBLE);
                    }
                });

                // Opens the customer master with an action naming this use, then closes the dialog
                // and finishes this activity.
                createNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent customerMaster = new Intent(InvoiceActivity.this, CustomerMasterActivity.class);
                        customerMaster.setAction("pick_customer_for_invoice_action");
                        startActivity(customerMaster);
                        alertDialog.dismiss();
                        finish();
                    }
                });

                // The picker opens on myCalendar's date; the date listener writes the choice back
                // into myCalendar and this field.
                invoiceDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(InvoiceActivity.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();

                    }
                });
                customerName.setAdapter(customerNameAutocompleteListAdapter);
                // Fills the other customer fields from the picked customer and records its id both
                // for a new save and on the invoice being edited.
                customerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int selectedPosition, long l) {
                        Customer selectedCustomer = customerList.get(selectedPosition);
                        customerMobile.setText(selectedCustomer.getMobileNo());
                        customerEmail.setText(selectedCustomer.getEmail());
                        customerAddress.setText(selectedCustomer.getAddress());
                        customerTaxNo.setText(selectedCustomer.getCustomerTaxNo());
                        customerCompany.setText(selectedCustomer.getCustomerCompany());
                        selectedCustomerId = selectedCustomer.getCustomerId();
                        InvoiceModel.setCustomerId(selectedCustomerId);
                    }
                });
                // Setting text in the autocomplete field can open its suggestion list, which
                // dismissDropDown below closes again.
                customerName.setText(InvoiceModel.getCustomerFullName());

                customerMobile.setText(InvoiceModel.getCustomerMobile());
                customerEmail.setText(InvoiceModel.getCustomerEmail());
                customerAddress.setText(InvoiceModel.getCustomerAddress());
                customerTaxNo.setText(InvoiceModel.getCustomerTaxNo());
                customerCompany.setText(InvoiceModel.getCustomerCompany());

                invoiceNo.setText(InvoiceModel.getInvoiceNo());
                invoiceDate.setText(InvoiceModel.getDateCreated());
                customerName.dismissDropDown();

                // Save validates first; the dialog closes only when saveNewInvoice or
                // updateInvoice returns true.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(action.equals(InvoiceAction.ACTION_ADD_NEW)) {
                            if(saveNewInvoice()) {
                                alertDialog.dismiss();
                            }

                        } else {
                            if(updateInvoice(InvoiceModel)) {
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
     * Writes the picked day into myCalendar, whose zero-based MONTH matches the picker's
     * monthOfYear, and shows it in the dialog's date field, which is what gets saved.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            invoiceDate.setText(getCurrentDate());
        }

    };


    /**
     * Formats myCalendar, not the clock, as day-month-year with dashes; it equals today only while
     * myCalendar has not been moved by the date picker since its last reset.
     */
    private String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(myCalendar.getTime());
    }
    /**
     * With ESTIMATION_MAX at 4 the bound is 1: a stored count of 0 or 1 may create another
     * invoice, while 2 or more leads to the subscription prompt unless subscribed.
     */
    private boolean isAllowedForFreeEstimation() {
        return (getInvoiceCountFromPrefs() <= (ESTIMATION_MAX - 3));
    }
    /**
     * Count written by saveNewInvoice from the All tab's getInvoiceCount.
     */
    private int getInvoiceCountFromPrefs(){
        int INVOICE_COUNT = prefs.getInt(Preferences.PrefKey.INVOICE_COUNT);
        return INVOICE_COUNT;

    }

    /**
     * Builds an invoice from the dialog fields and the current tax and currency settings, inserts
     * it, shows it in the current list and updates the stored invoice count; returns false only
     * when a required field is empty.
     */
    private boolean saveNewInvoice(){

        // An empty tax_rate preference becomes 0.0; a missing one defaults to the string "0".
        double taxRate = (!defaultSharedPrefs.getString("tax_rate", "0").isEmpty())?Double.parseDouble(defaultSharedPrefs.getString("tax_rate", "0")):0.0;
        invoiceModel = new Invoice(customerName.getText().toString(), customerAddress.getText().toString(),
                customerMobile.getText().toString(), customerEmail.getText().toString(), invoiceNo.getText().toString(), invoiceDate.getText().toString(),
                0.0, selectedCustomerId, customerTaxNo.getText().toString(), customerCompany.getText().toString());
        invoiceModel.setTaxDetail(defaultSharedPrefs.getString("tax_calculation", "None"), defaultSharedPrefs.getString("tax_label", ""), taxRate);
        // Validation runs after the model is built but before any write, so nothing is saved or
        // counted when the name or number is empty.
        if(TextUtils.isEmpty(invoiceModel.getCustomerName())) {
            customerName.setError("Customer Name can not be empty.");
            return false;
        }
        if(TextUtils.isEmpty(invoiceModel.getInvoiceNo())) {
            invoiceNo.setError("Invoice No can not be empty.");
            return false;
        }
        Toast.makeText(this, "Invoice created.", Toast.LENGTH_SHORT).show();
        Toast.makeText(this, "Tap on " + invoiceModel.getCustomerName() + " to add items.", Toast.LENGTH_SHORT).show();

        //add currency into invoice
        String currencySymbol = "";
        try {
            // Currency.getInstance throws for a locale without a supported country, hence the
            // catch; the symbol then stays empty.
            currencySymbol = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A currency_symbol preference, when set, overrides the locale's symbol.
        currencySymbol = defaultSharedPrefs.getString("currency_symbol",currencySymbol);
        invoiceModel.setCurrencySymbol(currencySymbol);
        // -1 from the insert is taken as failure; only a real id is set on the model and added to
        // a list.
        long invoice_id = estimationDBAdapter.insertIntoTblInvoice(invoiceModel);
        if(invoice_id != -1) {
            //add into list adapter
            invoiceModel.setInvoiceId((int)invoice_id);
            int currentTabIndex = viewPager.getCurrentItem();
            // The new invoice is added to the visible list on the All or Unpaid tab, never on the
            // Paid tab.
            if(currentTabIndex != 2) {
                Fragment visibleFragment = invoiceTabsPageAdapter.getRegisteredFragment(currentTabIndex);
                if(currentTabIndex == 0) {
                    AllInvoiceFragment aif = ((AllInvoiceFragment) visibleFragment);
                    aif.addToInvoiceListAdapter(invoiceModel);
                } else if(currentTabIndex == 1) {
                    UnPaidInvoiceFragment unpi = ((UnPaidInvoiceFragment) visibleFragment);
                    unpi.addToInvoiceListAdapter(invoiceModel);
                }
            }

        }
        // Cleared so the next invoice starts with no customer unless one is picked again.
        selectedCustomerId = 0;
        int INVOICE_COUNT = getInvoiceCountFromPrefs();

        // The count is refreshed only while below ESTIMATION_MAX, from the All tab's
        // getInvoiceCount; e.g. a stored 1 becomes 2 after a second save, and the next add then
        // shows the prompt to an unsubscribed user.
        if(INVOICE_COUNT < ESTIMATION_MAX) {
            AllInvoiceFragment aif = ((AllInvoiceFragment) invoiceTabsPageAdapter.getRegisteredFragment(0));
            INVOICE_COUNT = aif.getInvoiceCount();
            prefs.putInt(Preferences.PrefKey.INVOICE_COUNT, INVOICE_COUNT);
        }
        return true;
    }

    /**
     * Copies the dialog fields into the given invoice in place, validates, refreshes the lists and
     * then writes the row; the invoice keeps the typed values even when validation fails.
     */
    private boolean updateInvoice(Invoice InvoiceModel) {
        InvoiceModel.setCustomerName(customerName.getText().toString());
        InvoiceModel.setCustomerAddress(customerAddress.getText().toString());
        InvoiceModel.setCustomerMobile(customerMobile.getText().toString());
        InvoiceModel.setCustomerEmail(customerEmail.getText().toString());
        InvoiceModel.setInvoiceNo(invoiceNo.getText().toString());
        InvoiceModel.setDateCreated(invoiceDate.getText().toString());
        InvoiceModel.setCustomerTaxNo(customerTaxNo.getText().toString());
        InvoiceModel.setCustomerCompany(customerCompany.getText().toString());

        if(TextUtils.isEmpty(InvoiceModel.getCustomerFullName())) {
            customerName.setError("Customer Name can not be empty.");
            return false;
        }
        if(TextUtils.isEmpty(InvoiceModel.getInvoiceNo())) {
            invoiceNo.setError("Invoice No can not be empty.");
            return false;
        }
        Toast.makeText(this, "Invoice Updated.", Toast.LENGTH_SHORT).show();
        Toast.makeText(this, "Tap on " + InvoiceModel.getCustomerName() + " to add items.", Toast.LENGTH_SHORT).show();

        // The All tab is always updated; a different visible tab is updated too through
        // updateInvoiceListAdapter.
        AllInvoiceFragment aif = ((AllInvoiceFragment) invoiceTabsPageAdapter.getRegisteredFragment(0));
        aif.updateToInvoiceListAdapter(InvoiceModel);
        int currentTabIndex = viewPager.getCurrentItem();
        if(currentTabIndex != 0) {
            updateInvoiceListAdapter(currentTabIndex, InvoiceModel);
        }

        // The database write comes after the list updates and only once validation has passed.
        estimationDBAdapter.updateInvoice(InvoiceModel);
        return true;
    }

    /**
     * Handles the Unpaid and Paid tabs only; the caller updates the All tab itself.
     */
    private void updateInvoiceListAdapter(int currentTabIndex, Invoice invoice) {
        Fragment visibleFragment = invoiceTabsPageAdapter.getRegisteredFragment(currentTabIndex);
        switch (currentTabIndex) {
            case 1:
                UnPaidInvoiceFragment unpi = ((UnPaidInvoiceFragment) visibleFragment);
                unpi.updateToInvoiceListAdapter(invoice);
                break;
            case 2:
                PaidInvoiceFragment pi = ((PaidInvoiceFragment) visibleFragment);
                pi.updateToInvoiceListAdapter(invoice);
                break;
        }
    }

    /**
     * Supplies the three tab fragments and keeps a position-to-fragment registry so the activity
     * can call into the live fragments.
     */
    public class InvoiceTabsPageAdapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem and cleared in destroyItem, so it holds only attached
         * fragments.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        public InvoiceTabsPageAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Called only when the FragmentManager holds no fragment for this position; positions
         * outside 0 to 2 give null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AllInvoiceFragment();
                case 1:
                    return new UnPaidInvoiceFragment();
                case 2:
                    return new PaidInvoiceFragment();
            }
            return null;
        }

        /**
         * Must match the cases in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            return 3;
        }
        /**
         * instantiateItem also returns fragments the FragmentManager restored after recreation,
         * which getItem never sees, so registering here covers both.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }
        /**
         * Removed before the superclass detaches the page, so lookups never return a destroyed
         * fragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
        /**
         * Null for any position not currently instantiated.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        /**
         * Labels shown by TabLayout, in the same order as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "All";
                case 1:
                    return "Unpaid";
                case 2:
                    return "Paid";
            }
            return null;
        }
    }
}
