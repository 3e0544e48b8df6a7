package de.quamerix.bcare.services.importstrategies;

import android.content.ContentValues;
import android.content.Context;

import de.quamerix.bcare.model.ImportRow;

import java.util.Set;

/**
 * Interface for import strategy implementation.
 */
public interface IImportStrategy {


    /**
     * Creates content values for import row.
     *
     * @param importRow row of data for which conversion will be done
     * @param allowedColumns names of the columns that may be copied directly
     * @param context context needed for handling resources ids
     * @return content values object
     */
    ContentValues getContentValuesForRow(ImportRow importRow, Set<String> allowedColumns, Context context);

    /**
     * @return name of the table this strategy handles
     */
    String getTablename();

    /**
     * @return new tablename for the table
     */
    String getRenamedTablename();
}
