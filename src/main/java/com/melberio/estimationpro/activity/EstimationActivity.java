/*
 * Lists saved estimations and lets the user add, edit, search and delete them, with new ones
 * limited by a free allowance unless a subscription is active. onCreate opens the database and
 * starts the billing connection, and an intent carrying CUSTOMER_CREATED_ACTION opens the add
 * dialog pre-filled. onResume reloads every estimation into a fresh list adapter. The add/edit
 * dialog stores its widgets in shared fields that saveNewEstimation, updateEstimation and the date
 * listener read, and one shared Calendar feeds both the date picker and the formatted date.
 * Billing runs as a chain (connection, product details, purchases, then a promo-date fallback)
 * that sets mSubscribedToInfiniteEstimations, which the add button reads and onItemClick writes
 * into preferences.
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
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.melberio.estimationpro.R;
import com.melberio.estimationpro.apiservice.FileUploadDownloadService;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.responsemodel.APIError;
import com.melberio.estimationpro.responsemodel.ErrorUtils;
import com.melberio.estimationpro.responsemodel.PromoCodeResponse;
import com.melberio.estimationpro.utils.AppRater;
import com.melberio.estimationpro.utils.CommonUtils;
import com.melberio.estimationpro.utils.CustomerNameAutocompleteListAdapter;
import com.melberio.estimationpro.utils.EstimationListAdapter;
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
 * Extends MainActivity, whose contentFrame receives this screen's layout. It registers itself as
 * the list click listener, the SearchView query and close listener, and the BillingClient purchase
 * listener, so all of those callbacks land in methods of this class and share its fields.
 */
public class EstimationActivity extends MainActivity implements AdapterView.OnItemClickListener,SearchView.OnQueryTextListener, SearchView.OnCloseListener, PurchasesUpdatedListener {

    static final String TAG = "EstimationActivity";


    /**
     * Selects the dialog title, whether the create-new-customer link is visible, and whether the
     * save button goes through saveNewEstimation or updateEstimation.
     */
    public enum EstimationAction {
        ACTION_ADD_NEW,
        ACTION_EDIT
    }

    public static final String PICK_CUSTOMER_FOR_INVOICE_ACTION = "pick_customer_for_invoice_action";
    /**
     * Action and extra read in onCreate. Such an intent opens the add dialog pre-filled from the
     * customer whose id is in CREATED_CUSTOMER_ID, and 0 is used when the extra is absent.
     */
    public static final String CUSTOMER_CREATED_ACTION = "customer_created_action";
    public static final String CREATED_CUSTOMER_ID = "created_customer_id";
    /**
     * Action set on the intent that the dialog's create-new link sends to CustomerMasterActivity.
     */
    public static final String PICK_CUSTOMER_ACTION = "pick_customer_action";

    /**
     * Subscription product ids. Both are queried as SUBS products, and each purchase is matched
     * against only its first product id.
     */
    static final String SKU_INFINITE_ESTIMATION_MONTHLY = "estimation_monthly";
    static final String SKU_INFINITE_ESTIMATION_YEARLY = "estimation_yearly";
    static final int RC_REQUEST = 10001; // some arbitrary req code
    /**
     * Subscription state filled by the billing callbacks and the promo-date check.
     * mInfiniteEstimationSku holds the owned auto-renewing plan id, or an empty string. The prompt
     * uses all three values to pick its title and decide which button to hide.
     */
    boolean mSubscribedToInfiniteEstimations = false, mAutoRenewEnabled = false;
    String mInfiniteEstimationSku = "";
    private FloatingActionButton addEstimationFab;
    /**
     * Backs the list adapter. It is replaced from the database on every onResume, and onItemClick
     * indexes it by the tapped position.
     */
    private ArrayList<Estimation> estimations;
    private ListView estimationListView;
    private EstimationListAdapter estimationListAdapter;
    /**
     * Dialog widgets, reassigned each time the add/edit dialog is shown, so the save, update and
     * date callbacks always act on the dialog that opened most recently.
     */
    private AutoCompleteTextView customerName;
    private EditText customerMobile;
    private EditText customerEmail;
    private EditText customerAddress;
    private EditText customerCompany;
    private EditText customerTaxNo;
    private EditText estimationType;

    public int selectedItem = -1;
    private CustomerNameAutocompleteListAdapter customerNameAutocompleteListAdapter;
    private SharedPreferences defaultSharedPrefs;

    private DBAdapter estimationDBAdapter;
    /**
     * Highest stored estimation number. It is re-read from the database before each new estimation
     * so that the next number is one above it.
     */
    private int maxEstimationNo = 0;
    private Estimation estimationModel = null;
    /**
     * Customer id attached to the next saved estimation. It is set by a pick in the name dropdown
     * or by a customer-created intent, and reset to 0 after each successful save.
     */
    private int selectedCustomerId = 0;
    private EditText estimationNo = null;
    private TextView estimationDate = null, createNew;
    private BillingClient billingClient;
    private ArrayList<Customer> customerList = new ArrayList<>();

    /**
     * Non-null only while multi-select mode is active. onItemClick uses it to choose between
     * opening an estimation and toggling its selection.
     */
    private ActionMode mActionMode;
    private Preferences prefs = null;
    int mEstimation;
    //Subscription Details

    private  ProductDetails mMonthlyInAppSubscriptionDetails;
    private  ProductDetails mYearlyInAppSubscriptionDetails;

    /**
     * Shared by the date picker and getCurrentDate. The picker writes the chosen day here and
     * getCurrentDate formats whatever the field holds, so a picked date persists into later
     * dialogs until the add button resets the calendar.
     */
    private Calendar myCalendar = Calendar.getInstance();
    /**
     * Action of the launching intent, normalised to an empty string so that equals can be called
     * on it without a null check.
     */
    private String intentAction = "";

    /**
     * Only logs the outcome; a failed acknowledgement is not retried anywhere in this class.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            Log.d(TAG, "Purchase acknowledged");
        }else {
            Log.d(TAG, "Failed to acknowledge purchase billingResult");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base activity's content frame, so MainActivity's surrounding layout
        // stays in place around this screen.
        getLayoutInflater().inflate(R.layout.myestimation_activity, contentFrame);//setting layout in base activity
        prefs = Preferences.getInstance(this);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The database must be open before the customer-created branch below, because that branch
        // reads the highest number and the customer record from it.
        initializeDB();
        Intent intent = getIntent();
        getSupportActionBar().setTitle("Estimations");
        new AppRater(EstimationActivity.this).show();//To show app rating
        // Starts the asynchronous billing chain. Its callbacks set the subscription flags later,
        // independently of the dialog that may open below.
        initializeBilling();
        if(intent != null){
            // A launch without an action becomes an empty string here, which skips the pre-filled
            // dialog.
            intentAction = intent.getAction() != null ? intent.getAction() : "";
            if(intentAction.equals(CUSTOMER_CREATED_ACTION)) {
                Estimation estimation = new Estimation();
                // The number follows the highest stored one: with 41 stored, the next is
                // "EST0042". %04d pads to at least four digits, so 10000 prints in full as
                // "EST10000".
                maxEstimationNo = estimationDBAdapter.getMaxEstimationNo();
                maxEstimationNo = maxEstimationNo + 1;
                estimation.setEstimationNo("EST" + String.format("%04d", maxEstimationNo));
                // Formats myCalendar, which at this point still holds the time the field was
                // initialised when the activity was created.
                estimation.setDateCreated(getCurrentDate());
                int custId = 0;
                if(intent.hasExtra(CREATED_CUSTOMER_ID)) {
                    custId = intent.getIntExtra(CREATED_CUSTOMER_ID, 0);
                }
                // Remembered so that saveNewEstimation links the new estimation to this customer
                // even though no dropdown pick happens.
                selectedCustomerId = custId;
                Customer customer = estimationDBAdapter.getCustomerById(custId);
                estimation.setCustomerName(customer.getCustomerName());
                estimation.setCustomerEmail(customer.getEmail());
                estimation.setCustomerMobile(customer.getMobileNo());
                estimation.setCustomerAddress(customer.getAddress());
                estimation.setCustomerTaxNo(customer.getCustomerTaxNo());
                estimation.setCustomerCompany(customer.getCustomerCompany());
                openAddNewDialog(estimation, EstimationAction.ACTION_ADD_NEW);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database on every resume and builds a new adapter. Changes made on
        // other screens therefore appear here, and any previous filter or selection is dropped.
        estimations = estimationDBAdapter.getAllEstimations();

        initializeViewControls();

        Intent intent=getIntent();
        // A search intent reapplies its query to the fresh adapter, because rebuilding the adapter
        // above discarded any earlier filter.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            String query = intent.getStringExtra(SearchManager.QUERY);
            estimationListAdapter.getFilter().filter(query);
        }
    }

    /**
     * Fallback subscription check against the expiry date that applyPromoCode saves. The stored
     * date and today are both parsed with the yyyy-MM-dd pattern, so the time of day plays no part
     * in the comparison.
     */
    private void checkForPayuMoneySubscription() {
        if(prefs.keyContains(Preferences.PrefKey.SARAL_INVOICE_SUBSCRIPTION_DATE)) {
            String expiryDate = prefs.getString(Preferences.PrefKey.SARAL_INVOICE_SUBSCRIPTION_DATE);
            if(!TextUtils.isEmpty(expiryDate)) {
                SimpleDateFormat existsDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    Date d1 = existsDateFormat.parse(expiryDate);
                    Date d2 = existsDateFormat.parse(today);
                    // Expired only when the expiry is strictly before today, so an expiry equal to
                    // today's date still counts as subscribed. A missing key, an empty value or an
                    // unparseable date all set the flag to false.
                    if (d1.before(d2)) {
                        mSubscribedToInfiniteEstimations = false;
                    } else {
                        mSubscribedToInfiniteEstimations = true;
                    }
                } catch (ParseException ex) {
                    Log.d(TAG, "Error: while parsing subscription date format");
                    mSubscribedToInfiniteEstimations = false;
                }
            }else{
                mSubscribedToInfiniteEstimations = false;
            }
        }else{
            mSubscribedToInfiniteEstimations = false;
        }
    }

    /**
     * Creates the client and starts its connection. This runs in onCreate, before
     * showSubscriptionPrompt or any query can use the client.
     */
    public void initializeBilling() {
        // Registers this activity as the listener, so every purchase result arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        startBillingConnection();
    }

    private void startBillingConnection() {
        // Setup is asynchronous. Only an OK result continues the chain to querySubscriptionItems;
        // any other result leaves the subscription flags at their current values.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing client successfully set up!");
                    querySubscriptionItems();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects immediately on every disconnect. A successful reconnect reruns the
                // full product and purchase queries.
                startBillingConnection();
            }
        });
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // Results of launchBillingFlow arrive here. Only an OK code with a non-null list is
        // scanned. The first purchase in PURCHASED state whose first product id matches either
        // plan wins, and the method returns after handling it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && (purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY) || purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY))) {
                    Log.d(TAG, "Infinite estimation subscription purchased.");
                    alert("Thank you for subscribing to infinite estimations!");
                    mSubscribedToInfiniteEstimations = true;
                    mAutoRenewEnabled = purchase.isAutoRenewing();
                    mInfiniteEstimationSku = purchase.getProducts().get(0);
                    mEstimation = 4;
                    // Acknowledges using the purchase token; the outcome goes only to the logging
                    // listener.
                    acknowledgePurchase(purchase.getPurchaseToken());
                    updateUi();
                    setWaitScreen(false);
                    return;
                }
            }
            // Reached when no purchase matched, for example one whose state is still pending
            // rather than PURCHASED. The wait screen is hidden without showing any message.
            setWaitScreen(false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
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
     * Acknowledgement is asynchronous, and its result is delivered to
     * acknowledgePurchaseResponseListener.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    public void querySubscriptionItems() {
        // Asks for both plans as SUBS products in a single request, so one callback fills both
        // cached details.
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
                    // Caches each returned detail by product id, for the prompt's price labels and
                    // for launchPurchaseFlow. A plan missing from the reply leaves its field null.
                    // The purchase query starts only after the details have arrived, which keeps
                    // the two steps in order.
                    for (ProductDetails productDetails : productDetailsList) {
                        if(productDetails.getProductId().equals(SKU_INFINITE_ESTIMATION_MONTHLY)){
                            mMonthlyInAppSubscriptionDetails = productDetails;
                        }else if(productDetails.getProductId().equals(SKU_INFINITE_ESTIMATION_YEARLY)){
                            mYearlyInAppSubscriptionDetails = productDetails;
                        }
                    }

                    queryPurchases();
                }
        );
    }

    public void queryPurchases(){
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            complain("queryPurchases: BillingClient is not ready");
        }
        // Lists the user's current subscription purchases; the callback below turns them into the
        // subscription flags.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, list) -> {
                    // An empty list leaves every flag unchanged, so state set earlier by
                    // onPurchasesUpdated or a promo date survives.
                    if(list.size() == 0){
                        Log.i(TAG, "No existing in app purchases found.");
                    }else{
                        Log.i(TAG, "Existing purchases: " + list.get(0).toString());

                        // Only a purchased, auto-renewing monthly or yearly plan sets the
                        // subscription, and the loop stops at the first such entry. Entries before
                        // it clear the plan id and the auto-renew flag, but they never reset
                        // mSubscribedToInfiniteEstimations.
                        for (Purchase p : list) {
                            if(p.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                                mInfiniteEstimationSku = "";
                                mAutoRenewEnabled = false;
                            }else if(p.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY) && p.isAutoRenewing()){
                                mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_MONTHLY;
                                mSubscribedToInfiniteEstimations = true;
                                mAutoRenewEnabled = true;
                                break;
                            }else if(p.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY) && p.isAutoRenewing()){
                                mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_YEARLY;
                                mSubscribedToInfiniteEstimations = true;
                                mAutoRenewEnabled = true;
                                break;
                            }else{
                                mInfiniteEstimationSku = "";
                                mAutoRenewEnabled = false;
                            }
                        }
                    }
                    Log.d(TAG, "User " + (mSubscribedToInfiniteEstimations ? "HAS" : "DOES NOT HAVE")
                            + " infinite estimation subscription.");
                    if(mSubscribedToInfiniteEstimations){
                        mEstimation = 4;
                    }
                    updateUi();
                    setWaitScreen(false);
                    Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                    // The stored promo expiry date is consulted only when the store reported no
                    // subscription, so it acts as a fallback.
                    if(!mSubscribedToInfiniteEstimations){
                        checkForPayuMoneySubscription();
                    }
                }
        );
    }

    /**
     * Starts the store's purchase screen for one plan. Its details must already be cached by
     * querySubscriptionItems before a prompt button calls this.
     */
    public void launchPurchaseFlow(ProductDetails productDetails){
        // Uses the token of the plan's first subscription offer.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
// Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        // Only the immediate launch code is logged. The purchase outcome comes later in
        // onPurchasesUpdated, which also hides the wait screen.
        int responseCode = billingResult.getResponseCode();
        Log.i(TAG, "launchPurchaseFlow result " + responseCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy all billing related resources");
        if (billingClient != null) {
            // Releases the service connection opened in initializeBilling; the null check covers a
            // client that was never built.
            billingClient.endConnection();
        }
    }

    void setWaitScreen(boolean set) {
        // The two screens are shown exclusively: true hides the main screen behind the wait
        // screen, and false reverses it. The purchase buttons set it, and every branch of
        // onPurchasesUpdated and the purchase-query callback clears it.
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }
    /**
     * Logs the message as an error, then shows it prefixed with "Error: " in the same kind of
     * dialog that alert uses.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }
    void alert(String message) {
        // A dialog with one neutral OK button and no click handler, so tapping the button only
        // dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    private void initializeDB() {
        // Opens the database once per activity. The customer list, and the autocomplete adapter
        // built from it, are loaded only here, in onCreate.
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
        customerList = estimationDBAdapter.getAllCustomer();
        customerNameAutocompleteListAdapter = new CustomerNameAutocompleteListAdapter(EstimationActivity.this, R.layout.customer_auto_complete, customerList);
    }

    public void initializeViewControls() {
        // Runs on each onResume: a new adapter wraps the freshly loaded estimations, and the
        // listeners are attached again.
        estimationListView = findViewById(R.id.estimation_list);
        estimationListAdapter = new EstimationListAdapter(this, R.layout.estimation_list_item, estimations);
        estimationListView.setAdapter(estimationListAdapter);
        estimationListView.setOnItemClickListener(this);
        // A long press starts or extends multi-select through onListItemSelect. Returning true
        // consumes the press so no ordinary click follows it.
        estimationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemSelect(i);
                return true;
            }
        });
        addEstimationFab = findViewById(R.id.add_estimation_fab);
        addEstimationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is allowed while the stored count is 0 or 1, or whenever a subscription
                // is active. For example, with a stored count of 1 the user may add; the save then
                // stores the new list size, 2 if the list held one before, and the next tap shows
                // the subscription prompt instead.
                if(isAllowedForFreeEstimation() || mSubscribedToInfiniteEstimations) {
                    Estimation estimation = new Estimation();
                    // Read fresh on each tap, so two adds in a row get consecutive numbers.
                    maxEstimationNo = estimationDBAdapter.getMaxEstimationNo();
                    maxEstimationNo = maxEstimationNo + 1;
                    estimation.setEstimationNo("EST" + String.format("%04d", maxEstimationNo));
                    // A new one starts on today's date, not on the one last picked.
                    myCalendar = Calendar.getInstance();
                    estimation.setDateCreated(getCurrentDate());
                    openAddNewDialog(estimation, EstimationAction.ACTION_ADD_NEW);
                } else {
                    //Show subscription prompt
                    showSubscriptionPrompt();
                }
            }
        });
    }

    /**
     * Without a ready billing client the dialog is not shown at all, which also makes the
     * promo-code entry inside it unreachable.
     */
    private void showSubscriptionPrompt() {
        if (!billingClient.isReady()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }
        // Title choice: without a subscription, the period prompt; subscribed with auto-renew, the
        // update prompt; subscribed without auto-renew, the re-signup prompt.
        int promptResourceId = !mSubscribedToInfiniteEstimations ? R.string.subscription_period_prompt :
                mAutoRenewEnabled ? R.string.subscription_update_prompt : R.string.subscription_resignup_prompt;
        LayoutInflater inflater=getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(promptResourceId)
                .setView(inflater.inflate(R.layout.subscription_dialog,null))
                .setNegativeButton(R.string.cancel,null)
                .create();
        final AlertDialog alertDialog = builder.create();
        // The buttons belong to the inflated view and are reachable through the dialog only once
        // it is shown, so they are looked up and wired in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Dialog myDailog=   (Dialog) dialog;

                Button monthly_sibscription_btn = myDailog.findViewById(R.id.monthly_sibscription_btn);
                Button yearly_subscription_btn = myDailog.findViewById(R.id.yearly_subscription_btn);

                EditText promo_code = myDailog.findViewById(R.id.promo_code);
                Button apply_promotion = myDailog.findViewById(R.id.apply_promotion);
                TextView txt_payment_difficulty = myDailog.findViewById(R.id.txt_payment_difficulty);
                TextView get_promo_code = myDailog.findViewById(R.id.get_promo_code);

                SpannableString spanString = new SpannableString("Contact us for payment difficulty");
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                txt_payment_difficulty.setText(spanString);

                SpannableString spannableString = new SpannableString("Get Promo Code");
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                get_promo_code.setText(spannableString);

                // Appends the first pricing phase of the first offer to the button label. A plan
                // whose details never arrived keeps its plain label.
                if(mMonthlyInAppSubscriptionDetails != null){
                    monthly_sibscription_btn.setText(monthly_sibscription_btn.getText() + " (  " +
                            mMonthlyInAppSubscriptionDetails.getSubscriptionOfferDetails()
                                    .get(0).getPricingPhases()
                                    .getPricingPhaseList()
                                    .get(0)
                                    .getFormattedPrice() +" )");
                }

                if(mYearlyInAppSubscriptionDetails != null){
                    yearly_subscription_btn.setText(yearly_subscription_btn.getText() + " ( " +
                            mYearlyInAppSubscriptionDetails.getSubscriptionOfferDetails()
                                    .get(0).getPricingPhases()
                                    .getPricingPhaseList()
                                    .get(0)
                                    .getFormattedPrice() +" )");
                }

                /*
                 * If the user already has an auto-renewing subscription, hide the button of the plan
                 * that is already owned.
                 */
                if(mSubscribedToInfiniteEstimations && mAutoRenewEnabled) {
                    /*
                     * We subscribed to an infinite subscription, now make the yearly/montly button disappeared
                     * depending if we are subscribed to the monthly/yearly one.
                     */
                    if(mInfiniteEstimationSku.equals(SKU_INFINITE_ESTIMATION_MONTHLY)) {
                        // INVISIBLE keeps the button's space in the layout. Any owned plan id
                        // other than monthly hides the yearly button instead.
                        monthly_sibscription_btn.setVisibility(View.INVISIBLE);
                    } else {
                        yearly_subscription_btn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Log.d(TAG, "User has not subscribed so both option available");
                }
                monthly_sibscription_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the prompt and shows the wait screen before launching;
                        // onPurchasesUpdated hides the wait screen again on every result.
                        alertDialog.dismiss();
                        setWaitScreen(true);
                        Log.d(TAG, "Launching purchase flow for estimation subscription.");
                        launchPurchaseFlow(mMonthlyInAppSubscriptionDetails);
                    }
                });

                yearly_subscription_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        setWaitScreen(true);
                        Log.d(TAG, "Launching purchase flow for estimation subscription.");
                        launchPurchaseFlow(mYearlyInAppSubscriptionDetails);

                    }
                });

                apply_promotion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the code exactly as typed; the server's reply decides whether it
                        // is accepted.
                        applyPromoCode(promo_code.getText().toString());
                    }
                });
                txt_payment_difficulty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a plain-text support email. It is aimed at the mail app named by
                        // package only when that app is installed; otherwise any app that handles
                        // ACTION_SEND may receive it.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/plain");
                        if(CommonUtils.isAppAvailable(EstimationActivity.this, "com.google.android.gm")) {
                            email.setPackage("com.google.android.gm");
                        }
                        email.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
                        email.putExtra(Intent.EXTRA_SUBJECT, "SaralInvoice App: Payment difficulty");
                        email.putExtra(Intent.EXTRA_TEXT   , "Dear Sir,\n\n" +
                                " We are facing payment difficulty in saralinvoice app while subscribing a subscription. Please help.");
                        startActivity(email);
                    }
                });
                get_promo_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same email route as the payment-difficulty link, with a promo-code
                        // request as the subject and body.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/plain");
                        if(CommonUtils.isAppAvailable(EstimationActivity.this, "com.google.android.gm")) {
                            email.setPackage("com.google.android.gm");
                        }
                        email.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
                        email.putExtra(Intent.EXTRA_SUBJECT, "SaralInvoice App: Promo Code Request");
                        email.putExtra(Intent.EXTRA_TEXT   , "Dear Sir,\n\n" +
                                " We need promo code for saralinvoice app so please assist us. How we can get promo code.");
                        startActivity(email);
                    }
                });
            }
        });
        alertDialog.show();
    }

    private void applyPromoCode(String demo_code) {
        // Queued asynchronously through the shared Retrofit instance. On Android, Retrofit
        // delivers both callbacks on the main thread, which lets them show toasts directly.
        FileUploadDownloadService apiService =
                RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);
        Call<PromoCodeResponse> call = apiService.applyPromoCode(demo_code);
        call.enqueue(new Callback<PromoCodeResponse>() {
            @Override
            public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
                if(response.isSuccessful()) {
                    // Stores the returned expiry date under the key that
                    // checkForPayuMoneySubscription reads, then reruns that check so the flag
                    // changes without a restart. The prompt itself stays open.
                    String expiry_date = response.body().getExpiry_date();
                    prefs.putString(Preferences.PrefKey.SARAL_INVOICE_SUBSCRIPTION_DATE, expiry_date);
                    Toast.makeText(EstimationActivity.this, "Promo code applied successfully. Enjoy unlimited estimations.", Toast.LENGTH_LONG).show();

                    checkForPayuMoneySubscription();
                } else {
                    // A non-successful reply is parsed into an APIError, and its errors text is
                    // logged and shown in a toast.
                    APIError apiError = ErrorUtils.parseError(response);
                    Log.d(TAG, apiError.errors());
                    Log.d(TAG, "Error while applying promo code. Reason:" + apiError.errors());
                    Toast.makeText(EstimationActivity.this, "Error while applying promo code. Reason:" + apiError.errors(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
                // Called for network or conversion failures; the throwable's message is shown to
                // the user.
                Toast.makeText(EstimationActivity.this, "Promo code doe not work. Reason:" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Menu Inflater
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.estimation_actionbar_menu,menu);

        // Wires the action-bar SearchView to this activity's query and close handlers. If the
        // action view is missing, search does nothing.
        MenuItem searchItem=menu.findItem(R.id.action_search);
        SearchView searchView=(SearchView) MenuItemCompat.getActionView(searchItem);

        if(searchView != null){
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }

        return  true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit handling after the filter has
        // been applied.
        estimationListAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke. Clearing the field filters with an empty string, which the
        // adapter's filter receives like any other query.
        if(!newText.isEmpty()){
            estimationListAdapter.getFilter().filter(newText);
        }else{
            estimationListAdapter.getFilter().filter("");
        }
        return false;
    }


    @Override
    public boolean onClose() {
        // Returning false lets the SearchView clear and collapse as usual.
        return false;
    }

    /**
     * Ceiling for the stored estimation count: once the count reaches 4, saveNewEstimation stops
     * rewriting it.
     */
    final static int ESTIMATION_MAX = 4;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The search item works through its action view, so the tap is only consumed here;
            // every other item returns false.
            case R.id.action_search:
                return true;

        }

        return false;
    }

    private void updateUi() {
    }



    /**
     * Formats myCalendar, not the clock, as dd-MM-yyyy. The result is whatever a picked date or
     * the last reset left in the calendar.
     */
    private String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(myCalendar.getTime());
    }

    private boolean isAllowedForFreeEstimation() {
        // Counts of 0 and 1 pass; 2 and above fail.
        return ((getEstimationCountFromPrefs() <= 1) ? true : false);
    }

    /**
     * Opens the add or edit dialog pre-filled from the given estimation. For ACTION_EDIT,
     * updateEstimation later mutates and saves this same object.
     */
    public void openAddNewDialog(final @NonNull Estimation estimation, EstimationAction estimationAction) {

        int title = R.string.add_new_estimation;
        if (estimationAction.equals(EstimationAction.ACTION_EDIT)) {
            title = R.string.update_estimation;
        }

        LayoutInflater inflater=getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button gets a null listener here and is rewired in onShow. A click then
        // runs validation, and the dialog closes only when the save or update returns true. With a
        // normal listener, the dialog would close even on invalid input.
        final AlertDialog alertDialog = builder
                .setView(inflater.inflate(R.layout.add_estimation_dialog,null))
                .setTitle(title)
                .setPositiveButton(R.string.save,null)
                .setNegativeButton(R.string.cancel, null).create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Dialog myDailog=   (Dialog) dialog;

                // Stored in fields rather than locals because saveNewEstimation, updateEstimation
                // and the date listener read them from outside this callback.
                customerName = myDailog.findViewById(R.id.customer_name);
                customerMobile = myDailog.findViewById(R.id.customer_mobile);
                customerEmail = myDailog.findViewById(R.id.customer_email);
                customerAddress = myDailog.findViewById(R.id.customer_address);
                customerTaxNo = myDailog.findViewById(R.id.customer_tax_no);
                estimationType = myDailog.findViewById(R.id.estimation_type);
                customerCompany = myDailog.findViewById(R.id.customer_company);
                // The estimation number field is found under the layout id shipping_amount.
                estimationNo = myDailog.findViewById(R.id.shipping_amount);
                estimationDate = myDailog.findViewById(R.id.estimation_date);
                createNew = myDailog.findViewById(R.id.txt_create_new);
                Button show_less_btn, show_more_btn;
                show_more_btn = myDailog.findViewById(R.id.show_more_btn);
                show_less_btn = myDailog.findViewById(R.id.show_less_btn);
                LinearLayout more_invoice_field = myDailog.findViewById(R.id.more_invoice_field);

                // Editing hides the create-new-customer link; INVISIBLE keeps its space in the
                // layout.
                if(estimationAction.equals(EstimationAction.ACTION_EDIT)) {
                    createNew.setVisibility(View.INVISIBLE);
                }

                customerName.requestFocus();


                // Show more reveals the extra fields and hides itself, and show less reverses both
                // changes, so only one of the two states is on screen at a time.
                show_more_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        more_invoice_field.setVisibility(View.VISIBLE);
                        show_more_btn.setVisibility(View.GONE);
                    }
                });

                show_less_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        more_invoice_field.setVisibility(View.GONE);
                        show_more_btn.setVisibility(View.VISIBLE);
                    }
                });


                createNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaves for the customer master with PICK_CUSTOMER_ACTION, dismisses the
                        // dialog and finishes this activity, discarding anything typed so far.
                        Intent intent = new Intent(EstimationActivity.this, CustomerMasterActivity.class);
                        intent.setAction(PICK_CUSTOMER_ACTION);
                        startActivity(intent);
                        alertDialog.dismiss();
                        finish();
                    }
                });

                estimationDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens on the date held in myCalendar; the chosen date comes back through
                        // the date listener below.
                        new DatePickerDialog(EstimationActivity.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });


                customerName.setAdapter(customerNameAutocompleteListAdapter);
                // Copies the picked customer's details into the other fields and remembers the id
                // for the save. The picked row is looked up by its position in customerList.
                customerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Customer customer = customerList.get(position);
                        customerMobile.setText(customer.getMobileNo());
                        customerEmail.setText(customer.getEmail());
                        customerAddress.setText(customer.getAddress());
                        customerTaxNo.setText(customer.getCustomerTaxNo());
                        customerCompany.setText(customer.getCustomerCompany());
                        selectedCustomerId = customer.getCustomerId();
                    }
                });

                // Pre-filling after the adapter is set means setText triggers filtering.
                // dismissDropDown below closes the dropdown that this text could open.
                customerName.setText(estimation.getCustomerFullName());
                customerMobile.setText(estimation.getCustomerMobile());
                customerEmail.setText(estimation.getCustomerEmail());
                customerAddress.setText(estimation.getCustomerAddress());
                customerTaxNo.setText(estimation.getCustomerTaxNo());
                estimationType.setText(estimation.getEstimationType());
                customerCompany.setText(estimation.getCustomerCompany());
                estimationNo.setText(estimation.getEstimationNo());
                estimationDate.setText(estimation.getDateCreated());

                customerName.dismissDropDown();
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Chooses the save path by action. Each path returns false on a validation error,
                // which leaves the dialog open with the field error showing.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(estimationAction.equals(EstimationAction.ACTION_ADD_NEW)) {
                            if(saveNewEstimation()){
                                alertDialog.dismiss();
                            }
                        } else {
                            if (updateEstimation(estimation)) {
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        alertDialog.show();

    }

    /* for estimation date*/
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Writes the pick into the shared calendar first, so getCurrentDate returns it and the
            // picker reopens on it.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            // Updates the date field of whichever dialog most recently assigned estimationDate.
            estimationDate.setText(getCurrentDate());

        }

    };


    private boolean saveNewEstimation() {
        // Reads every dialog field into a new model, together with selectedCustomerId.
        estimationModel =  new Estimation(customerName.getText().toString(),
                customerAddress.getText().toString(),
                customerMobile.getText().toString(),
                customerEmail.getText().toString(),
                estimationNo.getText().toString(),
                estimationDate.getText().toString(), 0.00, selectedCustomerId,
                customerTaxNo.getText().toString(), estimationType.getText().toString(),
                customerCompany.getText().toString());
        // Tax settings come from the default shared preferences. An empty tax_rate string gives
        // 0.00, and any other string is parsed, so "18" gives 18.0. tax_calculation defaults to
        // "None" and tax_label to an empty string.
        double taxRate = !defaultSharedPrefs.getString("tax_rate", "0").isEmpty() ? Double.parseDouble(defaultSharedPrefs.getString("tax_rate", "0")): 0.00;
        estimationModel.setTaxDetail(defaultSharedPrefs.getString("tax_calculation", "None"), defaultSharedPrefs.getString("tax_label", ""), taxRate);
        // Validation runs after the model is built. A failure sets the field's error and returns
        // early, skipping the counter update and keeping selectedCustomerId.
        if(TextUtils.isEmpty(estimationModel.getCustomerName())) {
            customerName.setError("Customer Name can not be empty.");
            return  false;
        } else if(TextUtils.isEmpty(estimationModel.getEstimationNo())) {
            estimationNo.setError("Estimation No can not be empty.");
            return false;
        } else {
            Toast.makeText(EstimationActivity.this, "Estimation created.", Toast.LENGTH_SHORT).show();
            Toast.makeText(EstimationActivity.this, "Tap on " + estimationModel.getCustomerName() + " to add items.", Toast.LENGTH_SHORT).show();
            String systemCountryCurrencySymbol = "";
            try{
                // The default symbol comes from the device locale. Currency.getInstance throws for
                // a locale without a supported country, which leaves the symbol empty; a stored
                // currency_symbol overrides it either way.
                Currency currency = Currency.getInstance(Locale.getDefault());
                systemCountryCurrencySymbol= currency.getSymbol();
            }catch (Exception e){
                e.printStackTrace();
            }

            String currencySymbol = defaultSharedPrefs.getString("currency_symbol", systemCountryCurrencySymbol);
            estimationModel.setCurrencySymbol(currencySymbol);
            long id = estimationDBAdapter.insertIntoTblEstimation(estimationModel);
            // Only a row id other than -1 counts as inserted; in that case the model takes the id
            // and joins the list. On -1, the dialog still closes, and the success toasts have
            // already been shown.
            if (id != -1) {
                estimationModel.setEstimationId((int) id);
                estimationListAdapter.add(estimationModel);
            }
        }
        // Cleared so that the next estimation does not inherit this customer.
        selectedCustomerId = 0;
        // Stores the adapter's current size as the free-usage count until the stored value reaches
        // ESTIMATION_MAX. This is the only write of the count in this class, so deletions never
        // lower it. For example, stored 1 and a list that grows to 2 leaves 2 stored.
        if(getEstimationCountFromPrefs() < ESTIMATION_MAX) {
            prefs.putInt(Preferences.PrefKey.ESTIMATION_COUNT, estimationListAdapter.getCount());
        }
        return true;
    }

    /**
     * Reads the stored free-usage count; both the add button and saveNewEstimation go through
     * here.
     */
    private int getEstimationCountFromPrefs() {
        return prefs.getInt(Preferences.PrefKey.ESTIMATION_COUNT);
    }


    /**
     * Copies the dialog fields into the given model before validating. On success it updates the
     * adapter's entry first and then the database row.
     */
    private boolean updateEstimation(Estimation model) {
        model.setCustomerName(customerName.getText().toString());
        model.setCustomerAddress(customerAddress.getText().toString());
        model.setCustomerMobile(customerMobile.getText().toString());
        model.setCustomerEmail(customerEmail.getText().toString());
        model.setEstimationNo(estimationNo.getText().toString());
        model.setDateCreated(estimationDate.getText().toString());
        model.setCustomerTaxNo(customerTaxNo.getText().toString());
        model.setEstimationType(estimationType.getText().toString());
        model.setCustomerCompany(customerCompany.getText().toString());

        // Checks the full-name getter, whereas a new estimation is checked with getCustomerName.
        if(TextUtils.isEmpty(model.getCustomerFullName())) {
            customerName.setError("Customer Name can not be empty.");
            return  false;
        } else if(TextUtils.isEmpty(model.getEstimationNo())) {
            estimationNo.setError("Estimation No can not be empty.");
            return false;
        } else {
            Toast.makeText(EstimationActivity.this, "Estimation Updated.", Toast.LENGTH_SHORT).show();
            Toast.makeText(EstimationActivity.this, "Tap on " + model.getCustomerName() + " to add items.", Toast.LENGTH_SHORT).show();
            estimationListAdapter.update(model);
            estimationDBAdapter.updateEstimation(model);
        }
        return  true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Outside multi-select, a tap records the estimation's id, customer name, number and the
        // subscription flag in preferences, then opens EstimationItemsActivity with no extras.
        // Inside multi-select, the tap toggles the row's selection instead.
        if(mActionMode == null) {
            // Indexes the estimations list loaded in onResume by the tapped position.
            prefs.putInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID, estimations.get(position).getEstimationId());
            prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME, estimations.get(position).getCustomerName());
            prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_FOR, estimations.get(position).getEstimationNo());
            prefs.putBoolean(Preferences.PrefKey.SUBSCRIBED_TO_INFINITE_ESTIMATION, mSubscribedToInfiniteEstimations);
            Intent intent = new Intent(EstimationActivity.this, EstimationItemsActivity.class);
            startActivity(intent);
        } else {
            onListItemSelect(position);
        }
    }


    private void onListItemSelect(int position) {
        // Toggles the row and keeps the action mode in step: it starts when the first row is
        // selected and finishes when the last is cleared. The title shows the count, for example
        // "3 selected".
        estimationListAdapter.toggleSelection(position);
        boolean hasCheckedItems = estimationListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there are no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(estimationListAdapter.getSelectedCount()) + " selected");
    }


    /**
     * Action mode for selecting and deleting estimations.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        /**
         * Inflates the delete menu; returning true lets the action mode start.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means nothing in the menu needs changing when the mode is
            // invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete item is handled. It asks for confirmation first, and the action mode
            // stays open if the user declines.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // retrieve selected items and delete them out
                    new android.app.AlertDialog.Builder(EstimationActivity.this).setTitle("Confirm").setMessage("Do you really want to delete?")
                            .setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Selected keys are list positions. Walking from the highest
                                    // index down removes later rows first, so the positions still
                                    // to be read do not shift.
                                    SparseBooleanArray selected = estimationListAdapter.getSelectedIds();
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {
                                            Estimation selecteditem = estimationListAdapter.getItem(selected.keyAt(i));
                                            // remove selected item from the adapter
                                            estimationListAdapter.remove(selecteditem);
                                            // Deletes the estimation row and then the item rows
                                            // stored under the same estimation id.
                                            estimationDBAdapter.deleteEstimation(selecteditem.getEstimationId());
                                            estimationDBAdapter.deleteEstimationItemsByEstimationId(selecteditem.getEstimationId());
                                        }
                                    }
                                    // close action mode
                                    mode.finish();
                                }
                            }).setNegativeButton(android.R.string.no, null).show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on finish, cancel or back. It clears the adapter's selection and nulls
            // mActionMode so that taps open estimations again.
            estimationListAdapter.removeSelection();
            mActionMode = null;
        }
    }

}
