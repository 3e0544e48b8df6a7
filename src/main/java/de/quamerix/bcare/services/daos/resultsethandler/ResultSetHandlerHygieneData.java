/*
 * Groups hygiene rows by hygiene type into a map from EHygieneType to HygieneData, with each list
 * in cursor order. Rows whose type code resolves to no EHygieneType are skipped.
 */
package de.quamerix.bcare.services.daos.resultsethandler;

import android.database.Cursor;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.data.db.definition.TableDefinitionHygieneProducer.EHygieneProducerColumn;
import de.quamerix.bcare.model.HygieneData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultSetHandlerHygieneData implements IResultSetHandler<Map<EHygieneType, List<HygieneData>>> {

    @Override
    public Map<EHygieneType, List<HygieneData>> getData(Cursor cursor) {

        Map<EHygieneType, List<HygieneData>> hygieneDataMap = new HashMap<EHygieneType, List<HygieneData>>();

        while (cursor.moveToNext()) {

            EHygieneType hygieneType = EHygieneType.getType(cursor.getInt(cursor.getColumnIndex(EHygieneProducerColumn.TYPE.name())));

            // A null from getType marks a code with no matching hygiene type, and the row is
            // ignored.
            if (hygieneType == null) {
                continue;
            }

            List<HygieneData> hygieneDatas = hygieneDataMap.get(hygieneType);

            // Lists are made lazily, so only types that have at least one row appear as keys, and
            // a lookup for any other type gives null.
            if (hygieneDatas == null) {
                hygieneDatas = new ArrayList<HygieneData>();
                hygieneDataMap.put(hygieneType, hygieneDatas);
            }

            // Each entry keeps the row's id and name together with the resolved enum type.
            HygieneData hd = new HygieneData(cursor.getInt(cursor.getColumnIndex(EHygieneProducerColumn.ID.name())), cursor.getString(cursor.getColumnIndex(EHygieneProducerColumn.NAME.name())), hygieneType);
            hygieneDatas.add(hd);
        }

        return hygieneDataMap;
    }
}
