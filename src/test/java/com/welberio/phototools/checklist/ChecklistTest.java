/*
 * Drives the checklist screens through MainActivity under Robolectric and checks two things: what
 * the UI shows and what ChecklistStorage writes to checklists.json. Every test starts from setUp's
 * state, with the defaults loaded from the bundled asset and no file on disk. The helpers open the
 * list screen from the drawer, answer dialogs, open a list's detail activity and lay out its
 * RecyclerView. stored() reloads from the file, which proves that a change was written and not
 * only shown.
 */
package com.welberio.phototools.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welberio.phototools.checklist.detail.ChecklistStorage;
import com.welberio.phototools.checklist.detail.DividerItemDecoration;
import com.welberio.phototools.checklist.model.Checklist;
import com.welberio.phototools.checklist.model.ChecklistItem;
import com.welberio.phototools.common.AppState;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {
    private Context app;
    private File file;

    @Before
    public void setUp() {
        // AppState holds static fields, so they are reset here. Without this, one test's unlock or
        // drawer selection would leak into the next test.
        AppState.premiumUnlocked = false;
        AppState.selectedNavItem = R.id.nav_dofCalc;
        app = RuntimeEnvironment.getApplication();
        file = new File(app.getFilesDir(), "checklists.json");
        // in-memory lists back to the asset's defaults, and no file, as on a first run
        file.delete();
        ChecklistStorage.load(app);
        // Deleted a second time because a load with no file can leave a seeded file behind. The
        // tests expect to start with no file at all.
        file.delete();
    }

    private static void idle() {
        // Runs the tasks already queued on the paused main looper without moving the clock. This
        // lets posted UI work, such as fragment transactions and dialogs, finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView openChecklists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_checklist, 0);
        // The menu action fires the same navigation handling as a drawer tap, and idling lets the
        // checklist fragment be committed.
        idle();
        // The lookup is scoped to the container, so it finds the list inside the fragment that was
        // just shown.
        return main.findViewById(R.id.container).findViewById(R.id.listView);
    }

    private static List<String> shown(ListView lv) {
        List<String> names = new ArrayList<>();
        // The adapter items are the list names as Strings, in display order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add((String) lv.getAdapter().getItem(i));
        return names;
    }

    /** Names stored in the file, read back by a fresh load. */
    private List<String> stored() {
        // The reload replaces the in-memory lists. Any Checklist object taken before this call is
        // stale, so callers must fetch it again afterwards.
        ChecklistStorage.load(app);
        return ChecklistStorage.getChecklistNames();
    }

    private static AlertDialog confirm() {
        // Takes the most recent dialog, so the step just before this must have shown one;
        // otherwise the result is null and the button lookup fails.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    /**
     * The add button sits beside the ListView in the same parent layout, so it is found through
     * the list's parent. The dialog's custom view is the EditText itself.
     */
    private void addList(ListView lv, String name) {
        ((View) lv.getParent()).findViewById(R.id.addNewListBtn).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        confirm();
    }

    private Checklist_List_Details openList(ListView lv, int position) {
        shadowOf(lv).performItemClick(position);
        idle();
        // Reading the next started activity consumes it. A tap on a row must have started the
        // detail activity, or next is null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Checklist_List_Details.class.getName(), next.getComponent().getClassName());
        // Builds the detail activity from the recorded intent, so it gets the extras that the list
        // screen put into it.
        Checklist_List_Details details = Robolectric.buildActivity(Checklist_List_Details.class, next).setup().get();
        idle();
        return details;
    }

    private static RecyclerView rows(Checklist_List_Details details) {
        // A RecyclerView creates no view holders until it has been measured and laid out. After
        // each data change the tests call rows() again so that fresh holders exist.
        return (RecyclerView) layout(details.findViewById(R.id.checklistItemsRV));
    }

    private static View layout(View v) {
        // A fixed 480x800 px size makes the first rows visible, so
        // findViewHolderForAdapterPosition returns holders for them. Rows below the bottom edge
        // would give null.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return v;
    }

    private static TextView row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.detailItemTV);
    }

    private static boolean struck(TextView tv) {
        // Checked items are drawn with the strike-through paint flag, so the tests read the
        // checked state from that flag.
        return (tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void firstOpenSeedsFileFromAssetAndListsNames() {
        ListView lv = openChecklists();
        // The names appear in the asset's order.
        assertEquals(Arrays.asList("Landscape", "Portrait", "Night sky"), shown(lv));
        assertTrue(file.exists());
        assertEquals(Arrays.asList("Landscape", "Portrait", "Night sky"), stored());
    }

    @Test
    public void addListConfirmShowsAndStoresNameOnceIgnoringCase() {
        ListView lv = openChecklists();
        addList(lv, "Travel");
        assertEquals(Arrays.asList("Landscape", "Portrait", "Night sky", "Travel"), shown(lv));
        // "tRAVEL" differs from "Travel" only in case, so it is rejected. The count stays at 4 and
        // the file keeps a single entry.
        addList(lv, "tRAVEL");
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals(Arrays.asList("Landscape", "Portrait", "Night sky", "Travel"), stored());
    }

    @Test
    public void longPressAsksAndConfirmDeletesListWithoutOpeningIt() {
        ListView lv = openChecklists();
        layout(lv.getRootView());
        View child = lv.getChildAt(1);
        // x = 10 lands inside the row, and y is the vertical centre of child 1, "Portrait".
        float x = 10, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for 1000 ms of virtual time passes the long-press timeout, so the long
        // click fires before ACTION_UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The long click consumes the gesture, so the item click that would start the detail
        // activity never happens.
        assertNull("a long press does not open the list", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Portrait"));
        confirm();
        assertEquals(Arrays.asList("Landscape", "Night sky"), shown(lv));
        assertEquals(Arrays.asList("Landscape", "Night sky"), stored());
    }

    @Test
    public void tapOpensDetailsWithTitleItemsAndDivider() {
        Checklist_List_Details details = openList(openChecklists(), 2);
        // Rebuilding the options menu makes the home item exist for clickMenuItem below.
        details.invalidateOptionsMenu();
        idle();
        assertEquals("Night sky", details.getSupportActionBar().getTitle());
        // clickMenuItem returns true only when the activity reports that it handled the item.
        assertTrue("Up is handled", shadowOf(details).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), details.getSupportParentActivityIntent().getComponent().getClassName());
        RecyclerView rv = rows(details);
        // The asset's "Night sky" list has six items, from "Sturdy tripod" to "Warm clothes".
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("Sturdy tripod", row(rv, 0).getText().toString());
        assertEquals("Warm clothes", row(rv, 5).getText().toString());
        assertEquals(1, rv.getItemDecorationCount());
        assertTrue(rv.getItemDecorationAt(0) instanceof DividerItemDecoration);
        // The gap between row 0's bottom and row 1's top comes from the divider decoration's item
        // offsets.
        assertTrue("divider space below each row", rv.getChildAt(1).getTop() > rv.getChildAt(0).getBottom());
    }

    @Test
    public void itemsToggleDeleteAddAndCheckAllAreKept() {
        Checklist_List_Details details = openList(openChecklists(), 1);
        RecyclerView rv = rows(details);
        // tap: checked and struck through
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 of "Portrait" was tapped; row 0 must stay unchanged.
        assertTrue(struck(row(rv, 1)));
        assertFalse(struck(row(rv, 0)));
        // long press on "85mm prime lens", CONFIRM removes it
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press shows a confirm dialog naming the item, and nothing is removed until the
        // positive button is pressed.
        idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("85mm prime lens"));
        confirm();
        // Fetched again after the removal. Old holders may be bound to other positions.
        rv = rows(details);
        assertEquals(4, rv.getAdapter().getItemCount());
        // "Reflector" moves from position 1 to 0 and keeps the checked state it got from the tap.
        assertEquals("Reflector", row(rv, 0).getText().toString());
        assertTrue(struck(row(rv, 0)));
        // add item: appended unchecked
        details.findViewById(R.id.addNewItemBtn).performClick();
        // The add dialog is posted, so the looper must run before the dialog can be read.
        idle();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Gaffer tape");
        confirm();
        rv = rows(details);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Gaffer tape", row(rv, 4).getText().toString());
        assertFalse(struck(row(rv, 4)));
        // check all: first item is checked, so every item becomes unchecked; again: all checked
        details.findViewById(R.id.checkAllItemsButton).performClick();
        rv = rows(details);
        for (int i = 0; i < 5; i++) assertFalse(struck(row(rv, i)));
        details.findViewById(R.id.checkAllItemsButton).performClick();
        rv = rows(details);
        for (int i = 0; i < 5; i++) assertTrue(struck(row(rv, i)));
        // all of it survives a reload from the file
        ChecklistStorage.load(app);
        // After the reload, index 1 is again "Portrait", now read back from the file.
        ChecklistStorage.selectChecklist(1);
        List<ChecklistItem> items = ChecklistStorage.getSelectedChecklist().getItems();
        assertEquals(5, items.size());
        assertEquals("Reflector", items.get(0).getName());
        assertEquals("Gaffer tape", items.get(4).getName());
        for (ChecklistItem item : items) assertTrue(item.getChecked());
    }

    @Test
    public void storageRules() throws Exception {
        // seeding: an existing file is read as it is, not replaced by the asset
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JSON has an unknown "extra" key, a "checked" given as the string "TRUE", an item
            // with no "checked", and a list with no "items". The assertions show that each of
            // these loads: "TRUE" reads as checked, a missing "checked" reads as unchecked, and a
            // list with no items loads as empty.
            out.write(("[{\"extra\":1,\"name\":\"Gear\",\"items\":[{\"checked\":\"TRUE\",\"itemname\":\"A\"},"
                    + "{\"itemname\":\"B\"}]},{\"name\":\"Empty\"}]").getBytes("UTF-8"));
        }
        assertEquals(Arrays.asList("Gear", "Empty"), stored());
        ChecklistStorage.selectChecklist(0);
        Checklist gear = ChecklistStorage.getSelectedChecklist();
        assertTrue(gear.getItems().get(0).getChecked());
        assertFalse(gear.getItems().get(1).getChecked());
        // names are matched ignoring case
        assertFalse(ChecklistStorage.addChecklist(app, "GEAR"));
        // "GEAR" matched "Gear" ignoring case and was refused, but "Gear bag" is a distinct name
        // and is appended at the end.
        assertTrue(ChecklistStorage.addChecklist(app, "Gear bag"));
        // toggle-all follows the first item: [true, false] -> [false, false] -> [true, true]
        ChecklistStorage.toggleAllItems(app, gear);
        assertFalse(gear.getItems().get(0).getChecked() || gear.getItems().get(1).getChecked());
        ChecklistStorage.toggleAllItems(app, gear);
        assertTrue(gear.getItems().get(0).getChecked() && gear.getItems().get(1).getChecked());
        // "Empty" has no items, so toggling all of them and toggling item 0 must leave it empty
        // (checked below) without failing.
        ChecklistStorage.selectChecklist(1);
        ChecklistStorage.toggleAllItems(app, ChecklistStorage.getSelectedChecklist());
        ChecklistStorage.toggleItem(app, ChecklistStorage.getSelectedChecklist(), 0);
        // round trip through the written file
        assertEquals(Arrays.asList("Gear", "Empty", "Gear bag"), stored());
        ChecklistStorage.selectChecklist(0);
        gear = ChecklistStorage.getSelectedChecklist();
        assertEquals("A", gear.getItems().get(0).getName());
        assertTrue(gear.getItems().get(0).getChecked() && gear.getItems().get(1).getChecked());
        ChecklistStorage.selectChecklist(1);
        assertTrue(ChecklistStorage.getSelectedChecklist().getItems().isEmpty());
        // a missing file is seeded from the asset again
        assertTrue(file.delete());
        assertEquals(Arrays.asList("Landscape", "Portrait", "Night sky"), stored());
    }
}
