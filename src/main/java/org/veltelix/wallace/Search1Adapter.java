/*
 * Binds each row of a cursor to a recycler view row, showing the "alphabetName" column and keeping
 * the "_id" column on the row's holder. The cursor belongs to the caller and is read by position
 * both when binding and in getItem, which both move the one shared cursor, so it must stay open
 * while the adapter is attached. A row click goes from the holder to the registered listener with
 * the row's adapter position, and getItem turns that position back into the row's alphabetName
 * text.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Manage the data that is displayed within the recycler view <br/>
 * The information within the recycler view is not expected to change - is only shown on the top
 * level information entry screen
 */
public class Search1Adapter extends RecyclerView.Adapter<Search1Adapter.Search1ViewHolder> {

    public static final String TAG = "Search1Adapter";
    private ContentResolver mCr;
    private Cursor searchCursor;

    public Search1Adapter(Cursor cursor, ContentResolver contentResolver ) {
        this.searchCursor = cursor;
        this.mCr = contentResolver;
    }

    @Override
    public Search1ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Search1ViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.rowsearch1, parent, false));

    }

    @Override
    public void onBindViewHolder(Search1ViewHolder viewHolder, int position) {

        // The cursor is shared with getItem, so it is moved to this row before every read.
        searchCursor.moveToPosition(position);

        int columnIndex = searchCursor.getColumnIndex("alphabetName");
        // getColumnIndex gives -1 when the column is missing; the text is then left as the
        // recycled holder last showed it.
        if(columnIndex >= 0) {
            viewHolder.getSearchCharacter().setText(searchCursor.getString(columnIndex));
        }
        int columnIndexId = searchCursor.getColumnIndex("_id");
        if(columnIndexId >= 0) {
            viewHolder.setSearchId(searchCursor.getString(columnIndexId));
        }
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the cursor; no change notifications are sent, so new
        // data needs a new adapter.
        return searchCursor.getCount();
    }


    // allows clicks events to be caught
    private Search1Adapter.ItemClickListener mClickListener;

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class Search1ViewHolder extends RecyclerView.ViewHolder {

        private static final String TAG = "Search1Adapter";
        private TextView lv_searchCharacter;
        private String lv_searchId;

        public Search1ViewHolder(View viewSearch) {

            super(viewSearch);
            lv_searchCharacter = viewSearch.findViewById(R.id.rowData);

            viewSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener the click is ignored; getAdapterPosition can be -1 while
                    // a layout is pending and is passed on as is.
                    if (mClickListener != null)
                        mClickListener.onItemClick(v, getAdapterPosition());
                }

            });
        }

        public TextView getSearchCharacter() {
            return lv_searchCharacter;
        }

        public void setSearchId(String lv_id) {
            lv_searchId = lv_id;
        }

        public String getSearchId() {
            return lv_searchId;
        }
    }

    String getItem(int position) {
        searchCursor.moveToPosition(position);
        int columnIndex = searchCursor.getColumnIndex("alphabetName");
        if(columnIndex >= 0) {
            return (searchCursor.getString(columnIndex));
        } else {
            // Null here is passed on by Search1 as the next screen's "char" extra.
            return null;
        }
    }

    void setClickListener(Search1Adapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

}
