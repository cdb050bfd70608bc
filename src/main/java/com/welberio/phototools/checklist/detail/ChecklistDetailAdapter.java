/*
 * Shows the items of one checklist in a RecyclerView, one text row each, with checked items struck
 * through. Each bind gives the row's holder a fresh listener. A tap toggles the item through
 * ChecklistStorage and restyles the row at once. A long press asks for confirmation, then removes
 * the item through ChecklistStorage and tells the RecyclerView the row is gone. Both actions go to
 * ChecklistStorage's selected checklist, so that selection must match the list this adapter was
 * given.
 */
package com.welberio.phototools.checklist.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberio.phototools.checklist.model.ChecklistItem;
import com.welberio.phototools.free.R;

import java.util.ArrayList;

public class ChecklistDetailAdapter extends RecyclerView.Adapter {

        /**
         * Held by reference, not copied. Rows are looked up in it by position, so it must stay in
         * step with the storage that taps and deletions change.
         */
        private final ArrayList<ChecklistItem> items;
        private final Context context;

        /**
         * Plain and long clicks on the whole row both go to one OnItemCheckedListener, and the
         * long flag tells them apart.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private OnItemCheckedListener clickListener;
            private final TextView nameText;

            public ViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.detailItemTV);
                itemView.setTag(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            /**
             * Called on every bind, so a recycled holder drops the listener of the item it showed
             * before.
             */
            public void setClickListener(OnItemCheckedListener itemOnClickListener) {
                this.clickListener = itemOnClickListener;
            }

            @Override
            public void onClick(View v) {
                // The position comes from getAdapterPosition at click time, so it reflects inserts
                // and removals made since the row was bound.
                clickListener.onItemChecked(v, getAdapterPosition(), false);
            }

            @Override
            public boolean onLongClick(View v) {
                clickListener.onItemChecked(v, getAdapterPosition(), true);

                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        }

        public ChecklistDetailAdapter(Context context, ArrayList<ChecklistItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        /**
         * Inflated with attachToRoot false because the RecyclerView attaches the row itself.
         */
        public ViewHolder inflateViewHolder(ViewGroup parent, int i) {
            Context context = parent.getContext();

            View view = LayoutInflater.from(context).inflate(R.layout.checklist_detail_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindViewHolder((ViewHolder) viewHolder, i);
        }

        public void bindViewHolder(final ViewHolder holder, int position) {

            final ChecklistItem item = items.get(position);

            holder.nameText.setText(item.getName());

            holder.nameText.setSelected(true);

            // Holders are recycled, so both branches must run on every bind; otherwise a row could
            // keep a strike-through from another item. The unchecked branch clears strike-through
            // only, so anti-aliasing and the other paint flags stay.
            if (item.getChecked()) {
                holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.setClickListener(new OnItemCheckedListener() {
                // The position parameter here shadows the bind position, and it is the one used
                // for the lookup, the storage calls and the notification.
                @Override
                public void onItemChecked(View view, final int position, boolean longClick) {
                    final ChecklistItem clickedItem = items.get(position);

                    if (longClick) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Delete List item");
                        builder.setMessage("Delete List Item \"" + clickedItem.getName() + "\".");

                        // Cancel does nothing beyond the dialog's own dismissal, so the item stays
                        // in place.
                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChecklistStorage.removeItem(context, ChecklistStorage.getSelectedChecklist(), position);
                                // getItemCount reads items, so by the next layout that list has to
                                // be one entry shorter or the RecyclerView's row counts disagree.
                                notifyItemRemoved(position);
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        ChecklistStorage.toggleItem(context, ChecklistStorage.getSelectedChecklist(), position);

                        // The checked state is read after the toggle call, so the strike-through
                        // follows the new state without a full rebind.
                        if (clickedItem.getChecked()) {
                            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }
            });


        }

    }
