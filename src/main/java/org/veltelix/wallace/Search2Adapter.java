package org.veltelix.wallace;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one row per cursor row. The cursor belongs to Search2, which closes it in onPause, so this
 * adapter must not be used after that.
 */
public class Search2Adapter extends RecyclerView.Adapter<Search2Adapter.Search2ViewHolder> {

    public static final  String TAG = "Search2Adapter";
    private Cursor searchCursor;
    private ContentResolver mCr;
    // data is passed into the constructor
    public Search2Adapter(Cursor searchCursor, ContentResolver contentResolver) {
        this.searchCursor = searchCursor;
        mCr = contentResolver;
    }

    private ItemClickListener mClickListener;


    // inflates the row layout from xml when needed
    @Override
    public Search2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rowsearch2, parent, false);
        return new Search2ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(Search2ViewHolder holder, int position) {
        // Move the cursor to the row of interest
        searchCursor.moveToPosition(position);
        // get the index of the name
        int index = searchCursor.getColumnIndex("alphaArtistName");
        // populate it if found
        if (index >= 0) {
            holder.getArtistName().setText(searchCursor.getString(index));
        }
        // get the artist id one
        index = searchCursor.getColumnIndex("artistId");
        // populate the artist Id
        if (index >= 0) {
            holder.setArtistId(searchCursor.getString(index));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The cursor must still be open when this is called.
        return searchCursor.getCount();
    }

    // stores and recycles views as they are scrolled off screen
    public class Search2ViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "Search2Adapter";
        private TextView lv_artistName;
        private String lv_artistId;

        public Search2ViewHolder(View itemView) {
            super(itemView);
            // get the text view
            lv_artistName = itemView.findViewById(R.id.rowData);
            // set up the click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it follows the row
                    // after items move.
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public TextView getArtistName() {
            return lv_artistName;
        }

        public void setArtistId(String artistId) {
            lv_artistId = artistId;
        }
        public String getArtistId() {
            return lv_artistId;
        }
    }

    // convenience method for getting data at click position
    String getItem(int position) {
        // Move the cursor to the row of interest
        searchCursor.moveToPosition(position);
        // get the index of the artist id
        int index = searchCursor.getColumnIndex("artistId");
        // populate the artist Id
        if (index >= 0) {
            return searchCursor.getString(index);
        }
        // Returned only when the cursor has no artistId column; Search2's projection includes it.
        return null;
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
