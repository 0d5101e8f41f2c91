/*
 * Lets the user pick a date range and open a preview of an estimation report, an invoice report or
 * a payment-due report. Both date fields show dd-MM-yyyy text and share one Calendar, which starts
 * at the current month. The two picker listeners and the default-range code move that Calendar and
 * then render it into a field. Each report click reads the field text back, converts it to
 * yyyyMMdd for the database query, and passes the list it gets back, plus the displayed dates, to
 * a report generator. The payment-due report ignores the range.
 */
package com.melberio.estimationpro.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melberio.estimationpro.R;
import com.melberio.estimationpro.database.DBAdapter;
import com.melberio.estimationpro.domain.Customer;
import com.melberio.estimationpro.domain.Estimation;
import com.melberio.estimationpro.domain.Invoice;
import com.melberio.estimationpro.reports.EstimationReportGenerator;
import com.melberio.estimationpro.reports.InvoiceReportGenerator;
import com.melberio.estimationpro.reports.PaymentDueReportGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportReportActivity extends MainActivity {
	static final String TAG = "ExportReportActivity";
	
	private DBAdapter estimationDBAdapter;
	private TextView fromDate, toDate;
	private Button estimationReport, invoiceReport, paymentDueReport;
	
	private Calendar myCalendar = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen's layout is inflated into the parent activity's content frame, not set as the
		// whole content view.
		getLayoutInflater().inflate(com.melberio.estimationpro.R.layout.activity_export_report, contentFrame);
		getSupportActionBar().setTitle("Export Reports");
		
		// The adapter must be open before any report button can be clicked, because every click
		// listener queries it.
		initializeDB();
		
		fromDate = (TextView) findViewById(R.id.from_date);
		toDate = (TextView) findViewById(R.id.to_date);
		estimationReport = (Button) findViewById(R.id.estimation_report);
		estimationReport.setOnClickListener(estimationReportClickListener);
		invoiceReport = (Button) findViewById(R.id.invoice_report);
		invoiceReport.setOnClickListener(invoiceReportClickListener);
		paymentDueReport = (Button) findViewById(R.id.payment_due_report);
		paymentDueReport.setOnClickListener(paymentDueReportClickListener);
		
		fromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pickers open on whatever the shared Calendar holds, so the last date picked
				// in either field becomes the start point for the other.
				new DatePickerDialog(ExportReportActivity.this, fromDateSetListener, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		toDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ExportReportActivity.this, toDateSetListener, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		// Default range: first to last day of the current month
		myCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// The from text is rendered while the Calendar is on day 1, before the next line moves it
		// to the month's last day (for example 30 in a 30-day month, 29 in a leap February).
		fromDate.setText(getCurrentDate());
		myCalendar.set(Calendar.DAY_OF_MONTH, myCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		toDate.setText(getCurrentDate());
	}

	@Override
	public boolean onClose() {
		return false;
	}

	private void initializeDB() {
		estimationDBAdapter = new DBAdapter(this);
		estimationDBAdapter.openDatabase();
	}

	protected View.OnClickListener estimationReportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Estimation> estimationList;
			estimationList = estimationDBAdapter.getEstimationsBetweenDates(formatDateForQuery(fromDate.getText().toString()), 
					formatDateForQuery(toDate.getText().toString()));
			// The query gets the yyyyMMdd form, but the generator gets the raw dd-MM-yyyy text,
			// presumably for display in the report.
			new EstimationReportGenerator(ExportReportActivity.this,estimationList, fromDate.getText().toString(), toDate.getText().toString()).showPreview();
		}
	};
	
	protected View.OnClickListener invoiceReportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Invoice> invoiceList;
			invoiceList = estimationDBAdapter.getInvoicesBetweenDates(formatDateForQuery(fromDate.getText().toString()), formatDateForQuery(toDate.getText().toString()));
			new InvoiceReportGenerator(ExportReportActivity.this, invoiceList, fromDate.getText().toString(), toDate.getText().toString()).showPreview();
		}
	};
	
	protected View.OnClickListener paymentDueReportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This report takes no dates, so the chosen range has no effect on it.
			ArrayList<Customer> customerDuePayment = estimationDBAdapter.getCustomerDuePaymentList();
			new PaymentDueReportGenerator(ExportReportActivity.this, customerDuePayment).showPreview();
		}
	};
	
	/**
	 * Writing year, month and day into the shared Calendar, not a local one, is what makes the
	 * next picker open on this date.
	 */
	DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			fromDate.setText(getCurrentDate());
		}
	};
	
	DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			toDate.setText(getCurrentDate());
		}
	};
	
	/**
	 * Formats the shared Calendar, so it returns the date last set on it, which is not necessarily
	 * today.
	 */
	private String getCurrentDate() {
		String formatDate = "dd-MM-yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatDate);
		return dateFormat.format(myCalendar.getTime());

	}
	
	// Converts a displayed dd-MM-yyyy date to the yyyyMMdd form used in queries
	private String formatDateForQuery(String inputDate) {
		String inputFormat = "dd-MM-yyyy";
		String outputFormat = "yyyyMMdd";
		SimpleDateFormat inputdd = new SimpleDateFormat(inputFormat);
		SimpleDateFormat outputdd = new SimpleDateFormat(outputFormat);
		try {
			// Reordering to year, month, day makes string order match date order, which a range
			// comparison on text needs. If parsing fails, the input is returned unchanged.
			return outputdd.format(inputdd.parse(inputDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return inputDate;
	}
	
	
}
