/*
 * Maps each cursor row to a Child, combining the three stored birthday parts into one calendar and
 * an optional profile image name. Children are returned in cursor order.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.data.db.definition.TableDefinitionChilds.EChildColumn;
import de.quamerix.bcare.model.Child;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerChilds implements IResultSetHandler<List<Child>> {

    @Override
    public List<Child> getData(Cursor cursor) {

        List<Child> childs = new ArrayList<Child>();

        while (cursor.moveToNext()) {

            int id = cursor.getInt(cursor.getColumnIndex(EChildColumn.ID.name()));
            String name = cursor.getString(cursor.getColumnIndex(EChildColumn.NAME.name()));
            String firstName = cursor.getString(cursor.getColumnIndex(EChildColumn.FIRST_NAME.name()));
            int gender = cursor.getInt(cursor.getColumnIndex(EChildColumn.GENDER.name()));

            int year = cursor.getInt(cursor.getColumnIndex(EChildColumn.BIRTHDAY_YEAR.name()));
            int month = cursor.getInt(cursor.getColumnIndex(EChildColumn.BIRTHDAY_MONTH.name()));
            int day = cursor.getInt(cursor.getColumnIndex(EChildColumn.BIRTHDAY_DAY.name()));

            // The month goes straight into GregorianCalendar, which counts months from zero, so
            // the stored month must be 0 to 11. For example, year 2020, month 0 and day 15 give 15
            // January 2020. A gender value of 1 gives true, and any other value, including 0,
            // gives false.
            Child child = new Child(id, name, firstName, new GregorianCalendar(year, month, day), (gender == 1) ? true : false);

            String profilImage = cursor.getString(cursor.getColumnIndex(EChildColumn.PROFIL_IMAGE.name()));
            // A null or empty image column leaves the child's profile image name untouched.
            if (StringUtils.isNotEmpty(profilImage)) {
                child.setProfilImageName(profilImage);
            }
            childs.add(child);
        }

        return childs;
    }
}
