package com.welberio.phototools.checklist.detail;

import android.view.View;

/**
 * Callback that reports an item's view, its position and its new checked state.
 */
interface OnItemCheckedListener {

    public void onItemChecked(View view, int position, boolean isChecked);
}
