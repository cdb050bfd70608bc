/*
 * Holds all checklists in static state shared by the screens and persists them as indented UTF-8
 * JSON in checklists.json in the app's files directory. load reads that file, first copying a
 * bundled asset of the same name when it is absent. Every method that changes data edits the
 * in-memory objects and then rewrites the whole file. The file is an array of objects with "name"
 * and "items", where each item has "itemname" and a "checked" value stored as a string.
 */
package com.welberio.phototools.checklist.detail;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.welberio.phototools.checklist.model.Checklist;
import com.welberio.phototools.checklist.model.ChecklistItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ChecklistStorage {
    /**
     * Replaced as a whole by load; the other methods edit it in place, and indices into it are the
     * same as the positions shown in the list screen.
     */
    private static ArrayList<Checklist> checklists = new  ArrayList<Checklist>();
    /**
     * Stays null until selectChecklist is called; it is a reference into checklists, so edits made
     * through it are saved with the rest.
     */
    private static Checklist selectedChecklist=null;


    /**
     * Matching ignores case by upper-casing both sides, so "lens" finds "LENS"; returns the first
     * match or null when none exists.
     */
    private static Checklist findChecklist(String name){
        for (Checklist c : checklists){
            if (c.getName().toUpperCase().equals(name.toUpperCase())){
                return c;
            }
        }
        return null;
    }

    /**
     * Returns a new list on each call, so later changes to checklists are not seen by a list
     * returned earlier.
     */
    public static ArrayList<String> getChecklistNames(){
        ArrayList<String> list=new ArrayList<>();
        for (Checklist c: checklists){
            list.add(c.getName());
        }
        return list;
    }

    /**
     * Expects the file's top level to be a JSON array; anything else makes beginArray throw
     * IOException, which load catches.
     */
    private static ArrayList<Checklist> readChecklists(JsonReader reader) throws IOException {
        ArrayList<Checklist> stuff=new ArrayList<Checklist>();
        reader.beginArray();
        while (reader.hasNext()){
            stuff.add(readChecklist(reader));
        }
        reader.endArray();
        return stuff;
    }

    /**
     * id is a list position; a position outside 0..size-1 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public static void selectChecklist(int id){
        selectedChecklist=checklists.get(id);
    }

    /**
     * On IOException the error is printed and the previous in-memory list is kept.
     */
    public static void load(Context context){
        try {
            checklists=readChecklistFile(context, "checklists.json");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing by index shifts every later checklist down by one.
     */
    public static void removeChecklist(Context context, int id){
        checklists.remove(id);
        saveChecklistFile(context,"checklists.json");
    }

    public static void toggleAllItems(Context context, Checklist checklist){
        checklist.toggleAllItems();
        saveChecklistFile(context,"checklists.json");
    }

    /**
     * With a null or empty item list nothing is toggled and the file is not rewritten.
     */
    public static void toggleItem(Context context, Checklist checklist, int id){
        ArrayList<ChecklistItem> items = checklist.getItems();
        if (items != null && items.size() != 0) {
            ChecklistItem item = items.get(id);
            item.setChecked(!item.getChecked());
            saveChecklistFile(context,"checklists.json");
        }
    }

    public static void addItem(Context context, Checklist checklist, ChecklistItem item){
        checklist.addItem(item);
        saveChecklistFile(context,"checklists.json");
    }

    /**
     * Writes one object such as {"name": "...", "items": [...]}; a null item list is written as an
     * empty array by writeItems.
     */
    private static void writeChecklist(JsonWriter writer, Checklist checklist) throws IOException {
        writer.beginObject();
        writer.name("name").value(checklist.getName());
        writer.name("items");
        writeItems(writer,checklist.getItems());
        writer.endObject();
    }
    private static void writeItem(JsonWriter writer, ChecklistItem item) throws IOException {
        writer.beginObject();
        writer.name("itemname").value(item.getName());
        // The flag is written as the string "true" or "false", matching the String constructor of
        // ChecklistItem used when reading.
        writer.name("checked").value(item.getChecked().toString());
        writer.endObject();
    }

    private static void writeChecklists(JsonWriter writer, ArrayList<Checklist> list) throws IOException {
        writer.beginArray();
        for (Checklist checklist : list) {
            writeChecklist(writer, checklist);
        }
        writer.endArray();
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte asset is written as
     * 1024, 1024 and 452 bytes.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }

    private static void saveToStream(OutputStream stream, ArrayList<Checklist> list) throws IOException {
        // Closing the JsonWriter flushes buffered text and closes the wrapped stream as well.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(stream, "UTF-8"));
        writer.setIndent("  ");
        writeChecklists(writer,list);
        writer.close();
    }

    /**
     * Returns true and saves only when no checklist has the same name ignoring case; the new
     * checklist starts with an empty item list because Checklist replaces the null.
     */
    public static boolean addChecklist(Context context, String name) {
        if (findChecklist(name)==null){
            checklists.add(new Checklist(name,null));
            saveChecklistFile(context,"checklists.json");
            return true;
        }
        return false;
    }

    public static Checklist getSelectedChecklist(){
        return selectedChecklist;
    }

    /**
     * Unknown keys are skipped; a missing "items" leaves items null so Checklist keeps its own
     * empty list, and a missing "name" leaves the name null.
     */
    private static Checklist readChecklist(JsonReader reader) throws IOException {
        String name=null;
        ArrayList<ChecklistItem> items=null;

        reader.beginObject();
        while (reader.hasNext()){
            switch (reader.nextName()){
                case "name":
                    name = reader.nextString();
                    break;
                case "items":
                    items=readItems(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Checklist(name,items);
    }

    private static ArrayList<Checklist> readChecklistFile(Context c, String filename) throws IOException {
        File file = new File(c.getFilesDir(), filename);
        // A failed copy leaves no file, and the FileInputStream below then throws
        // FileNotFoundException, an IOException that reaches load.
        if (!file.exists()){
            copyAssetFile(c,filename);
        }

        InputStream stream = new FileInputStream(file);
        JsonReader reader = new JsonReader(new InputStreamReader(stream,"UTF-8"));
        try {
            return readChecklists(reader);
        } finally {
            // Closing the reader also closes the file stream it wraps, even when parsing throws.
            reader.close();
        }

    }

    /**
     * Overwrites the saved file with the bundled one; the in-memory checklists are unchanged until
     * load runs again.
     */
    public static void copyDefaultChecklists(Context c){
        String filename="checklists.json";
        copyAssetFile(c,filename);
    }

    /**
     * Removes by position; an index outside the item list throws from ArrayList.remove before
     * anything is saved.
     */
    public static void removeItem(Context context, Checklist checklist, int id){
        checklist.getItems().remove(id);
        saveChecklistFile(context,"checklists.json");
    }

    private static void writeItems(JsonWriter writer, ArrayList<ChecklistItem> items) throws IOException {
        writer.beginArray();
        if (items != null){
            for (ChecklistItem item : items){
                writeItem(writer,item);
            }
        }
        writer.endArray();
    }

    private static ArrayList<ChecklistItem> readItems(JsonReader reader) throws IOException {
        ArrayList<ChecklistItem> stuff=new ArrayList<ChecklistItem>();
        reader.beginArray();
        while (reader.hasNext()){
            stuff.add(readItem(reader));
        }
        reader.endArray();
        return stuff;
    }

    // Returns false only when closing a stream fails; a failed copy is logged.
    private static boolean copyAssetFile(Context context, String filename) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(filename);
            File file= new File(context.getFilesDir(),filename);
            out = new FileOutputStream(file);
            copyStream(in, out);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    return false;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A missing "checked" leaves the string null, which Boolean.valueOf turns into false.
     */
    private static ChecklistItem readItem(JsonReader reader) throws IOException {
        String name=null;
        String checked=null;

        reader.beginObject();
        while (reader.hasNext()){
            switch (reader.nextName()){
                case "itemname":
                    name = reader.nextString();
                    break;
                case "checked":
                    checked=reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new ChecklistItem(name,checked);
    }

    /**
     * Rewrites the whole file from checklists; an IOException is printed but not thrown, so the
     * in-memory change stays even if the file was not updated.
     */
    private static void saveChecklistFile(Context c, String filename) {
        OutputStream stream = null;
        try {
            File file = new File(c.getFilesDir(), filename);
            stream = new FileOutputStream(file);
            saveToStream(stream, checklists);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
