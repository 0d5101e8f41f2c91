/*
 * Manages the product catalogue: it loads the stored products into a list backed by a filterable
 * adapter, uses one dialog for both adding and editing, and deletes several products at once
 * through a contextual action mode. The dialog's views are looked up each time it is shown and
 * kept in fields, and saveNewProduct and updateProduct read those fields, so they work only while
 * that dialog is open. Adds, edits and deletes each change both the adapter and the database.
 * Long-pressing a row starts selection mode; while it is active, a tap toggles a row instead of
 * opening the editor.
 */
package com.melberio.estimationpro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melberio.estimationpro.R;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Product;
import com.melberio.estimationpro.utils.ProductMasterListAdapter;

import java.util.ArrayList;

import static com.melberio.estimationpro.utils.CommonUtils.notANumber;

public class ProductMasterActivity extends MainActivity
        implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener{

    private ListView productMasterListView;
    private ProductMasterListAdapter productListAdapter;
    private DBAdapter estimationDBAdapter;
    private ArrayList<Product> products;
    public int selectedItem=-1;
    private Product productModel = null;
    private FloatingActionButton addProductFab;
    /**
     * These dialog field references stay null until the first dialog is shown and are replaced
     * each time a dialog opens.
     */
    private EditText productName = null;
    private EditText productCode = null;
    private EditText productDescription = null;
    private EditText productPrice = null;
    private SwitchCompat productTaxable = null;
    private EditText quantityUnit = null;
    private EditText taxRateValue=null;
    private EditText productBrand = null;
    private EditText maxDiscountAllowed = null;
    /**
     * Non-null only while the selection action mode is running; onItemClick uses it to choose
     * between editing and toggling selection.
     */
    private ActionMode mActionMode;

    /**
     * Picks the dialog title and whether Save inserts a new row or updates the given product.
     */
    public enum ProductAction{
        ACTION_ADD_NEW, ACTION_EDIT
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the contentFrame inherited from MainActivity instead of replacing
        // the whole content view.
        getLayoutInflater().inflate(R.layout.activity_product_master, contentFrame);
        products = new ArrayList<Product>();

        // The database must be open before getAllProduct reads from it.
        initializeDB();

        products = new ArrayList<>();
        products = estimationDBAdapter.getAllProduct();
        // Runs after the products are loaded because the adapter is built over that list.
        initializeViewControls();
    }

    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
    }

    public void initializeViewControls() {

        productMasterListView = (ListView)findViewById(R.id.product_list);
        productListAdapter = new ProductMasterListAdapter(this, R.layout.product_master_list_item, products);
        productMasterListView.setAdapter(productListAdapter);
        productMasterListView.setOnItemClickListener(this);

        productMasterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press so it is not also delivered as a normal
                // click.
                onListItemSelect(i);
                return true;
            }
        });

        addProductFab = (FloatingActionButton)findViewById(R.id.add_product_fab);
        addProductFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty Product only prefills the dialog; saveNewProduct builds a separate
                // Product from the field values.
                openAddNewDialog(new Product(), ProductAction.ACTION_ADD_NEW);
            }
        });
    }

    public void openAddNewDialog(final Product product, final ProductAction action) {

        final int title = (action.equals(ProductAction.ACTION_EDIT))?R.string.update_product:R.string.add_new_product;

        LayoutInflater inflater = getLayoutInflater();

        // The builder gets null listeners so the Save and Cancel buttons exist; Save's real
        // listener is attached in onShow.
        final AlertDialog alertDialog = new AlertDialog.Builder(ProductMasterActivity.this)
                .setView(inflater.inflate(R.layout.add_product_dialog, null))
                .setTitle(title)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Views are looked up in onShow because the dialog's content exists only once it is shown.
        // Replacing the Save button's listener here also stops the default dismiss-on-click, so
        // the dialog stays open when validation fails.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;

                productCode = (EditText)dialog.findViewById(R.id.product_code);
                productCode.setText(product.getProductCode());

                productName = (EditText)dialog.findViewById(R.id.product_name);
                productName.setText(product.getProductName());

                productPrice = (EditText)dialog.findViewById(R.id.product_price);
                productPrice.setText(product.getProductPrice()+"");

                productTaxable = (SwitchCompat)dialog.findViewById(R.id.product_taxable);
                productTaxable.setChecked(product.getIsTaxable());

                quantityUnit = (EditText)dialog.findViewById(R.id.prod_quantity_unit);
                quantityUnit.setText(product.getQuantityUnit());

                taxRateValue = (EditText)dialog.findViewById(R.id.product_wise_tax_rate);
                taxRateValue.setText(product.getProductWiseTax()+"");

                productDescription = (EditText)dialog.findViewById(R.id.product_description);
                productDescription.setText(product.getProductDescription());

                productBrand = (EditText)dialog.findViewById(R.id.product_brand);
                productBrand.setText(product.getProductBrand()+"");

                maxDiscountAllowed = (EditText)dialog.findViewById(R.id.max_discount_allowed);
                maxDiscountAllowed.setText(product.getMaxDiscountAllowedPercentage()+"");

                // Save dismisses the dialog only when saveNewProduct or updateProduct returns
                // true; on false it stays open showing the field error or toast.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(action.equals(ProductAction.ACTION_ADD_NEW)) {
                            if(saveNewProduct()){
                                alertDialog.dismiss();
                            }
                        }
                        else {
                            // The product passed in came from the adapter, so updateProduct
                            // changes the listed object itself.
                            if(updateProduct(product)) {
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        alertDialog.show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.estimation_actionbar_menu, menu);
        // If the search item has no action view, the search listeners are not attached and
        // filtering never runs.
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        if(searchView!=null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }

        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView carry out its default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        productListAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // When the box is cleared, the filter is run again with an empty query so the last
        // non-empty filter does not stay applied.
        if(!newText.isEmpty()) {
            productListAdapter.getFilter().filter(newText);
        } else {
            productListAdapter.getFilter().filter("");
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return false;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Outside selection mode a tap edits the product at that position; during selection mode
        // it toggles that row.
        if (mActionMode == null) {
            Product product = productListAdapter.getItem(i);
            openAddNewDialog(product, ProductAction.ACTION_EDIT);
        }
        else {
            onListItemSelect(i);
        }
    }

    /**
     * Toggles one row, starts the action mode when the first row becomes selected, and ends it
     * when the last is cleared. For example, selecting two rows gives the title "2 selected", and
     * unselecting both finishes the mode.
     */
    private void onListItemSelect(int position) {
        productListAdapter.toggleSelection(position);
        boolean hasCheckedItems = productListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ProductMasterActivity.this.startActionMode(new ProductMasterActivity.ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(productListAdapter
                    .getSelectedCount()) + " selected");
    }


    /**
     * Drives the selection action bar: it shows the delete menu, confirms deletion, and on exit
     * clears the selection and resets mActionMode.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
            // Returning false signals that the menu needs no update when the mode is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_delete:

                    // The action returns true at once; products are removed later, and only if the
                    // user confirms with Yes.
                    new AlertDialog.Builder(ProductMasterActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you really want to delete ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // retrieve selected items and delete them out
                                    SparseBooleanArray selected = productListAdapter
                                            .getSelectedIds();

                                    // SparseBooleanArray keys are sorted ascending, so walking
                                    // backwards removes the highest positions first. With rows 2
                                    // and 5 selected, removing 5 first leaves row 2 where it was,
                                    // while removing 2 first would shift the row at 5 to 4.
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {
                                            Product selectedItem = productListAdapter
                                                    .getItem(selected.keyAt(i));

                                            // Remove selected items following the ids
                                            productListAdapter.remove(selectedItem);
                                            // Each selected row is removed from the list and
                                            // deleted from the database by its id before the next
                                            // entry is handled.
                                            estimationDBAdapter.deleteProduct(selectedItem.getProductId());
                                        }
                                    }
                                    // close action mode
                                    mode.finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();

                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, after a deletion or when the user backs out, so the
            // selection marks are cleared and taps open the editor again.
            productListAdapter.removeSelection();
            mActionMode = null;
        }
    }

    /**
     * Checks name, price and quantity unit in that order and stops at the first empty one, setting
     * an error on that field. It also stops when notANumber returns true for price, tax rate or
     * discount, and only then inserts the product.
     */
    private boolean saveNewProduct() {
        if(TextUtils.isEmpty(productName.getText()+"")) {
            productName.setError("Product Name can not be empty.");
            return false;
        }

        if(TextUtils.isEmpty(productPrice.getText()+"")) {
            productPrice.setError("Product Price can not be empty.");
            return false;
        }

        if(TextUtils.isEmpty(quantityUnit.getText()+"")) {
            quantityUnit.setError("Quantity Unit can not be empty.");
            return false;
        }

        if(notANumber(productPrice, taxRateValue, maxDiscountAllowed)) {
            return false;
        }

        // An empty tax rate or maximum discount is stored as 0.
        productModel = new Product(productName.getText()+"", quantityUnit.getText()+"",
                Double.parseDouble(productPrice.getText()+""), productTaxable.isChecked(),
                TextUtils.isEmpty(taxRateValue.getText()) ? 0 : Double.parseDouble(taxRateValue.getText()+""), productCode.getText().toString(),
                productDescription.getText().toString(), productBrand.getText().toString(),
                TextUtils.isEmpty(maxDiscountAllowed.getText()) ? 0 : Double.parseDouble(maxDiscountAllowed.getText()+""));
        // The id is stored on the model and the product added to the list only when the insert
        // returns something other than -1; a failed insert keeps the dialog open.
        long productId = estimationDBAdapter.insertIntoTblProducts(productModel);
        if(productId != -1) {
            productModel.setProductId((int)productId);
            productListAdapter.add(productModel);
        } else {
            Toast.makeText(ProductMasterActivity.this, "Product could not be saved.", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(ProductMasterActivity.this, "Product created.", Toast.LENGTH_SHORT).show();

        return true;
    }

    /**
     * The dialog values are checked first and only then copied into the passed product, which is
     * the adapter's own item. The list and the database row are then updated from that same
     * object.
     */
    private boolean updateProduct(Product product) {
        // Here the Editable is checked directly; TextUtils.isEmpty accepts any CharSequence, so
        // this gives the same result as the string checks in saveNewProduct.
        if(TextUtils.isEmpty(productName.getText())) {
            productName.setError("Product Name can not be empty.");
            return false;
        }

        if(TextUtils.isEmpty(productPrice.getText())) {
            productPrice.setError("Product Price can not be empty.");
            return false;
        }

        if(TextUtils.isEmpty(quantityUnit.getText())) {
            quantityUnit.setError("Quantity Unit can not be empty.");
            return false;
        }

        if(notANumber(productPrice, taxRateValue, maxDiscountAllowed)) {
            return false;
        }

        product.setProductName(productName.getText().toString());
        product.setProductPrice(Double.parseDouble(productPrice.getText() + ""));
        product.setIsTaxable(productTaxable.isChecked());
        product.setQuantityUnit(quantityUnit.getText().toString());
        // An empty tax rate or discount is stored as 0, the same as when adding.
        product.setProductWiseTax(TextUtils.isEmpty(taxRateValue.getText()) ? 0 : Double.parseDouble(taxRateValue.getText() + ""));
        product.setProductCode(productCode.getText().toString());
        product.setProductDescription(productDescription.getText().toString());
        product.setProductBrand(productBrand.getText().toString());
        product.setMaxDiscountAllowedPercentage(TextUtils.isEmpty(maxDiscountAllowed.getText()) ? 0 : Double.parseDouble(maxDiscountAllowed.getText() + ""));

        productListAdapter.update(product);
        estimationDBAdapter.updateProduct(product);
        Toast.makeText(ProductMasterActivity.this, "Product Updated.", Toast.LENGTH_SHORT).show();
        return true;
    }


}
