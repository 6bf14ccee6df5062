/*
 * Lets the user pick one collection category from a radio group and reports it to the host
 * activity, with confirm (2) or cancel (1). The sender code from newInstance, read back in
 * onCreate, chooses the callback interface in dialogFinished. That method maps the checked button
 * to a DataContentProvider category constant and then dismisses the dialog.
 */
package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

public class DialogDisplayDownload extends DialogFragment {
    private static final String TAG = "DialogDisplayDownload";
    private View itemView;
    private RadioGroup radioGroup;
    private int selectedId;

    /**
     * Each instance keeps the sender from its own arguments.
     */
    private int mCallingEvent;

    // values for mCallingEvent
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
     * The sender goes in the arguments bundle, so it is restored when the fragment is re-created.
     */
    public static DialogDisplayDownload newInstance(int callingEvent) {
        DialogDisplayDownload fragment = new DialogDisplayDownload();
        Bundle args = new Bundle();
        args.putInt("sender", callingEvent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing sender falls back to the main activity.
        mCallingEvent = args.getInt("sender", P_MAIN_ACTIVITY);

        setCancelable(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.itemdownload, container, false);
        // Kept so dialogFinished can read the checked button when a button is pressed.
        radioGroup = itemView.findViewById(R.id.userGroupRadio);
        Button cb = itemView.findViewById(R.id.confirmButton);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 = confirm
                DialogDisplayDownload.this.dialogFinished(2);
            }
        });

        cb = itemView.findViewById(R.id.cancelButton);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = cancel
                DialogDisplayDownload.this.dialogFinished(1);
            }
        });

        return itemView;
    }

    /**
     * Sends displayType through the callback matching the sender code; the activity must implement
     * that interface or the cast throws ClassCastException.
     */
    private void dialogFinished(int userAction) {
        // 0 when nothing is selected or the dialog was cancelled
        int displayType = 0;
        // Checked only on confirm. A radio group has at most one checked id, so at most one test
        // matches; with none checked the id is -1 and displayType stays 0.
        if (userAction == 2) {
            // The two armour buttons map to different constants, P_ARMOUR_1 and P_ARMOUR.
            if (radioGroup.getCheckedRadioButtonId() == R.id.armour_id1) {
                displayType = DataContentProvider.P_ARMOUR_1;
            }
            if (radioGroup.getCheckedRadioButtonId() == R.id.armour_id2) {
                displayType = DataContentProvider.P_ARMOUR;
            }
            if (radioGroup.getCheckedRadioButtonId() == R.id.ceramic_id2) {
                displayType = DataContentProvider.P_CERAMICS;
            }
            if (radioGroup.getCheckedRadioButtonId() == R.id.furniture_id3) {
                displayType = DataContentProvider.P_FURNITURE;
            }
            if (radioGroup.getCheckedRadioButtonId() == R.id.sculpture_id4) {
                displayType = DataContentProvider.P_SCULPTURE;
            }
            if (radioGroup.getCheckedRadioButtonId() == R.id.workofart_id5) {
                displayType = DataContentProvider.P_WORKOFART;
            }
        }

        // displayType arrives in the callback's second argument, the download item number.
        switch (mCallingEvent) {
            // Example: confirm with the ceramics button checked, sent from the main activity,
            // calls dialogDownloadFinished(2, P_CERAMICS).
            case P_MAIN_ACTIVITY:
                MainCallBack mainCallBack = (MainCallBack) getActivity();
                mainCallBack.dialogDownloadFinished(userAction, displayType);
                break;
            case P_EVENTS_DISPLAY:
                EventsDisplayCallBack eventsCallBack = (EventsDisplayCallBack) getActivity();
                eventsCallBack.dialogDownloadFinished(userAction, displayType);
                break;
            case P_DETAIL_DISPLAY:
                DetailDisplayCallBack detailCallBack = (DetailDisplayCallBack) getActivity();
                detailCallBack.dialogDownloadFinished(userAction, displayType);
                break;
            case P_SEARCH_1_DISPLAY:
                Search1DisplayCallBack search1Callback = (Search1DisplayCallBack) getActivity();
                search1Callback.dialogDownloadFinished(userAction, displayType);
                break;
            case P_SEARCH_2_DISPLAY:
                Search2DisplayCallBack search2Callback = (Search2DisplayCallBack) getActivity();
                search2Callback.dialogDownloadFinished(userAction, displayType);
                break;
            case P_MAIN_LOG_DISPLAY:
                MainLogCallBack mainLogCallBack = (MainLogCallBack) getActivity();
                mainLogCallBack.dialogDownloadFinished(userAction, displayType);
                break;
            case P_EVENT_DETAIL_DISPLAY:
                EventVersionCallBack eventVersionCallBack = (EventVersionCallBack) getActivity();
                eventVersionCallBack.dialogDownloadFinished(userAction, displayType);
                break;
            case P_SITE_MAP_DISPLAY:
            case P_SITE_MAP_SPLIT_DISPLAY:
                MapViewCallBack mapViewCallBack = (MapViewCallBack) getActivity();
                mapViewCallBack.dialogDownloadFinished(userAction, displayType);
                break;
            case P_IMAGE_DISPLAY:
                ImageViewCallBack imageViewCallBack = (ImageViewCallBack) getActivity();
                imageViewCallBack.dialogDownloadFinished(userAction, displayType);
            // An unknown sender code sends nothing, but the dialog still closes below.
            default:
                break;
        }
        // The dialog closes itself after any host has had the result.
        dismiss();
    }
}
