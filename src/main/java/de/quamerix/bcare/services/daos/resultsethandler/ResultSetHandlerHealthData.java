/*
 * Groups health rows by health type into a map from EHealthType to HealthData, with each list in
 * cursor order. Rows whose type code has no matching EHealthType are left out.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHealthProducer.EHealthProducerColumn;
import de.quamerix.bcare.model.HealthData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultSetHandlerHealthData implements IResultSetHandler<Map<EHealthType, List<HealthData>>> {

    @Override
    public Map<EHealthType, List<HealthData>> getData(Cursor cursor) {

        Map<EHealthType, List<HealthData>> healthDataMap = new HashMap<EHealthType, List<HealthData>>();

        while (cursor.moveToNext()) {

            EHealthType healthType = EHealthType.getType(cursor.getInt(cursor.getColumnIndex(EHealthProducerColumn.TYPE.name())));

            // getType gives null for an unknown code, and such a row is skipped before any map
            // entry is made.
            if (healthType == null) {
                continue;
            }

            List<HealthData> healthDatas = healthDataMap.get(healthType);

            // The list for a type is created on first use. Types with no rows are absent from the
            // map rather than mapped to an empty list.
            if (healthDatas == null) {
                healthDatas = new ArrayList<HealthData>();
                healthDataMap.put(healthType, healthDatas);
            }

            // Each entry takes its id and name from the cursor, plus the resolved enum type.
            HealthData hd = new HealthData(cursor.getInt(cursor.getColumnIndex(EHealthProducerColumn.ID.name())), cursor.getString(cursor.getColumnIndex(EHealthProducerColumn.NAME.name())), healthType);
            healthDatas.add(hd);
        }

        return healthDataMap;
    }
}
