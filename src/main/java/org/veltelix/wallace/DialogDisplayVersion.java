/*
 * Shows the application's version in a dialog whose only control is a Return button. newInstance
 * stores the caller's sender code in the fragment arguments, onCreate reads it back, and the
 * Return click passes through dialogFinished to the matching host callback. dialogFinished never
 * calls dismiss, so closing is left to the host's dialogVersionFinished, as DisplayEvents does
 * with versionDialog.dismiss().
 */
package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class DialogDisplayVersion extends DialogFragment {
    /*
     *  This class is called from the activities identified by the sender codes below.
     *  It displays a dialog box which informs the user about the version of the application.
     *
     *  A dialogFinished is provided which calls back the calling activity to close the dialog box.
     */

    private static final String TAG = "DialogDisplayVersion";
    private View itemView;
    /**
     * Each instance keeps the sender from its own arguments.
     */
    private int mCallingEvent;
    /**
     * Each code must equal the ACTIVITY_NO the calling activity passes to newInstance; for
     * example, DisplayEvents passes 2, which routes to EventsDisplayCallBack.
     */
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
     * The sender goes in the arguments bundle rather than a field because the fragment manager
     * keeps arguments when it recreates the fragment, for example after a rotation.
     */
    public static DialogDisplayVersion newInstance(int sender) {
        Bundle args = new Bundle();
        args.putInt("sender", sender);
        DialogDisplayVersion fragment = new DialogDisplayVersion();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the "sender" key is missing, the code falls back to 1, so the result goes to a
        // MainCallBack host.
        mCallingEvent = args.getInt("sender", P_MAIN_ACTIVITY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.itemversion, container,false);
        Button returnButton = itemView.findViewById(R.id.returnButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFinished();
            }
        });
        return itemView;
    }

    private void dialogFinished() {
        /*
         *  The user has pressed 'Return'. Call the callback function of the calling method.
         */

        switch (mCallingEvent) {
            // Each case casts the hosting activity to the interface for that sender; a host that
            // does not implement it throws ClassCastException.
            case P_MAIN_ACTIVITY:
                ((MainCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_EVENTS_DISPLAY:
                ((EventsDisplayCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_DETAIL_DISPLAY:
                ((DetailDisplayCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_SEARCH_1_DISPLAY:
                ((Search1DisplayCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_SEARCH_2_DISPLAY:
                ((Search2DisplayCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_MAIN_LOG_DISPLAY:
                ((MainLogCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_EVENT_DETAIL_DISPLAY:
                ((EventVersionCallBack) getActivity()).dialogVersionFinished();
                break;
            // Codes 8 and 9 both report to MapViewCallBack.
            case P_SITE_MAP_DISPLAY:
            case P_SITE_MAP_SPLIT_DISPLAY:
                ((MapViewCallBack) getActivity()).dialogVersionFinished();
                break;
            case P_IMAGE_DISPLAY:
                ((ImageViewCallBack) getActivity()).dialogVersionFinished();
                break;
            // An unknown code calls nothing, and because nothing here dismisses the dialog, it
            // stays on screen.
            default:
                break;
        }
    }
}
