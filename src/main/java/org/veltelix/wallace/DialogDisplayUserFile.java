package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class DialogDisplayUserFile extends DialogFragment {
    /*
     *  This class is called from the activities identified by the sender codes below.
     *  It displays a dialog box to enter/verify the directory/file name.
     *
     *  A dialogFinished is provided which passes the result to the calling activity's callback.
     */

    private static final String TAG = "DialogDisplayUserFile";
    private View itemView;
    private EditText userFileNameView;
    /**
     * Each instance keeps the name and sender from its own arguments.
     */
    private String mUserFileName;
    private int mCallingEvent;
    private static final int P_MAIN_ACTIVITY = 1;
    private static final int P_EVENTS_DISPLAY = 2;
    private static final int P_DETAIL_DISPLAY = 3;
    private static final int P_SEARCH_1_DISPLAY = 4;
    private static final int P_SEARCH_2_DISPLAY = 5;
    private static final int P_MAIN_LOG_DISPLAY = 6;
    private static final int P_EVENT_DETAIL_DISPLAY = 7;
    private static final int P_SITE_MAP_DISPLAY = 8;
    private static final int P_SITE_MAP_SPLIT_DISPLAY = 9;
    private static final int P_IMAGE_DISPLAY = 10;

    /**
     * sender should be one of the P_ codes below. userFileName is shown for editing and is also
     * the value returned on Cancel.
     */
    public static DialogDisplayUserFile newInstance(int sender, String userFileName) {
        Bundle args = new Bundle();
        args.putInt("sender", sender);
        args.putString("filename", userFileName);
        DialogDisplayUserFile fragment = new DialogDisplayUserFile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing "sender" falls back to P_MAIN_ACTIVITY, so the host must then implement
        // MainCallBack.
        mCallingEvent = args.getInt("sender", P_MAIN_ACTIVITY);
        mUserFileName = args.getString("filename");
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.itemuserfilename, container,false);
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
        userFileNameView = itemView.findViewById(R.id.userFileName);
        userFileNameView.setText(mUserFileName);
        return itemView;
    }

    private void dialogFinished(int buttonClicked) {
        /*
         *  The user has either pressed 'Save' or 'Cancel'. If the user has selected 'Save' we will
         *  retrieve the directory/file entry previously entered. If the user has selected 'Cancel'
         *  we will not process any change done by the user.
         */

        String filename = mUserFileName;
        // Button code 2 is Save and 1 is Cancel. On Cancel the name given to newInstance is
        // returned unchanged, whatever was typed.
        if (buttonClicked == 2)
            filename = userFileNameView.getText().toString();
        // Each sender code picks the callback interface the hosting activity is cast to. A host
        // that does not implement it throws ClassCastException. The dialog closes itself once the
        // host has had the result.
        switch (mCallingEvent) {
            case P_MAIN_ACTIVITY:
                ((MainCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_EVENTS_DISPLAY:
                ((EventsDisplayCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_DETAIL_DISPLAY:
                ((DetailDisplayCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_SEARCH_1_DISPLAY:
                ((Search1DisplayCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_SEARCH_2_DISPLAY:
                ((Search2DisplayCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_MAIN_LOG_DISPLAY:
                ((MainLogCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_EVENT_DETAIL_DISPLAY:
                ((EventVersionCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_SITE_MAP_DISPLAY:
            case P_SITE_MAP_SPLIT_DISPLAY:
                ((MapViewCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            case P_IMAGE_DISPLAY:
                ((ImageViewCallBack) getActivity()).dialogDirFileFinished(buttonClicked, filename);
                break;
            // An unknown sender code reports nothing back.
            default:
                break;
        }
        dismiss();
    }
}
