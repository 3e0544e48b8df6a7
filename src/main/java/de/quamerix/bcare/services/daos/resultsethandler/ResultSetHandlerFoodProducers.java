/*
 * Groups food producer rows by eat type into a map from EEatType to its producers. Within each
 * list, rows keep their cursor order. Rows whose type code has no EEatType are dropped.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.data.db.definition.TableDefinitionFoodProducer.EFoodProducerColumn;
import de.quamerix.bcare.model.FoodProducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultSetHandlerFoodProducers implements IResultSetHandler<Map<EEatType, List<FoodProducer>>> {

    @Override
    public Map<EEatType, List<FoodProducer>> getData(Cursor cursor) {

        Map<EEatType, List<FoodProducer>> foodProducerMap = new HashMap<EEatType, List<FoodProducer>>();

        while (cursor.moveToNext()) {

            EEatType foodType = EEatType.getType(cursor.getInt(cursor.getColumnIndex(EFoodProducerColumn.TYPE.name())));

            // A null from getType means the stored code matches no eat type, so the row is skipped
            // without creating a map entry.
            if (foodType == null) {
                continue;
            }

            List<FoodProducer> foodProducers = foodProducerMap.get(foodType);

            // Each list is created the first time its type is seen. The map therefore holds only
            // types that have at least one producer, and callers must expect a null for any
            // missing type.
            if (foodProducers == null) {
                foodProducers = new ArrayList<FoodProducer>();
                foodProducerMap.put(foodType, foodProducers);
            }

            // Each producer keeps the resolved enum type, not the raw integer code.
            FoodProducer fp = new FoodProducer(cursor.getInt(cursor.getColumnIndex(EFoodProducerColumn.ID.name())), cursor.getString(cursor.getColumnIndex(EFoodProducerColumn.NAME.name())), foodType);
            foodProducers.add(fp);
        }

        return foodProducerMap;
    }
}
