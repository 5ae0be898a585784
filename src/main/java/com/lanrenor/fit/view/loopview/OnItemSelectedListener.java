/*
 * Callback interface that receives the index of the item that became selected.
 */
package com.lanrenor.fit.view.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
