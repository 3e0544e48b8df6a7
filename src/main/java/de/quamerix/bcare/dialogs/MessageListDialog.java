/*
 * Shows a read-only list of message strings with a single OK button. Messages go into the argument
 * bundle under one key. They are added either all at once through setListViewMessages or one
 * string resource at a time through setMessage. initializeDialogContentView reads that list back
 * when the dialog is built and feeds it to an ArrayAdapter.
 */
package de.quamerix.bcare.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import de.quamerix.bcare.base.R;

import java.util.ArrayList;

public class MessageListDialog extends AbstractBaseConfirmationDialog {

    private static final String LIST_ADAPTER_ELEMENTS = "de.quamerix.bcare.dialogs.LIST_ADAPTER_ELEMENTS";

    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

        // OK only closes the dialog; no result is passed back.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }

        };
    }

    @Override
    protected void initializeDialogContentView(Dialog dialog) {

        Button button = (Button) dialog.findViewById(R.id.dialogButtonConfirmation);
        button.setText(R.string.button_ok);

        View cancelButton = dialog.findViewById(R.id.dialogButtonCancel);
        // INVISIBLE rather than GONE keeps the cancel button's space in the layout.
        cancelButton.setVisibility(View.INVISIBLE);

        // simple_list_item_2 has two text views; each message is bound to text2, so text1 stays
        // empty.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text2);
        ArrayList<String> elements = this.getArguments().getStringArrayList(LIST_ADAPTER_ELEMENTS);

        // A missing or empty list leaves the adapter empty, and the ListView shows no rows.
        if(elements != null && !elements.isEmpty()) {
            for (String element: elements) {
                arrayAdapter.add(element);
            }
        }

        ListView listView = (ListView) dialog.findViewById(R.id.messageDialogMessageList);
        listView.setAdapter(arrayAdapter);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_fragment_message_list;
    }

    public void setListViewMessages(ArrayList<String> messages) {
        // Replaces any list stored before, including messages added through setMessage.
        this.getBundle().putStringArrayList(LIST_ADAPTER_ELEMENTS, messages);
    }

    /**
     * Sets the given string to the dialog elements list.
     *
     * @param resourceId    = the content for the message text
     */
    @Override
    public void setMessage(int resourceId) {

        // A resource id of 0 is ignored. The string is resolved through getActivity, so this needs
        // the fragment to be attached. Repeated calls append messages in call order.
        if(resourceId != 0) {

            ArrayList<String> elements = getBundle().getStringArrayList(LIST_ADAPTER_ELEMENTS);

            if (elements == null) {
                elements = new ArrayList<>();
                getBundle().putStringArrayList(LIST_ADAPTER_ELEMENTS, elements);
            }

            elements.add(getActivity().getString(resourceId));
        }
    }
}
