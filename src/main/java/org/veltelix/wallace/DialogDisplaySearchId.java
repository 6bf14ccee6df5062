/*
 * Asks for a collection ID, looks it up, and marks the matching content entries for search before
 * telling the host activity the outcome. dialogFinished upper-cases the input and asks
 * checkCollectionId for its screen ID. When one is found, it calls updateCollection to set
 * searchItem on the collection, its screen and each ancestor screen below the floor level.
 * checkCollectionId must run first because it assigns mCr, which updateCollection writes through.
 * The callback always receives the user action, the ID and the screen ID, and the last two can be
 * null.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;
import java.util.Vector;

public class DialogDisplaySearchId extends DialogFragment {
    private static final String TAG = "DialogDisplaySearchId";
    private View searchView;
    private EditText userCollectionId;
    /**
     * Each instance keeps the sender from its own arguments.
     */
    private int mCallingEvent;
    /**
     * Assigned in checkCollectionId from MyImageMap's saved resolver and reused by
     * updateCollection.
     */
    private static ContentResolver mCr;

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
     * Column order fixes the cursor indexes 0, 1 and 2 read in checkCollectionId.
     */
    private static final String[] COLLECTION_PROJECTION = new String[] {
            "_id",
            "collectionId",
            "screenId"

    };

    /**
     * The sender is stored in the arguments bundle, so it survives fragment re-creation.
     */
    public static DialogDisplaySearchId newInstance(int sender) {
        DialogDisplaySearchId fragment = new DialogDisplaySearchId();
        Bundle args = new Bundle();
        args.putInt("sender", sender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mCallingEvent = args.getInt("sender", P_MAIN_ACTIVITY);

        setCancelable(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        searchView = inflater.inflate(R.layout.searchitemid, container, false);
        userCollectionId = searchView.findViewById(R.id.userCollectionId);
        // Each new view starts with an empty field.
        userCollectionId.setText("");
        Button cb = searchView.findViewById(R.id.searchButton);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 = search
                DialogDisplaySearchId.this.dialogFinished(2);}
        });
        cb = searchView.findViewById(R.id.cancelButton);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = cancel
                DialogDisplaySearchId.this.dialogFinished(1);}
        });

        return searchView;
    }

    /**
     * Returns the screenId of the last row read for this collectionId, or null when no row
     * matches. The match is exact, so case must already agree with the stored ID.
     */
    private String checkCollectionId(String inputCollId) {
        // check to see whether the collectionId is in the database
        // if it is this method will return the screen ID.

        mCr = MyImageMap.getSavedContentResolver();

        String outputData = null;
        String whereClause = "collectionId = ? ";
        String[] whereArgs = new String[1];
        whereArgs[0] = inputCollId;
        String sortOrder = "collectionId ASC ";
        Cursor collectionData = mCr.query(DataContentProvider.SEARCH_COLLECTION_URI, COLLECTION_PROJECTION,
                whereClause,
                whereArgs,
                sortOrder);

        while (collectionData.moveToNext()) {
            try {
                int id = collectionData.getInt(0);
                String collId = collectionData.getString(1);
                String screenId = collectionData.getString(2);
                outputData = screenId;
            } catch (NumberFormatException e) {
                MyImageMap.outputLogEntry("getCollectionData", getActivity().getApplicationContext().getString(R.string.message26));
            }
        }

        collectionData.close();

        return outputData;

    }

    /**
     * Collects collId, screenId and then each parent returned by MyImageMap.getScreenParentId
     * until it returns null, "floor1" or "floor2", none of which are added. Example: collection
     * "A12" on screen "S3", whose parent is "S2", whose parent is "floor1", gives the list A12,
     * S3, S2.
     */
    private void updateCollection(String collId, String screenId) {
        // set the searchItem flag in the database for this collectionId.
        boolean searchParent = true;
        String nextScreenId = screenId;

        // Starts with room for 4 IDs and grows by 2.
        Vector<String> screenIds = new Vector<>(4, 2);
        screenIds.add(collId);
        screenIds.add(screenId);

        while (searchParent) {
            // get the screen ID for the parent of the screen with nextScreenId
            nextScreenId = MyImageMap.getScreenParentId(nextScreenId);
            if (nextScreenId != null && !nextScreenId.equals("floor1") && !nextScreenId.equals("floor2")) {
                screenIds.add(nextScreenId);
            }
            else {
                searchParent = false;
            }
        }

        // Every ID, screen IDs included, is matched against the collectionId column of the content
        // table.
        for (int i = 0; i < screenIds.size(); i++ ) {
            String whereClause = "collectionId = ? ";
            String[] whereArgs = new String[1];
            whereArgs[0] = screenIds.get(i);

            // flag this entry as a search item
            ContentValues values = new ContentValues();
            values.put("searchItem", 1);
            // An ID with no content row updates nothing, and no error is raised.
            mCr.update(DataContentProvider.CONTENT_URI, values, whereClause, whereArgs);
        }

    }
    /**
     * Resolves the search, then calls the host callback for the sender code; the activity must
     * implement that interface or the cast throws ClassCastException. The dialog is not dismissed
     * here.
     */
    private void dialogFinished(int userAction) {
        String collectionId = null;
        String outputData = null;
        String outputScreenId = null;
        if (userAction == 2) {
            // check the database for whether the user's input collection id is valid
            collectionId = userCollectionId.getText().toString().toUpperCase(Locale.ROOT);
            outputData = checkCollectionId(collectionId);
            if (outputData != null) {
                outputScreenId = outputData;
                // set the searchItem flag for this collection and its parent screens
                updateCollection(collectionId, outputData);
            }
        }

        // On cancel both collectionId and outputScreenId stay null; an ID that is not found keeps
        // collectionId and leaves outputScreenId null.
        switch (mCallingEvent) {
            case P_MAIN_ACTIVITY:
                MainCallBack mainCallBack = (MainCallBack) getActivity();
                mainCallBack.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_EVENTS_DISPLAY:
                EventsDisplayCallBack eventsCallBack = (EventsDisplayCallBack) getActivity();
                eventsCallBack.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_DETAIL_DISPLAY:
                DetailDisplayCallBack detailCallBack = (DetailDisplayCallBack) getActivity();
                detailCallBack.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_SEARCH_1_DISPLAY:
                Search1DisplayCallBack search1Callback = (Search1DisplayCallBack) getActivity();
                search1Callback.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_SEARCH_2_DISPLAY:
                Search2DisplayCallBack search2Callback = (Search2DisplayCallBack) getActivity();
                search2Callback.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_MAIN_LOG_DISPLAY:
                MainLogCallBack mainLogCallback = (MainLogCallBack) getActivity();
                mainLogCallback.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_EVENT_DETAIL_DISPLAY:
                EventVersionCallBack eventVersionCallBack = (EventVersionCallBack) getActivity();
                eventVersionCallBack.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_SITE_MAP_DISPLAY:
            case P_SITE_MAP_SPLIT_DISPLAY:
                MapViewCallBack mapViewCallBack = (MapViewCallBack) getActivity();
                mapViewCallBack.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            case P_IMAGE_DISPLAY:
                ImageViewCallBack imageViewCallBack = (ImageViewCallBack) getActivity();
                imageViewCallBack.dialogSearchIdFinished(userAction, collectionId, outputScreenId);
                break;
            // An unknown sender code reports nothing, although the searchItem flags are already
            // written.
            default:
                break;
        }
    }
}
