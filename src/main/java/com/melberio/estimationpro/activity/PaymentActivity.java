/*
 * Shows and edits the payments recorded against one invoice, whose id and total come from the
 * launching intent. The payments are loaded from the database as a JSON array and copied into a
 * Payment list for the adapter. Both collections must keep the same order, because edits and
 * deletes use one position for both. Add and edit go through one dialog, and delete goes through a
 * contextual action mode. After any change the whole array is written back with a recomputed paid
 * total, the invoice's paid flag is updated, and the footer summary of paid and balance due is
 * refreshed.
 */
package com.melberio.estimationpro.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melberio.estimationpro.R;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.domain.Payment;
import com.melberio.estimationpro.utils.PaymentListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melberio.estimationpro.utils.CommonUtils.notANumber;

public class PaymentActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	static final String TAG = "PaymentActivity";
	private DBAdapter estimationDBAdapter;
	private TextView invoiceTotal, paymentDate, paymentPaidValue, paymentBalanceDueValue;
	private EditText paymentAmount,paymentNote;
	private Spinner paymentMode;
	private ListView paymentList;
	private ArrayList<Payment> paymentArrayList;
	private PaymentListAdapter paymentListAdapter;
	private FloatingActionButton addPaymentFab;
	private int invoiceId;
	/**
	 * The total shown at the top comes from the intent, while paid and balance due come from the
	 * invoice loaded from the database.
	 */
	private double invoiceFinalTotal; 
	private Invoice invoice; 
	private JSONArray paymentJSONArray;
	private Calendar myCalendar = Calendar.getInstance();
	/**
	 * A non-null value means multi-select is active. Item clicks then toggle selection instead of
	 * opening the edit dialog.
	 */
	private ActionMode mActionMode;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		paymentList = (ListView) findViewById(R.id.payment_list);
		invoiceTotal = (TextView) findViewById(R.id.invoice_total);
		addPaymentFab = (FloatingActionButton) findViewById(R.id.add_payment_fab);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.payment_listview_footer, null);
		// The footer holds the paid and balance-due labels. Passing false makes it unselectable,
		// so clicks and long-clicks only reach real payment rows.
		paymentList.addFooterView(view, null, false);
		addPaymentFab.setOnClickListener(addPaymentClickListener);
		// The id must be read before initializeDB, which uses it to load the payments. A missing
		// extra gives 0.
		invoiceId = getIntent().getIntExtra("invoice_id", 0);
		invoiceFinalTotal = getIntent().getDoubleExtra("invoice_total", 0);
		initializeDB();
 		invoice = estimationDBAdapter.getInvoiceById(invoiceId);
		String currencySymbol = invoice.getCurrencySymbol();
		invoiceTotal.setText(String.format("%s %.2f",currencySymbol,invoiceFinalTotal));
		// paymentArrayList exists only after initializeDB, so the adapter cannot be created
		// earlier.
		paymentListAdapter = new PaymentListAdapter(this, R.layout.payment_list_item, paymentArrayList);
		paymentListAdapter.setCurrencySymbol(currencySymbol);
		paymentList.setAdapter(paymentListAdapter);
		paymentList.setOnItemClickListener(this);
		paymentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemSelect(position);
				return true;
			}
		});
		paymentPaidValue = (TextView) view.findViewById(R.id.payment_paid_value);
		paymentBalanceDueValue = (TextView) view.findViewById(R.id.payment_balancedue_value);
		
		updateSummary();
	}
	
	private void initializeDB() {
 		estimationDBAdapter = new DBAdapter(this);
		estimationDBAdapter.openDatabase();
		paymentArrayList = new ArrayList<Payment>();
		paymentJSONArray = estimationDBAdapter.getPaymentListByInvoiceId(invoiceId);
		try {
			// Each entry must carry the same four keys that saveNewPayment and updatePayment
			// write. If any entry is malformed, loading stops there and the list keeps only the
			// entries before it.
			for (int i = 0; i < paymentJSONArray.length(); i++) {
				JSONObject paymentDetail = paymentJSONArray.getJSONObject(i);
				Payment payment = new Payment(paymentDetail.getDouble("payment_amount"),
											 paymentDetail.getString("payment_date"),
 							                 paymentDetail.getString("payment_mode"), 
 							                 paymentDetail.getString("payment_note"));
 				paymentArrayList.add(payment);
 			}
		} catch (JSONException e) {
			Log.e("Error", "JSON parsing error");
		}
	}
	protected View.OnClickListener addPaymentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Payment payment = new Payment();
			// A new payment starts on today's date, not on the one last picked.
			myCalendar = Calendar.getInstance();
			payment.setPaymentDate(getCurrentDate());
			openAddNewDialog(payment, PaymentItemAction.ACTION_ADD_NEW, 0);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mActionMode == null) {
 			openAddNewDialog(paymentArrayList.get(position), PaymentItemAction.ACTION_EDIT, position);
 		} else {
 			onListItemSelect(position);
 		}		
	}
	
	/**
	 * The action mode starts with the first selected row and finishes when the last one is
	 * cleared. With two rows checked, the title reads "2 selected".
	 */
	private void onListItemSelect(int position) {
		paymentListAdapter.toggleSelection(position);
		boolean hasCheckedItems = paymentListAdapter.getSelectedCount() > 0;
		if (hasCheckedItems && mActionMode == null)
			mActionMode = startActionMode(new ActionModeCallback());
		else if (!hasCheckedItems && mActionMode != null)
			mActionMode.finish();
		if (mActionMode != null)
			mActionMode.setTitle(String.valueOf(paymentListAdapter.getSelectedCount()) + " selected");
	}
	
	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
 			mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_delete:
				AlertDialog alertBox = 
	        	new AlertDialog.Builder(PaymentActivity.this)
	        	.setTitle("Confirm")
	        	.setMessage("Do you really want to delete?")
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int which) {
		        	    SparseBooleanArray selected = paymentListAdapter.getSelectedIds();
		        	    // Walking selected positions from highest to lowest means each removal
		        	    // shifts only later entries, which were already handled. The adapter and
		        	    // JSON indexes therefore stay valid and aligned. The paid total is
		        	    // recomputed and saved after every single removal.
		        	    for (int i = (selected.size() - 1); i >= 0; i--) {
							if (selected.valueAt(i)) {
								Payment selectedRow = paymentListAdapter.getItem(selected.keyAt(i));
								paymentListAdapter.remove(selectedRow);
		        				paymentJSONArray.remove(selected.keyAt(i));
		        				invoice.setPaid(getTotalPaid());
		        				estimationDBAdapter.updateInvoicePayments(invoiceId,invoice,paymentJSONArray);
 		        			}
		        	    }
		        	    // Finishing the mode triggers onDestroyActionMode, which clears the
		        	    // selection and lets item clicks open the edit dialog again.
		        	    mode.finish();
		        	    updateInvoicePaidDetail();
		        	    updateSummary();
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
			// Resetting the field here, not in the delete handler, also covers the user leaving
			// the mode with back or the close control.
			paymentListAdapter.removeSelection();
			mActionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the menu was not changed.
			return false;
		}
	}
	
	
	/**
	 * Both values come from the in-memory invoice, so setPaid must run before this to show fresh
	 * numbers. For example, 12.5 is shown as the symbol followed by "12.50".
	 */
	private void updateSummary() {
		String currencySymbol = invoice.getCurrencySymbol();
		paymentPaidValue.setText(String.format("%s %.2f",currencySymbol,invoice.getPaid()));
		paymentBalanceDueValue.setText(String.format("%s %.2f",currencySymbol,(invoice.getCalculatedBalanceDue())));
	}
	
	
	public static enum PaymentItemAction {
		ACTION_ADD_NEW, ACTION_EDIT
	}
	
	/**
	 * The same dialog serves add and edit. The action decides the title, the amount prefilled and
	 * which save method runs. For edit, position must be the row's index in both the adapter and
	 * the JSON array.
	 */
	public void openAddNewDialog(final Payment payment, final PaymentItemAction action, final int position) {
		int alertTitle;
		if (action.equals(PaymentItemAction.ACTION_EDIT)) {
			alertTitle = R.string.update_payment_item;
		} else {
			alertTitle = R.string.add_payment_item;			
		}
		LayoutInflater inflater = getLayoutInflater();
		final AlertDialog alertDialog = new AlertDialog.Builder(PaymentActivity.this).setView(inflater.inflate(R.layout.add_payment_dialog, null)).setTitle(alertTitle)
				.setPositiveButton(R.string.save, null).setNegativeButton(R.string.cancel, null).create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Dialog dialog = (Dialog) dialogInterface;
 				// The dialog's views exist only once it is shown, so they are looked up here. They
 				// are stored in activity fields that saveNewPayment, updatePayment and the date
 				// listener read, so those must only run while a dialog is open.
 				paymentAmount = (EditText) dialog.findViewById(R.id.payment_amount);
				paymentDate = (TextView) dialog.findViewById(R.id.payment_date);
				paymentMode = (Spinner) dialog.findViewById(R.id.payment_method_options);
				paymentNote = (EditText) dialog.findViewById(R.id.payment_note);
						
				paymentDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new DatePickerDialog(PaymentActivity.this, onDateSetListener, myCalendar
								.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
								myCalendar.get(Calendar.DAY_OF_MONTH)).show();
					}
				});
				if (action.equals(PaymentItemAction.ACTION_EDIT)) {
					paymentAmount.setText(""+payment.getAmount());
				} else {
					// A new payment is prefilled with the whole remaining balance, so settling the
					// invoice in full needs no typing.
					paymentAmount.setText(""+invoice.getCalculatedBalanceDue());
				}
 				paymentDate.setText(payment.getPaymentDate());
 				paymentNote.setText(payment.getPaymentNote());
				// These indexes must match the order of the spinner's entries. A method not listed
				// here leaves the spinner on its default item.
				if (payment.getPaymentMethod().equals("Other")) {
					paymentMode.setSelection(0);
				} else if (payment.getPaymentMethod().equals("Cash")) {
					paymentMode.setSelection(1);
				} else if (payment.getPaymentMethod().equals("Cheque")) {
					paymentMode.setSelection(2);
				} else if (payment.getPaymentMethod().equals("Bank Transfer")) {
					paymentMode.setSelection(3);
				} else if (payment.getPaymentMethod().equals("Credit Card")) {
					paymentMode.setSelection(4);
				} else if (payment.getPaymentMethod().equals("Paypal")) {
					paymentMode.setSelection(5);
				}
				paymentAmount.requestFocus();
				// Own click handler so the dialog stays open when validation fails
 				final Button saveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				// The positive button was built with a null listener. Replacing its click handler
				// after show means a tap no longer closes the dialog on its own, so the dialog
				// closes only when the save method returns true.
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (action.equals(PaymentItemAction.ACTION_ADD_NEW)) {
							if (saveNewPayment()) alertDialog.dismiss();
						} else {
							if(updatePayment(payment,position)) alertDialog.dismiss();
						}
					}
				});
			}
		});
		alertDialog.show();
	}

	
	/**
	 * An empty amount or one notANumber rejects returns false and keeps the dialog open. Once the
	 * amount parses, the method returns true, so the dialog closes.
	 */
	private boolean saveNewPayment() {
		if (TextUtils.isEmpty(paymentAmount.getText())) {
 			paymentAmount.setError("Payment amount can not be empty.");
			return false;
		}
		if (notANumber(paymentAmount)) {
			return false;
		}
		Payment payment = new Payment(Double.parseDouble(paymentAmount.getText().toString()),
									  paymentDate.getText().toString(),
									  paymentMode.getSelectedItem().toString(),
									  paymentNote.getText().toString());
 		try {
 			JSONObject object = new JSONObject();
 			object.put("payment_amount", payment.getAmount());
 			object.put("payment_date",payment.getPaymentDate());
 			object.put("payment_mode",payment.getPaymentMethod());
 			object.put("payment_note",payment.getPaymentNote());
 			// Appending to the array and then adding to the adapter puts the new payment at the
 			// same last index in both. Later edits and deletes rely on that.
 			paymentJSONArray.put(object);
 			// The paid total is summed from the whole array, so setPaid must come after put for
 			// the new amount to count.
 			invoice.setPaid(getTotalPaid());
 			//Saving the updates into DB
 			estimationDBAdapter.updateInvoicePayments(invoiceId,invoice, paymentJSONArray);
 			updateInvoicePaidDetail();
 			paymentListAdapter.add(payment);
 			Toast.makeText(PaymentActivity.this, "Payment updated.", Toast.LENGTH_SHORT).show();
 			Log.d(TAG,"amount:"+payment.getAmount()+" date:"+payment.getPaymentDate()+"  mode:"+payment.getPaymentMethod()+" note:"+payment.getPaymentNote());
			updateSummary();
		} catch (JSONException e) {
			Log.e(TAG, "JSON excepting while adding payment");
		}
		return true;
	}

	private void updateInvoicePaidDetail() {
		// Flag the invoice as paid once nothing is left due
		if (invoice.getCalculatedBalanceDue() <= 0) {
			estimationDBAdapter.updateInvoicePaidDetail(invoiceId, 1);
		} else {
			estimationDBAdapter.updateInvoicePaidDetail(invoiceId, 0);
		}
	}
	
	private boolean updatePayment(Payment payment, int position) {
		if (TextUtils.isEmpty(paymentAmount.getText())) {
 			paymentAmount.setError("Payment amount can not be empty.");
			return false;
		}
		if (notANumber(paymentAmount)) {
			return false;
		}
		// The Payment object from the list is changed in place, so the adapter row already holds
		// the new values before update is called.
		payment.setAmount(Double.parseDouble(paymentAmount.getText().toString()));
 		payment.setPaymentDate(paymentDate.getText().toString());
		payment.setPaymentMethod(paymentMode.getSelectedItem().toString());
		payment.setPaymentNote(paymentNote.getText().toString());
 		try {
 			JSONObject object = new JSONObject();
 			object.put("payment_amount", payment.getAmount());
 			object.put("payment_date",payment.getPaymentDate());
 			object.put("payment_mode",payment.getPaymentMethod());
 			object.put("payment_note",payment.getPaymentNote());
 			// put with an index replaces the entry at that position instead of appending, so the
 			// JSON array stays the same length as the list.
 			paymentJSONArray.put(position,object);
 			invoice.setPaid(getTotalPaid());
 			//Saving the updates into DB
 			estimationDBAdapter.updateInvoicePayments(invoiceId,invoice, paymentJSONArray);
 			updateInvoicePaidDetail();
 			paymentListAdapter.update(payment);
 			Toast.makeText(PaymentActivity.this, "Payment updated.", Toast.LENGTH_SHORT).show();
 			Log.d(TAG,"amount:"+payment.getAmount()+" date:"+payment.getPaymentDate()+"  mode:"+payment.getPaymentMethod()+" note:"+payment.getPaymentNote());
			updateSummary();
		} catch (JSONException e) {
			Log.e(TAG, "JSON excepting while adding payment");
		}
		return true;
	}

	/**
	 * Sums payment_amount over every entry: for example, 40 and 60.5 give 100.5. An empty array
	 * gives 0. If an entry fails to parse, the sum of the entries before it is returned.
	 */
	private double getTotalPaid() {
		double paid = 0;
		try {
			for (int i = 0; i < paymentJSONArray.length(); i++) {
				JSONObject paymentDetail = paymentJSONArray.getJSONObject(i);
				paid = paid + paymentDetail.getDouble("payment_amount");
			}
		} catch (JSONException e) {
			Log.e("Error", "JSON parsing error");
		}
		return paid;
	}

	/**
	 * This listener writes into the shared Calendar and the dialog's date field, so it is only
	 * meaningful while the add or edit dialog is showing.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			paymentDate.setText(getCurrentDate());
		}
	};

	/**
	 * Renders the shared Calendar as dd-MM-yyyy, the same form the date field and stored
	 * payment_date values use.
	 */
	private String getCurrentDate() {
		String formatDate = "dd-MM-yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatDate);
		return dateFormat.format(myCalendar.getTime());
	}

}
