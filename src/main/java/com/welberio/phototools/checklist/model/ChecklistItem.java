/*
 * A checklist entry with a name and a boxed checked flag, built either from a Boolean or from the
 * string stored in the JSON file.
 */
package com.welberio.phototools.checklist.model;

public class ChecklistItem {
    Boolean checked;
    private String name;

    public ChecklistItem(String name, Boolean checked){
        this.name=name;
        this.checked=checked;
    }

    public ChecklistItem(String name, String checked){
        this.name=name;
        // Boolean.valueOf gives true only for "true" ignoring case; any other text, or null, gives
        // false.
        this.checked=Boolean.valueOf(checked);
    }

    public String getName(){
        return name;
    }

    public void setChecked(Boolean state){
        checked=state;
    }

    public Boolean getChecked(){
        return checked;
    }

}
