package org.veltelix.wallace;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// RecyclerView adapter for the list of events.
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventsViewHolder> {

    public static final String TAG = "EventsAdapter";                           // Used for logging purposes

    private static final String[] IMAGE_PROJECTION = {
            "image",
    };

    private ItemClickListener mClickListener;         // Listener for item clicks
    private Cursor eventCursor;                     // Event cursor
    private ContentResolver mCr;                        // Used when reading table data from event database.

    // data is passed into the constructor
    public EventsAdapter(Cursor inCursor, ContentResolver inCr) {
        // The adapter reads this cursor on every bind and count, so it must stay open while the
        // list is shown.
        this.eventCursor = inCursor;
        this.mCr = inCr;
    }

    // This method inflates the layout and returns the ViewHolder to the layout manager
    @Override
    public EventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View evtView = inflater.inflate(R.layout.rowevents, parent, false);
        return new EventsViewHolder(evtView);
    }

    @Override
    public void onBindViewHolder(EventsViewHolder holder, int position) {
        // This method is called by the layout manager. It passes the ViewHolder and the position
        // within the list of views. You then use this position to retrieve the correct data
        // from the underlying dataset. The ViewHolder will then be updated with that data.

        int columnIndex;
        String hlpCol;

        // One cursor serves every binding, so it must be repositioned before each read.
        eventCursor.moveToPosition(position);

        //	eventDate
        columnIndex = eventCursor.getColumnIndex("eventDate");
        if (columnIndex >= 0) {
            // convertDate expects yyyyMMdd and throws on shorter or null text.
            hlpCol = convertDate(eventCursor.getString(columnIndex));
            holder.getEventDate().setText(hlpCol);
        }

        //	eventTitle
        columnIndex = eventCursor.getColumnIndex("eventTitle");
        if (columnIndex >= 0) {
            hlpCol = eventCursor.getString(columnIndex);
            holder.getEventTitle().setText(hlpCol);
        }

        //	eventId
        columnIndex = eventCursor.getColumnIndex("eventId");
        if (columnIndex >= 0) {
            hlpCol = eventCursor.getString(columnIndex);
            // Must run before the image query below, which reads the id back from the holder. If
            // the column is missing, the holder keeps the id from its previous binding.
            holder.setEventId(hlpCol);
        }

        //  eventTextType
        columnIndex = eventCursor.getColumnIndex("eventTextType");
        if (columnIndex >= 0) {
            hlpCol = eventCursor.getString(columnIndex);
            holder.setEventTextType(hlpCol);
            // Only the first character counts: '0' selects ticket_1, '2' selects ticket_2, and
            // anything else clears the label. An empty or null value throws here.
            if (hlpCol.substring(0,1).equals("0")) {
                holder.getEventTicket().setText(holder.itemView.getContext().getString(R.string.ticket_1));
            } else if (hlpCol.substring(0,1).equals("2")) {
                holder.getEventTicket().setText(holder.itemView.getContext().getString(R.string.ticket_2));
            } else {
                holder.getEventTicket().setText("");
            }
        }

        // A recycled row must not keep the previous event's picture.
        holder.setEventImage(null);
        // This is the select criteria.
        String[] mSelectionArgs = {holder.getEventId(), "S"};
        // Issue the query to the provider,it gets back a cursor data
        Cursor mImage = mCr.query(
                DataContentProvider.IMAGES_CONTENT_URI, // Uri
                IMAGE_PROJECTION,                                // projection
                "eventId = ? AND imageType = ? ",                 // selection clause
                mSelectionArgs,                                    // wildcards in selection clause
                null);                                // sort order

        // If cursor not empty then process first row
        if (mImage != null && mImage.moveToFirst()) {
            // Retrieve image if one is present
            int blobColIndex = mImage.getColumnIndex("image");
            if (blobColIndex >= 0) {
                byte[] imageBuffer = mImage.getBlob(blobColIndex);
                // decodeByteArray returns null for undecodable bytes, which clears the image.
                holder.setEventImage(BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length));
            }
        }

        // Close Cursor
        if (mImage != null) {
            mImage.close();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return eventCursor.getCount();
    }

    // Date convert yyyyMMdd to dd/MM/yyyy
    private String convertDate(String inDate) {

        return inDate.substring(6, 8) + '/' + inDate.substring(4, 6) + '/' + inDate.substring(0, 4);

    }

    // surface a method that will allow you to get the item at a particular position
    String getItem(int id) {
        String hlpCol = null;
        int columnIndex;

        // This moves the shared cursor. It returns null when the cursor has no eventId column.
        eventCursor.moveToPosition(id);

        //	eventId
        columnIndex = eventCursor.getColumnIndex("eventId");
        if (columnIndex >= 0) {
            hlpCol = eventCursor.getString(columnIndex);
        }

        return hlpCol;
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen - like the view holder in listView
    public class EventsViewHolder extends RecyclerView.ViewHolder{

        private static final String TAG = "EventsAdapter";           // Used for logging purposes

        private TextView lv_eventTitle;
        private TextView lv_eventDate;
        private TextView lv_eventTicket;
        private ImageView lv_eventImage;
        private String lv_eventId;
        private String lv_eventTextType;

        /**
         * The row views are looked up once per holder, so each bind reuses them.
         */
        public EventsViewHolder(View eventsView) {
            super(eventsView);

            lv_eventTicket = eventsView.findViewById(R.id.eventTicket);
            lv_eventTitle = eventsView.findViewById(R.id.eventTitle);
            lv_eventDate = eventsView.findViewById(R.id.eventDate);
            lv_eventImage = eventsView.findViewById(R.id.eventImage);

            eventsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mClickListener is read at click time, so a listener set after the holder was
                    // created still receives clicks. The position is passed on unchecked, so
                    // onItemClick must handle -1.
                    if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
                    // getAdapterPosition() returns -1 if the element is no longer present in 
                    // the adapter.
                }
            });
        }

        public TextView getEventTicket() {
            return lv_eventTicket;
        }

        public TextView getEventTitle() {
            return lv_eventTitle;
        }

        public TextView getEventDate() {
            return lv_eventDate;
        }

        public void setEventId(String inEventId) {
            this.lv_eventId = inEventId;
        }

        public String getEventId() {
            return lv_eventId;
        }

        public void setEventTextType(String inEventTextType) {
            this.lv_eventTextType = inEventTextType;
        }

        public String getEventTextType() {
            return lv_eventTextType;
        }

        public void setEventImage(Bitmap inImage) {
            lv_eventImage.setImageBitmap(inImage);
        }

        public ImageView getEventImage() {
            return lv_eventImage;
        }

    }
}
