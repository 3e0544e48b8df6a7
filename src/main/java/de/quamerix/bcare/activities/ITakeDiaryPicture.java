/*
 * Declares a single action, takeDiaryPicture, that takes no arguments and returns nothing.
 */
package de.quamerix.bcare.activities;

public interface ITakeDiaryPicture {

    void takeDiaryPicture();
}
