package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class DialogDisplayUserNotes extends DialogFragment {
    /*
     *  This class is called from an activity implementing DetailDisplayCallBack.
     *  It allows the user to add/change notes.
     *
     *  A dialogFinished is provided which passes the notes to the calling activity's callback.
     */

    private static final String TAG = "DialogDisplayUserNotes";
    private View itemView;
    private EditText userNoteView;
    /**
     * Each instance keeps the notes from its own arguments.
     */
    private String mUserNotes;
    private static final int P_MAIN_ACTIVITY = 1;
    private static final int P_SITEMAPS = 2;

    public static DialogDisplayUserNotes newInstance(String notes) {
        Bundle args = new Bundle();
        args.putString("notes", notes);
        DialogDisplayUserNotes fragment = new DialogDisplayUserNotes();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mUserNotes = args.getString("notes");
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.itemusernotes, container,false);
        Button saveButton = itemView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFinished(2);
            }
        });
        Button cancelButton = itemView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFinished(1);
            }
        });
        userNoteView = itemView.findViewById(R.id.userNote);
        userNoteView.setText(mUserNotes);
        return itemView;
    }

    private void dialogFinished(int buttonClicked) {
        /*
         *  The user has either pressed 'Save' or 'Cancel'. If the user has selected 'Save' we will
         *  retrieve the user entry previously entered. If the user has selected 'Cancel' we will
         *  not process any change done by the user.
         */

        String userNote = mUserNotes;
        // 2 is Save and 1 is Cancel. Cancel returns the notes given to newInstance unchanged.
        if (buttonClicked == 2)
            userNote = userNoteView.getText().toString();
        ((DetailDisplayCallBack) getActivity()).dialogUserNotesFinished(buttonClicked, userNote);
        return;
    }
}
