package com.welberio.phototools.checklist.detail;

import android.view.View;

/**
 * Callback that reports an item's view, its position and whether the click was a long click.
 */
interface OnItemCheckedListener {

    public void onItemChecked(View view, int position, boolean longClick);
}
