/*
 * Contract for sending an Invoice from a given Android Context.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;

import com.melberio.estimationpro.domain.Invoice;

public interface ShareInvoice {
    void share(Context context, Invoice invoice);
}
