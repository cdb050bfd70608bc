/*
 * Shows the saved checklists by name in a ListView and lets the user add a list, delete one with a
 * long press, or open one with a tap. Each time the view is created, ChecklistStorage.load
 * re-reads the checklist file before the adapter is built. Names come from
 * ChecklistStorage.getChecklistNames, which builds a new list on each call, so after every add or
 * delete a fresh ArrayAdapter is set instead of notifying the old one. A tap first stores the
 * chosen list with selectChecklist and then starts Checklist_List_Details, which reads that
 * selection.
 */
package com.welberio.phototools.checklist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.welberio.phototools.checklist.detail.ChecklistStorage;
import com.welberio.phototools.common.AnalyticsLogger;
import com.welberio.phototools.free.R;

public class ChecklistFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.checklist_fragment_main, container, false);

        final ListView listView = (ListView) view.findViewById(R.id.listView);
        // Loading must come before getChecklistNames, or the adapter would show whatever the
        // static storage held before the file was read.
        ChecklistStorage.load(getContext());
        // Adapter positions match indices in ChecklistStorage's list, because getChecklistNames
        // copies names in that list's order; the long-click and click handlers rely on this when
        // they pass the position back to storage.
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.checklist_listview_item, R.id.itemNameTV,
                ChecklistStorage.getChecklistNames()));
        AnalyticsLogger.logScreen(getActivity(), "Checklist Main");


        view.findViewById(R.id.addNewListBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's only content is the EditText, so the typed text is read from it
                // when CONFIRM is pressed.
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                final EditText input = new EditText(getContext());

                alert.setTitle("Add New List");
                input.setHint("List name.");

                alert.setView(input);

                // CANCEL does nothing beyond the dialog closing itself, so nothing is added or
                // saved.
                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // addChecklist returns false and saves nothing when a list with the same
                        // name exists ignoring case (for example "Gear" against "GEAR"); the
                        // return value is ignored here, so the rebuilt adapter simply shows the
                        // unchanged names.
                        ChecklistStorage.addChecklist(getContext(),input.getText().toString());
                        // A new adapter is needed because the old one holds the name copy made
                        // before the add.
                        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                                R.layout.checklist_listview_item, R.id.itemNameTV,
                                ChecklistStorage.getChecklistNames()));
                    }
                });
                alert.create().show();
            }
        });


        // Position i is captured as final so the CONFIRM handler deletes the same entry named in
        // the message.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView,
                                           View view, final int i, long l) {


                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                alert.setTitle("Delete List");
                // The name is looked up again from storage, so it matches the entry that
                // removeChecklist(i) will delete.
                alert.setMessage("Delete List \"" + ChecklistStorage.getChecklistNames().get(i)
                        + "\"" + ".");
                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removing index i shifts later lists down one place, so the adapter is
                        // rebuilt to keep positions and names aligned.
                        ChecklistStorage.removeChecklist(getContext(),i);
                        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                                R.layout.checklist_listview_item, R.id.itemNameTV,
                                ChecklistStorage.getChecklistNames()));
                    }
                });

                alert.create().show();

                // Returning true consumes the long press, so no tap (opening the list) follows it.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    final View view, final int i, long l) {
                // The selection must be stored before the activity starts, since the details
                // screen reads getSelectedChecklist in its onCreate.
                ChecklistStorage.selectChecklist(i);
                Intent intent = new Intent(getContext(), Checklist_List_Details.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }
}
