/*
 * Feeds log rows from a Cursor into a RecyclerView. getItemCount reports the cursor's row count,
 * and onCreateViewHolder inflates one rowlog view per holder. onBindViewHolder moves the shared
 * cursor to the requested row, copies its dateCreated, process and message columns into the
 * holder's text views, and keeps the _id on the holder. Every count and bind reads the cursor
 * directly, so it must stay open while the adapter is in use.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class MainLogAdapter extends RecyclerView.Adapter<MainLogAdapter.MainLogViewHolder> {
    public static final String TAG = "MainLogAdapter";
    private Cursor mainLogCursor;
    private ContentResolver mCr;

    // Holds the views of one log row
    public class MainLogViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "MainLogAdapter";
        private TextView lv_logDateCreated;
        private TextView lv_logProcess;
        private TextView lv_logMessage;
        /**
         * Set on every bind, so a recycled holder carries the id of the row it now shows.
         */
        private String lv_logId;

        public MainLogViewHolder(View itemView) {
            super(itemView);
            // store mainLog views as variables
            lv_logDateCreated = itemView.findViewById(R.id.dateCreated);
            lv_logProcess = itemView.findViewById(R.id.process);
            lv_logMessage = itemView.findViewById(R.id.message);
        }

        public TextView getLogProcess() {
            return lv_logProcess;
        }

        public TextView getLogMessage() {
            return lv_logMessage;
        }

        public TextView getLogDateCreated() {
            return lv_logDateCreated;
        }

        public void setLogId(String id) {
            lv_logId = id;
        }

        public String getLogId() {
            return lv_logId;
        }

    }

    public MainLogAdapter(Cursor cr, ContentResolver cRes) {
        mainLogCursor = cr;
        mCr = cRes;
    }

    // create a new view
    @Override
    public MainLogAdapter.MainLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to parent itself; parent only
        // supplies the layout params.
        View mainLogRowView = inflater.inflate(R.layout.rowlog, parent, false);
        MainLogAdapter.MainLogViewHolder p = new MainLogAdapter.MainLogViewHolder(mainLogRowView);
        return p;
    }

    // Bind data to view
    @Override
    public void onBindViewHolder(MainLogAdapter.MainLogViewHolder holder, int position) {
        // One cursor serves every bind, so it must be moved to this position before each read.
        mainLogCursor.moveToPosition(position);
        holder.getLogDateCreated().setText(mainLogCursor.getString(mainLogCursor.getColumnIndex("dateCreated")));
        holder.getLogProcess().setText(mainLogCursor.getString(mainLogCursor.getColumnIndex("process")));
        holder.getLogMessage().setText(mainLogCursor.getString(mainLogCursor.getColumnIndex("message")));
        holder.setLogId(mainLogCursor.getString(mainLogCursor.getColumnIndex("_id")));
    }

    // Return the size of the dataset
    @Override
    public int getItemCount() {
        // An empty cursor gives zero, so no rows are bound.
        return mainLogCursor.getCount();
    }

}
