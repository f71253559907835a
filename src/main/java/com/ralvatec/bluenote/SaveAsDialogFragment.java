/*
 * Shows a file-name dialog whose text field takes focus and asks for the soft keyboard, with the
 * default folder under external storage displayed next to it. The hosting activity must implement
 * SaveAsDialogListener; onAttach casts it and fails otherwise. The positive button is given a null
 * listener here and is wired when the dialog is shown, by SaveAsShowListener, so the name can be
 * checked before the dialog closes.
 */
package com.ralvatec.bluenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class SaveAsDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; SaveAsClickListener calls it with the typed name.
     */
    SaveAsDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SaveAsDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a wrong host fails at attach time
            // rather than at the first save.
            throw new ClassCastException(activity.toString()
                    + " must implement SaveAsDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.save_as_dialog, null);
        // This path is only displayed; onFileNameSaved receives just the file name.
        String defaultPath = Environment.getExternalStorageDirectory()
                .toString() + "/Bluenote/";
        final EditText fileNameEdit = (EditText) view
                .findViewById(R.id.file_name_edittext);
        focusAndShowKeyboard(fileNameEdit);
        TextView folderTV = (TextView) view.findViewById(R.id.folder_textview);
        folderTV.setText(defaultPath);
        // With null listeners the buttons keep the default handling, which dismisses the dialog.
        // SaveAsShowListener replaces the positive button's handling once the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new SaveAsShowListener(this, dialog, fileNameEdit));

        return dialog;
    }

    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).showSoftInput(view,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
