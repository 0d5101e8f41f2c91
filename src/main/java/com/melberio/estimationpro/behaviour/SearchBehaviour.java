/*
 * Per-type matching and adapter refresh used when filtering list contents.
 */
package com.melberio.estimationpro.behaviour;

import java.util.ArrayList;

public interface SearchBehaviour {
    <T> boolean performSearch(T object, String query);

    <T> void publishResult(ArrayList<T> results);
}
