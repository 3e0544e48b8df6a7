/*
 * Groups food type rows by eat type into a map from EEatType to named FoodType entries, with each
 * list in cursor order. Rows with an unknown type code are skipped, and so are rows with an empty
 * name.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodType.EFoodTypeColumn;
import de.quamerix.bcare.model.FoodType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResultSetHandlerFoodType implements IResultSetHandler<Map<EEatType, List<FoodType>>> {

    @Override
    public Map<EEatType, List<FoodType>> getData(Cursor cursor) {

        Map<EEatType, List<FoodType>> foodTypeMap = new HashMap<EEatType, List<FoodType>>();

        while (cursor.moveToNext()) {

            EEatType foodType = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EFoodTypeColumn.TYPE.name())));

            // An unknown type code gives null here, and such a row adds nothing to the map.
            if (foodType == null) {
                continue;
            }

            List<FoodType> foodTypes = foodTypeMap.get(foodType);

            // The list is created before the name check. A type whose rows all have empty names
            // therefore maps to an empty list rather than being absent.
            if (foodTypes == null) {
                foodTypes = new ArrayList<FoodType>();
                foodTypeMap.put(foodType, foodTypes);
            }

            String name = cursor.getString(cursor.getColumnIndex(EFoodTypeColumn.NAME.name()));

            // Null and empty names both fail this check, so the row creates no entry.
            if (StringUtils.isNotEmpty(name)) {

                FoodType ft = new FoodType(cursor.getInt(cursor.getColumnIndex(EFoodTypeColumn.ID.name())), name, foodType);
                // Every entry loaded here gets a name id of -1. The name comes only from the
                // stored name column.
                ft.setNameId(-1);
                foodTypes.add(ft);
            }
        }

        return foodTypeMap;
    }
}
