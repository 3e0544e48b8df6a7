/*
 * Input filter type that AbstractNumberInputDialog subclasses return to restrict entry.
 */
package de.quamerix.bcare.dialogs.input;

import android.text.InputFilter;

public interface IMinMaxInputFilter extends InputFilter {

}
