/*
 * A named checklist that owns a mutable list of items; getItems returns that live list, so callers
 * such as the storage class and the adapter edit and see the same items.
 */
package com.welberio.phototools.checklist.model;

import java.util.ArrayList;

public class Checklist {
    private final String name;
    private ArrayList<ChecklistItem> items = new ArrayList<ChecklistItem>();

    /**
     * A null list is replaced by the field's own empty list, so items is never null after
     * construction.
     */
    public Checklist(String name, ArrayList<ChecklistItem> items){
        this.name=name;
        if (items!=null){
            this.items=items;
        }
    }

    public String getName(){
        return name;
    }

    public void addItem(ChecklistItem item){
        items.add(item);
    }

    public ArrayList<ChecklistItem> getItems(){
        return items;
    }

    /**
     * Every item takes the opposite of the first item's state: [true, false, true] becomes all
     * false; an empty list is left as is.
     */
    public void toggleAllItems(){
        Boolean checked=false;
        if (items.size() != 0) {
            checked = !items.get(0).getChecked();
        }
        for (ChecklistItem item : items){
            item.checked=checked;
        }
    }

}
