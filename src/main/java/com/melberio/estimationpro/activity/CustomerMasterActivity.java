/*
 * Shows the stored customers in a filterable list and lets the user add, edit, delete or pick
 * them, reading and writing through DBAdapter. onCreate opens the database, loads every customer
 * into the list that backs CustomerMasterListAdapter, and records the Intent action. That action
 * decides what a tap or a new save does. With either pick action, the chosen customer's id goes to
 * InvoiceActivity or EstimationActivity and this screen finishes; otherwise a tap opens the edit
 * dialog. Long presses enter a contextual action mode for multi-select deletion, and the add
 * dialog can prefill name and mobile from a picked contact.
 */
package com.melberio.estimationpro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melberio.estimationpro.R;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.utils.CustomerMasterListAdapter;

import java.util.ArrayList;

public class CustomerMasterActivity extends MainActivity implements AdapterView.OnItemClickListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, androidx.appcompat.widget.SearchView.OnCloseListener {
    /**
     * Request code for the contact picker; onActivityResult only handles results that carry it.
     */
    private final static int PICK_CONTACT_CODE = 1000;
    private DBAdapter estimationDBAdapter;
    private ArrayList<Customer> customer;
    private CustomerMasterListAdapter customerListAdapter;
    private ListView customerMasterListView;
    private Customer customerModel = null;
    /**
     * These references are replaced each time a dialog is shown, so the save, update and
     * contact-result code read the fields of the most recently shown dialog.
     */
    private EditText customerName = null, customerTaxNo = null, customerMobileNo = null,
            customerEmail = null, customerAddress = null, customerCompany = null;
    private ActionMode mActionMode;
    private TextView addNewCustomerFromContacts;
    private FloatingActionButton addCustomerFab;
    /**
     * Starts as an empty string, not null, so the equals checks in onItemClick and saveNewCustomer
     * work when the activity was launched without an action.
     */
    private String intentAction = "";

    public enum CustomerAction {
        ACTION_ADD_NEW,
        ACTION_EDIT
    }

    /**
     * Returning false lets the SearchView carry out its default submit handling after the adapter
     * has been asked to filter.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // perform query
        customerListAdapter.getFilter().filter(query);
        return false;
    }

    /**
     * Both branches hand the text to the adapter's filter, so clearing the search box refilters
     * with an empty query instead of keeping the last result.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // filter the customer list
        if (!newText.isEmpty()) {
            customerListAdapter.getFilter().filter(newText);
        } else {
            customerListAdapter.getFilter().filter("");
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into contentFrame, the container inherited from MainActivity, so
        // this screen sits inside the parent activity's frame.
        getLayoutInflater().inflate(R.layout.activity_customer_master, contentFrame);
        this.customer = new ArrayList<Customer>();
        // Order matters: the database must be open before getAllCustomer runs, and the list must
        // be loaded before initializeViewControls hands it to the adapter.
        initializeDB();
        this.customer = new ArrayList<Customer>();
        this.customer = estimationDBAdapter.getAllCustomer();
        initializeViewControls();
        // Parse information passed via Intent.
        Intent intent = this.getIntent();
        if (intent != null) {
            // A missing action becomes an empty string, which selects the plain edit behaviour on
            // tap.
            intentAction = intent.getAction() != null ? intent.getAction() : "";
        }
    }

    private void initializeViewControls() {
        customerMasterListView = (ListView) findViewById(R.id.customer_list);
        customerListAdapter = new CustomerMasterListAdapter(this,
                R.layout.customer_master_list_item, customer);
        customerMasterListView.setAdapter(customerListAdapter);
        customerMasterListView.setOnItemClickListener(this);
        // Returning true consumes the long press, so it starts or extends a selection without also
        // firing the item click.
        customerMasterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                onListItemSelect(position);
                return true;
            }
        });

        addCustomerFab = (FloatingActionButton) findViewById(R.id.add_customer_fab);
        addCustomerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddNewDialog(new Customer(), CustomerAction.ACTION_ADD_NEW);
            }
        });
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection: the first selected row
     * starts it, and removing the last selected row finishes it. While the mode is active its
     * title shows the count; for example, three selected rows give "3 selected".
     */
    private void onListItemSelect(int position) {
        customerListAdapter.toggleSelection(position); // toggle the state
        boolean hasCheckedItems = customerListAdapter.getSelectedCount() > 0; // check if any items are selected
        if (hasCheckedItems && mActionMode == null) // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(customerListAdapter.getSelectedCount())
                    + " selected");
    }

    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
    }

    /**
     * While an action mode is open, taps only change the selection. Otherwise the intent action
     * decides: the invoice pick action sends the tapped customer's id to InvoiceActivity and the
     * plain pick action sends it to EstimationActivity, both with action customer_created_action
     * and extra created_customer_id. This activity then finishes so Back skips the picker. Any
     * other action opens the edit dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mActionMode == null) {
            if (intentAction.equals("pick_customer_for_invoice_action")) {
                Intent invoiceActivity = new Intent(this, InvoiceActivity.class);
                invoiceActivity.setAction("customer_created_action");
                invoiceActivity.putExtra("created_customer_id", customerListAdapter.getItem(position).getCustomerId());
                startActivity(invoiceActivity);
                finish();
            } else if (intentAction.equals("pick_customer_action")) {
                Intent estimationActivity = new Intent(this, EstimationActivity.class);
                estimationActivity.setAction("customer_created_action");
                estimationActivity.putExtra("created_customer_id", customerListAdapter.getItem(position).getCustomerId());
                startActivity(estimationActivity);
                finish();
            } else {
                openAddNewDialog(customerListAdapter.getItem(position), CustomerAction.ACTION_EDIT);
            }
        } else {
            // add or remove selection for current list item
            onListItemSelect(position);
        }
    }

    /**
     * In edit mode the Customer passed in is the adapter's own item, so updateCustomer changes it
     * in place. Save is given a null listener here and replaced once the dialog shows.
     */
    public void openAddNewDialog(final Customer customer, final CustomerAction action) {
        int actionBarText = action.equals(CustomerAction.ACTION_EDIT) ? R.string.update_customer : R.string.add_new_customer;
        LayoutInflater li = getLayoutInflater();
        final AlertDialog addNewCustomerDialog = new AlertDialog.Builder(this)
                .setView(li.inflate(R.layout.add_customer_dialog, null))
                .setTitle(actionBarText)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null).create();

        // The dialog's fields and buttons are looked up only after show, when its inflated view is
        // in place. They are kept in activity fields so onActivityResult can fill them after the
        // contact picker returns.
        addNewCustomerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog d = (Dialog) dialogInterface;
                customerName = (EditText) d.findViewById(R.id.customer_name1);
                customerName.setText(customer.getCustomerName());
                customerTaxNo = (EditText) d.findViewById(R.id.customer_tax_no);
                customerTaxNo.setText(customer.getCustomerTaxNo());
                customerMobileNo = (EditText) d.findViewById(R.id.customer_mobile1);
                customerMobileNo.setText(customer.getMobileNo());
                customerEmail = (EditText) d.findViewById(R.id.customer_email1);
                customerEmail.setText(customer.getEmail());
                customerAddress = (EditText) d.findViewById(R.id.customer_address1);
                customerAddress.setText(customer.getAddress());
                customerCompany = (EditText) d.findViewById(R.id.customer_company);
                customerCompany.setText(customer.getCustomerCompany());
                addNewCustomerFromContacts = (TextView) d.findViewById(R.id.txt_add_customer_from_contacts);
                addNewCustomerFromContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking from the phone-number table returns a URI for one phone row,
                        // which onActivityResult queries for the number and display name.
                        Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intentPickContact, PICK_CONTACT_CODE);
                    }
                });

                // The contact link is hidden when editing; only the add dialog offers it.
                if (action.equals(CustomerAction.ACTION_EDIT)) {
                    addNewCustomerFromContacts.setVisibility(View.GONE);
                }

                // the positive button is overridden so the dialog stays open when validation fails
                Button okButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean wantToCloseDialog = false;
                        if (action.equals(CustomerAction.ACTION_ADD_NEW)) {
                            wantToCloseDialog = saveNewCustomer();
                        } else {
                            wantToCloseDialog = updateCustomer(customer);
                        }
                        // A false result from save or update, such as an empty name or a failed
                        // insert, leaves the dialog open with its input intact.
                        if (wantToCloseDialog)
                            addNewCustomerDialog.dismiss();
                    }
                });
            }
        });
        addNewCustomerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. A failure while reading the row,
        // such as an empty cursor or a missing column, is logged before either field is set, and
        // the finally block closes the cursor on every path.
        if (resultCode == RESULT_OK && requestCode == PICK_CONTACT_CODE) {
            Cursor cursor = null;
            try {
                Uri contactInfo = data.getData();
                cursor = getContentResolver().query(contactInfo, null, null, null, null);
                cursor.moveToFirst();
                int phoneNoColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String customerMobile = cursor.getString(phoneNoColumn);
                String customerName = cursor.getString(nameColumn);
                // The this. prefix is needed because the local customerName string shadows the
                // EditText field of the same name.
                this.customerName.setText(customerName);
                this.customerMobileNo.setText(customerMobile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.estimation_actionbar_menu, menu);
        // The action view may be absent, hence the null check; when it is present, this activity
        // receives its query and close events.
        final androidx.appcompat.widget.SearchView searchViewMenuItem = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        if (searchViewMenuItem != null) {
            searchViewMenuItem.setOnQueryTextListener(this);
            searchViewMenuItem.setOnCloseListener(this);
        }
        return true;
    }

    /**
     * Builds the Customer from the dialog fields and rejects an empty name with a field error. The
     * row id from insertIntoTblCustomer, narrowed to int, becomes the customer's id before it
     * joins the list; -1 is treated as a failed insert. In either pick mode the new id is sent on
     * exactly as in onItemClick, and this activity finishes.
     */
    private boolean saveNewCustomer() {
        customerModel = new Customer(customerName.getText().toString(),
                customerMobileNo.getText().toString(), customerEmail.getText().toString(),
                customerAddress.getText().toString(), customerTaxNo.getText().toString(),
                customerCompany.getText().toString());
        if (TextUtils.isEmpty(customerModel.getCustomerName())) {
            customerName.setError("Customer Name can not be empty.");
            return false;
        }
        long id = estimationDBAdapter.insertIntoTblCustomer(customerModel);
        if (id != -1) {
            customerModel.setCustomerId((int) id);
            customerListAdapter.add(customerModel);
            if (intentAction.equals("pick_customer_for_invoice_action")) {
                Intent invoiceActivity = new Intent(this, InvoiceActivity.class);
                invoiceActivity.setAction("customer_created_action");
                invoiceActivity.putExtra("created_customer_id", customerModel.getCustomerId());
                startActivity(invoiceActivity);
                finish();
            } else if (intentAction.equals("pick_customer_action")) {
                Intent estimationActivity = new Intent(this, EstimationActivity.class);
                estimationActivity.setAction("customer_created_action");
                estimationActivity.putExtra("created_customer_id", customerModel.getCustomerId());
                startActivity(estimationActivity);
                finish();
            }
        } else {
            // A failed insert keeps the dialog open with what was typed.
            Toast.makeText(this, "Customer could not be saved.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only after a successful insert, including the pick cases that have already
        // called finish.
        Toast.makeText(this, "Customer created.", Toast.LENGTH_SHORT).show();
        return true;
    }

    private boolean updateCustomer(Customer customer) {
        // The name is checked before the list's own item is changed, so a cancelled edit leaves it
        // as it was.
        if (TextUtils.isEmpty(customerName.getText())) {
            customerName.setError("Customer Name can not be empty.");
            return false;
        }
        // The adapter's item is edited in place before the adapter and then the database are told
        // of the change; once the name passes, the method returns true and the dialog closes.
        customer.setCustomerName(customerName.getText().toString());
        customer.setMobileNo(customerMobileNo.getText().toString());
        customer.setEmail(customerEmail.getText().toString());
        customer.setAddress(customerAddress.getText().toString());
        customer.setCustomerTaxNo(customerTaxNo.getText().toString());
        customer.setCustomerCompany(customerCompany.getText().toString());
        customerListAdapter.update(customer);
        estimationDBAdapter.updateCustomer(customer);
        Toast.makeText(this, "Customer Details Updated.", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Drives the contextual action bar used for multi-select deletion; its menu comes from
     * estimation_cab_menu.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu); // inflate
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu needed no change when the mode is refreshed.
            return false;
        }

        /**
         * Delete asks for confirmation before anything is removed; any other item is left
         * unhandled.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    new AlertDialog.Builder(CustomerMasterActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you really want to delete ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SparseBooleanArray selected = customerListAdapter
                                            .getSelectedIds(); // get selected ids
                                    // Walks the selection from the highest position down, so
                                    // removing an item never shifts positions still to be visited.
                                    // With rows 1 and 3 selected, row 3 goes first and row 1 still
                                    // names the same customer. Each customer leaves the adapter
                                    // and then the database by id.
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) { // if current id is selected
                                            Customer selectedItem = customerListAdapter
                                                    .getItem(selected.keyAt(i));
                                            customerListAdapter.remove(selectedItem);
                                            estimationDBAdapter.deleteCustomer(selectedItem.getCustomerId());
                                        }
                                    }
                                    // Finishing the mode clears what is left of the selection
                                    // through onDestroyActionMode.
                                    mode.finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Clearing mActionMode lets the next long press start a fresh action mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // remove selection
            customerListAdapter.removeSelection();
            mActionMode = null;
        }
    }

    /**
     * False lets the SearchView do its default close handling.
     */
    @Override
    public boolean onClose() {
        return false;
    }
}
