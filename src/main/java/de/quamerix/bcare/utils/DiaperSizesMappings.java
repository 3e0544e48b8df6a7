/*
 * Supplies the labels shown for diaper sizes and turns a stored size id into its label. The list
 * comes from the saved DIAPER_SIZES_TYPE preference or, when none is saved, from the device's
 * country. Ids are 1-based positions in that list.
 */
package de.quamerix.bcare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiaperSizesMappings
{
    public enum EDiaperSizesTypes
    {
        DEFAULT(1), GERMAN(2);

        /**
         * The number saved under DIAPER_SIZES_TYPE.
         */
        private int typeId;


        EDiaperSizesTypes(int typeId)
        {
            this.typeId = typeId;
        }

        public int getTypeId()
        {
            return this.typeId;
        }
    }


    // ---------------------------------------------------------------------------------+
    //                                PUBLIC METHODS                                    |
    // ---------------------------------------------------------------------------------+
    public static List<String> getDiaperSizes(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String countryCode = Locale.getDefault().getCountry();
        int selectedSizeType = sharedPreferences.getInt("DIAPER_SIZES_TYPE", -1);

        // A saved GERMAN id wins. With nothing saved (-1), the default locale's country DE selects
        // the German list. Any other saved value, including DEFAULT, gives the numeric list.
        if (selectedSizeType == EDiaperSizesTypes.GERMAN.getTypeId() ||
            (selectedSizeType == -1 && countryCode.equals("DE")))
        {
            return DiaperSizesMappings.getGermanValues();
        }
        else
        {
            return DiaperSizesMappings.getDefaultValues();
        }
    }

    public static String getDiaperSize(int sizeId, Context context)
    {
        String result = "";

        if (sizeId > 0)
        {
            List<String> sizes = DiaperSizesMappings.getDiaperSizes(context);

            // sizeId is 1-based: id 4 gives 3+ in the German list and 4 in the default one.
            if (sizes.size() >= sizeId)
            {
                result = sizes.get(sizeId - 1);
            }
        }

        // Ids past the end of the list come back as the number plus ?, so 8 with the default list
        // gives 8?. Ids of 0 or below give an empty string.
        if (result.isEmpty() && sizeId > 0)
        {
            result = sizeId + "?";
        }

        return result;
    }

    public static List<String> getDefaultValues()
    {
        List<String> result = new ArrayList<>();

        for (int i = 1; i < 8; i++)
        {
            result.add(String.valueOf(i));
        }
        return result;
    }

    public static List<String> getGermanValues()
    {
        List<String> result = new ArrayList<>();
        // The position sets the id, so inserting a label shifts the meaning of every stored id
        // after it.
        result.add("1");
        result.add("2");
        result.add("3");
        result.add("3+");
        result.add("4");
        result.add("4+");
        result.add("5");
        result.add("5+");
        result.add("6");
        result.add("7");
        result.add("8");
        return result;
    }
}
