/*
 * Lists the categories of common statistics; they carry no ids or label resources.
 */
package de.quamerix.bcare.activities.constants;

public enum ECommonStatisticType
{
    BREAST_FEEDING, BOTTLE, COMPLEMENTARY_FOOD, EXPRESS, BATH, DIAPERS, SLEEP, MEDICINE, PLAY
}
