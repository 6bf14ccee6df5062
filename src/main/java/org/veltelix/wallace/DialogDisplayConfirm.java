/*
 * Shows a message with confirm and cancel buttons and sends the user's choice, 2 for confirm or 1
 * for cancel, to the host activity. newInstance stores the message and a sender code in the
 * fragment's arguments, and onCreate reads them back. dialogFinished uses the sender code to pick
 * which callback interface the activity is cast to.
 */
package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class DialogDisplayConfirm extends DialogFragment {
    private static final String TAG = "DialogDisplayConfirm";
    private View itemView;
    private TextView lv_textMessage;

    /**
     * Each instance keeps the message and sender from its own arguments.
     */
    private String mMessage;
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
     * Values go in the arguments bundle rather than fields, so they are restored when the
     * framework re-creates the fragment.
     */
    public static DialogDisplayConfirm newInstance(String inputMessage, int callingEvent) {
        DialogDisplayConfirm fragment = new DialogDisplayConfirm();
        Bundle args = new Bundle();
        args.putString("message", inputMessage);
        args.putInt("sender", callingEvent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mMessage = args.getString("message");
        // A missing sender falls back to the main activity.
        mCallingEvent = args.getInt("sender", P_MAIN_ACTIVITY);

        // A back press closes the dialog without calling dialogFinished, so no callback runs.
        setCancelable(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        itemView = inflater.inflate(R.layout.itemconfirm, container, false);
        Button cb = itemView.findViewById(R.id.confirmButton);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 = confirm
                DialogDisplayConfirm.this.dialogFinished(2);
            }
        });
        cb = itemView.findViewById(R.id.cancelButton);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = cancel
                DialogDisplayConfirm.this.dialogFinished(1);
            }
        });
        lv_textMessage = itemView.findViewById(R.id.confirmText);
        // The text comes from the arguments read in onCreate, which runs before onCreateView.
        lv_textMessage.setText(mMessage);
        return itemView;
    }

    /**
     * The activity must implement the interface matching the sender code, or the cast throws
     * ClassCastException; an unknown code sends nothing. The dialog is not dismissed here.
     */
    private void dialogFinished(int userAction) {
        switch (mCallingEvent) {
            case P_MAIN_ACTIVITY:
                MainCallBack mainCallBack = (MainCallBack) getActivity();
                mainCallBack.dialogConfirmFinished(userAction);
                break;
            case P_EVENTS_DISPLAY:
                EventsDisplayCallBack eventsCallBack = (EventsDisplayCallBack) getActivity();
                eventsCallBack.dialogConfirmFinished(userAction);
                break;
            case P_DETAIL_DISPLAY:
                DetailDisplayCallBack detailCallBack = (DetailDisplayCallBack) getActivity();
                detailCallBack.dialogConfirmFinished(userAction);
                break;
            case P_SEARCH_1_DISPLAY:
                Search1DisplayCallBack search1Callback = (Search1DisplayCallBack) getActivity();
                search1Callback.dialogConfirmFinished(userAction);
                break;
            case P_SEARCH_2_DISPLAY:
                Search2DisplayCallBack search2Callback = (Search2DisplayCallBack) getActivity();
                search2Callback.dialogConfirmFinished(userAction);
                break;
            case P_MAIN_LOG_DISPLAY:
                MainLogCallBack mainLogCallback = (MainLogCallBack) getActivity();
                mainLogCallback.dialogConfirmFinished(userAction);
                break;
            case P_EVENT_DETAIL_DISPLAY:
                EventVersionCallBack eventVersionCallBack = (EventVersionCallBack) getActivity();
                eventVersionCallBack.dialogConfirmFinished(userAction);
                break;
            case P_SITE_MAP_DISPLAY:
            case P_SITE_MAP_SPLIT_DISPLAY:
                MapViewCallBack mapViewCallBack = (MapViewCallBack) getActivity();
                mapViewCallBack.dialogConfirmFinished(userAction);
                break;
            case P_IMAGE_DISPLAY:
                ImageViewCallBack imageViewCallBack = (ImageViewCallBack) getActivity();
                imageViewCallBack.dialogConfirmFinished(userAction);
                break;
            default:
                break;
        }

    }
}
