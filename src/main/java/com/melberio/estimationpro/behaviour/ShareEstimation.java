/*
 * Contract for sharing one Estimation from a given Context.
 */
package com.melberio.estimationpro.behaviour;

import android.content.Context;

import com.melberio.estimationpro.domain.Estimation;

public interface ShareEstimation {
    void share(Context context, Estimation estimation);
}
