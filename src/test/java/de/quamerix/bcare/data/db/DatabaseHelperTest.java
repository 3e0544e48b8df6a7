package de.quamerix.bcare.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.data.db.definition.ITableDefinition;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.tasks.ServiceTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private long count(String table) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(25, DatabaseHelper.getRegisteredTableDefinitions().size());
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void createsDatabaseWithDefaultData() {
        new ServiceChild(context).getChildren();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertEquals(25, DatabaseHelper.getRegisteredTableDefinitions().size());
        for (ITableDefinition definition : DatabaseHelper.getRegisteredTableDefinitions()) {
            assertEquals(definition.getTableName(), 1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[]{definition.getTableName()}));
        }
        assertEquals(42, count("checkup_alarm_dates"));
        assertEquals(100, count("child_percentile_definitions"));
        assertEquals(7, count("child_diary_event_types"));
        assertEquals(3, count("hygiene_specifics"));
        assertEquals(4, count("food_type"));
        assertEquals(0, count("child"));
    }

    @Test
    public void storedChildComesBack() {
        ServiceChild serviceChild = new ServiceChild(context);
        Child child = new Child("Muster", "Anna", new GregorianCalendar(2020, Calendar.MARCH, 14), false);

        assertTrue(serviceChild.saveChild(child, null));
        Child loaded = serviceChild.getChild(child.getId());

        assertNotNull(loaded);
        assertEquals("Muster", loaded.getName());
        assertEquals("Anna", loaded.getFirstname());
        assertEquals(false, loaded.isMale());
        assertEquals(2020, loaded.getBirthday().get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, loaded.getBirthday().get(Calendar.MONTH));
        assertEquals(14, loaded.getBirthday().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void deletingChildDeletesItsTasks() {
        ServiceChild serviceChild = new ServiceChild(context);
        Child child = new Child("Muster", "Ben", new GregorianCalendar(2021, Calendar.JUNE, 1), true);
        serviceChild.saveChild(child, null);
        assertNotNull(new ServiceTask(context).createTask(new Task<>(child.getId(), ETaskType.PLAY)));
        assertEquals(1, count("task"));

        assertTrue(serviceChild.deleteChild(child.getId()));

        assertEquals(0, count("child"));
        assertEquals(0, count("task"));
    }
}
