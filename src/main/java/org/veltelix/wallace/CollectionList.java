/*
 * Shows the current screen's collections as a scrollable single row of thumbnails and keeps the
 * shared MyImageMap state in step with it. onCreate gets the resolver and the host activity as
 * MapViewCallBack. onCreateView loads the ordered collection ids, hands them to the adapter and
 * scrolls to the position stored in MyImageMap. Scrolling makes the first visible collection
 * current and refreshes the map. Each cell's thumbnail is queried by collection and screen id; a
 * tap selects it and a long press stores its position and opens details.
 */
package org.veltelix.wallace;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CollectionList extends Fragment {

	/**
	 * Set in onCreateView and reused by onResume, which runs after it in the fragment lifecycle.
	 */
	private GridLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private RecyclerView.Adapter mAdapter;
	/**
	 * Collection ids in ascending iconInd order; adapter positions and the scroll listener's
	 * position both index into this list.
	 */
	List<String> lv_collection;
	/**
	 * Static, so it is shared by every instance and is replaced by whichever fragment ran onCreate
	 * last.
	 */
	private static MapViewCallBack mCallback;
	private View collectionView;
	Context mContext;
	ContentResolver cr;
	/**
	 * Starts at -1 so the first reported position always differs from it and triggers an update.
	 */
	int lv_previousVisibleId = -1;
    private static final String TAG = "CollectionList";
    /**
     * getListData reads column 1, so collectionId must stay second.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "collectionId"
    };
    private static final String[] IMAGE_PROJECTION = new String[] {
    	"_id",
    	"screenId",
    	"collectionId",
    	"image"	,
    };
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		cr = mContext.getContentResolver();
		// Throws ClassCastException if the host activity does not implement MapViewCallBack.
		mCallback = (MapViewCallBack) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the adapter is built, because the adapter keeps this same list.
		getListData();
        mAdapter = new MyAdapter(lv_collection);
        collectionView = inflater.inflate(R.layout.collectionlist, null);
        recyclerView = collectionView.findViewById(R.id.my_recycler_view);
        // A span count of 1 with horizontal orientation lays items out in one row.
        layoutManager = new GridLayoutManager(mContext, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        int pos = MyImageMap.getScreenArrayPos();
        layoutManager.scrollToPosition(pos);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(mAdapter);
        // Make the first visible collection the current one whenever it changes
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()  
        {
            @Override  
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)  
            {    	
				int visibleItemCount = recyclerView.getLayoutManager().getChildCount();  
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();  
                // Comparing with the last position means refreshes happen only when the leading
                // item changes; small scrolls that keep item 3 first do nothing.
                int currentId = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (currentId != lv_previousVisibleId) { 
                	lv_previousVisibleId = currentId;
	                String collectionId = lv_collection.get(currentId);
	                MyImageMap.setCollectionCurrentByCollectionId(collectionId);
	                mCallback.refreshScreen();
            	}
            }  
        });
        
		return collectionView;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Re-applies the stored position on every resume, so after a long press on item 4 opens
	    // details, returning scrolls back to item 4.
	    int screenPos = MyImageMap.getScreenArrayPos();
	    layoutManager.scrollToPosition(screenPos);
    	MyImageMap.setScreenArray(false);
	}
	
	private void getListData() {
		String screenId = MyImageMap.mScreen.getScreenId();
		// Only collections on this screen with a positive iconInd are listed.
		String where = "screenId = ? AND iconInd > 0";
        String[] selectArgs = {screenId};
        String sortOrder = "iconInd ASC ";
		Cursor cursor = cr.query(DataContentProvider.SEARCH_COLLECTION_URI,
				PROJECTION,
				where,
				selectArgs,
				sortOrder);
		
		lv_collection = new ArrayList<String>();	
		// An empty result leaves an empty list and an empty strip.
		while (cursor.moveToNext()) {
			String lv_collectionId = cursor.getString(1);
			lv_collection.add(lv_collectionId);
	    }
		cursor.close();
	}
	
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
		private static final String TAG = "MyAdapter";
		private List<String> values;
		private Context mContext;
		public View layout_2;
			
			/**
			 * Both tap kinds go through a single ItemClickListener, told apart by the isLongClick
			 * flag.
			 */
			public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
				private ImageView mIcon;
				
				private ItemClickListener mItemClickListener;
				
				public ViewHolder(View v) {
					super(v);
					mIcon = v.findViewById(R.id.imageicon);
					v.setOnClickListener(this);
					v.setOnLongClickListener(this);
				}
				
				public void setItemClickListener(ItemClickListener ic) {
					this.mItemClickListener = ic;
				}
				
				@Override
				public void onClick(View view) {
					mItemClickListener.onClick(view, getAdapterPosition(), false);
					
				}   
				
				@Override
				public boolean onLongClick(View view) {
					mItemClickListener.onClick(view, getAdapterPosition(), true);
					// Returning true consumes the long press, so no short click follows it.
					return true;
				}	
			}	
			
			public MyAdapter(List<String> lv_collection) {
				values = lv_collection;
				mContext = getActivity();
								
			}		
			
			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	            View v = LayoutInflater.from(parent.getContext())
	            .inflate(R.layout.rowlist, parent, false);
	            ViewHolder vh = new ViewHolder(v);
	            return vh;	
			}
			
			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				final String lv_collectionId = values.get(position);
			    holder.mIcon.setImageBitmap(getCollectionImage(lv_collectionId));
			    // A new listener is set on every bind, so a recycled holder reports the id of the
			    // item it now shows.
			    holder.setItemClickListener(new ItemClickListener() {
			    	@Override
			    	public void onClick(View view, int position, boolean isLongClick) {
			    		// A long press also stores the position and opens details. A short tap
			    		// selects and redraws the map.
			    		if (isLongClick) {
			    			MyImageMap.setScreenArrayPos(position);	
			    			MyImageMap.setCollectionSelectedByCollectionId(lv_collectionId);
			    			MyImageMap.setCollectionSelectedByCollectionId(lv_collectionId);
			    			((SiteMapSplit) getActivity()).displayDetails(lv_collectionId);
			    		} else {
			    			MyImageMap.setCollectionSelectedByCollectionId(lv_collectionId);
			    			mCallback.refreshScreen();
			    		}
			    	}
			    });
			  }
	    

			private Bitmap getCollectionImage(String lv_collectionId) {
				// The memory check only adds a collection hint before decoding; the query runs
				// either way.
				if (MyImageMap.getAvailableMemory().lowMemory) {
		    		System.gc();
		    	}
				String screenId = MyImageMap.mScreen.getScreenId();
				String where = "collectionId = ? AND screenId = ? ";
				// Argument order matches the placeholders: collection id first, then screen id.
				String args[] = {lv_collectionId, screenId};
				Cursor cursor = cr.query(DataContentProvider.SMALL_IMAGES_URI,
						IMAGE_PROJECTION,
						where,
						args,
						null);
				// Only the first matching row is used.
				if (cursor != null && cursor.moveToFirst()) {
					Bitmap bMap = null;
					byte[] in;
					// getColumnIndex returns -1 when the column is absent, and then no image is
					// returned.
					int column = cursor.getColumnIndex("image");
					if (column >= 0)
						in = cursor.getBlob(column);
					else {
						cursor.close();
						return null;
					}
					// The blob is already read into the array, so the cursor can be closed before
					// decoding.
					cursor.close();
					try {
						bMap = BitmapFactory.decodeByteArray(in, 0, in.length);
					} catch (OutOfMemoryError e) {
						((SiteMapSplit) getActivity()).exitToHomeScreen(1); 
					}
					return bMap;
				}
				if (cursor != null) {
					cursor.close();
				}
				return null;
			}
			
		@Override
		public int getItemCount() {
			// The count is the number of collection ids loaded by getListData.
			return values.size();
		}	

	}


}
