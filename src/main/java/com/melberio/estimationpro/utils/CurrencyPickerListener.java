/*
 * Callback through which CurrencyPicker reports the code and symbol of a tapped currency.
 */
package com.melberio.estimationpro.utils;

public interface CurrencyPickerListener {

    public void onSelectCurrency(String code, String symbol);
}
