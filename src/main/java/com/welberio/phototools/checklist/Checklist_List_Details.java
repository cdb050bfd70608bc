/*
 * Shows the items of the checklist held by ChecklistStorage.getSelectedChecklist in a
 * single-column RecyclerView with dividers, and lets the user check or uncheck every item at once
 * or add a new item. It requires a checklist to be selected before launch; otherwise
 * getSelectedChecklist returns null and onCreate fails when reading its items. Every change goes
 * through ChecklistStorage, which edits the shared Checklist object and rewrites the file, and the
 * adapter is then told to redraw.
 */
package com.welberio.phototools.checklist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welberio.phototools.checklist.detail.ChecklistDetailAdapter;
import com.welberio.phototools.checklist.detail.ChecklistStorage;
import com.welberio.phototools.checklist.detail.DividerItemDecoration;
import com.welberio.phototools.checklist.model.ChecklistItem;
import com.welberio.phototools.free.R;

public class Checklist_List_Details extends AppCompatActivity {

    private ChecklistDetailAdapter adapter;
    /**
     * Holds the activity itself so the anonymous listeners can use it as a Context without
     * qualifying this.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this and the
        // fullscreen flag come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.checklist_list_details_activity);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.checklistItemsRV);
        // One span, so the items form a single vertical column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Draws a divider under each item; VERTICAL matches the vertical layout manager above.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // The adapter gets the list returned by getItems(). The click handlers below change the
        // checklist through ChecklistStorage and then call adapter.notifyDataSetChanged() without passing a new list.
        adapter= new ChecklistDetailAdapter(context, ChecklistStorage.getSelectedChecklist().getItems());
        recyclerView.setAdapter(adapter);

        Button checkAllButton = (Button) findViewById(R.id.checkAllItemsButton);

        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // toggleAllItems sets every item to the opposite of the first item's state and
                // saves, so the adapter only needs a redraw.
                ChecklistStorage.toggleAllItems(context, ChecklistStorage.getSelectedChecklist());
                adapter.notifyDataSetChanged();
            }
        });

        Button buttonAdd = (Button) findViewById(R.id.addNewItemBtn);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                final EditText input = new EditText(context);

                alert.setTitle("Add New Item");
                input.setHint("Item name.");

                alert.setView(input);

                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A new item always starts unchecked.
                        ChecklistItem item= new ChecklistItem(input.getText().toString(),false);
                        // Checklist.addItem appends to the same list object getItems returned to
                        // the adapter, which is why notifyDataSetChanged below is enough to show
                        // it.
                        ChecklistStorage.addItem(context, ChecklistStorage.getSelectedChecklist(),item);
                        adapter.notifyDataSetChanged();
                    }
                });
                alert.create().show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each action bar is tried in its own block, so a null from either call only prints a
        // stack trace and does not stop the other from getting the title and up arrow.
        try{
            getActionBar().setTitle(ChecklistStorage.getSelectedChecklist().getName());
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        try{
            getSupportActionBar().setTitle(ChecklistStorage.getSelectedChecklist().getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

}
