/*
 * Robolectric tests check two things: that opening the database creates every registered table
 * with its seeded default rows, and that deleting a child through the service layer also removes
 * that child's tasks. Both tests reach the database through the singleton from
 * DatabaseHelper.getInstance and read row counts with DatabaseUtils.
 */
package de.quamerix.bcare.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.AppTestSupport;
import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.tasks.ServiceTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so both tests start from the database helper state that
        // AppTestSupport sets up.
        AppTestSupport.forgetDatabaseHelper();
    }

    private long count(String table) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Each count call asserts again that the registry holds 25 table definitions, so any
        // change to the registry fails every test that uses count.
        assertEquals(25, DatabaseHelper.getRegisteredTableDefinitions().size());
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void createsDatabaseWithDefaultData() {
        // The returned list is discarded; only the call's effect of going through the app's
        // service layer before the tables are inspected matters.
        new ServiceChild(context).getChildren();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(25, DatabaseHelper.getRegisteredTableDefinitions().size());
        for (ITableDefinition definition : DatabaseHelper.getRegisteredTableDefinitions()) {
            // Counts sqlite_master rows of type table with this name, so exactly one means the
            // table exists; the table name is the failure message, which shows which table is
            // missing.
            assertEquals(definition.getTableName(), 1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{definition.getTableName()}));
        }
        assertEquals(42, count("checkup_alarm_dates"));
        assertEquals(100, count("child_percentile_definitions"));
        assertEquals(7, count("child_diary_event_types"));
        assertEquals(3, count("hygiene_specifics"));
        assertEquals(4, count("food_type"));
        // No child rows are seeded, unlike the lookup tables above.
        assertEquals(0, count("child"));
    }

    @Test
    public void deletingChildDeletesItsTasks() {
        ServiceChild serviceChild = new ServiceChild(context);
        Child child = new Child("Muster", "Ben", new GregorianCalendar(2021, Calendar.JUNE, 1), true);
        // child.getId() is only read after this save, both for the task and for the delete.
        serviceChild.saveChild(child, null);
        assertNotNull(new ServiceTask(context).createTask(new Task<>(child.getId(), ETaskType.PLAY)));
        assertEquals(1, count("task"));

        assertTrue(serviceChild.deleteChild(child.getId()));

        assertEquals(0, count("child"));
        // The task row disappears although only the child was deleted.
        assertEquals(0, count("task"));
    }
}
