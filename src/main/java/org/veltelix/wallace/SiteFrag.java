package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SiteFrag extends Fragment {
    public static final String TAG = "SiteFrag";
    private static MapViewCallBack mCallback;
    private View myView;

    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * The host activity must implement MapViewCallBack; the cast throws otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.sitepanel, null);

        // Set up the callback
        mCallback = (MapViewCallBack) getActivity();

        // Set up the mapview adaptor
        mapView = myView.findViewById(R.id.sitebackscreen1);

        // set up the callback
        MapView.setCallback(mCallback);

        return myView;
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /** Callback to a public method within the mapView
     *  Signal to restore the mask on the canvas
     */
    public void restoreCanvas() {
        // Restore the canvas
        mapView.restoreCanvas(true);
    }
    /** Callback to a public method within the mapView
     *  Signal to to clear down the images
     */
    protected void clearImages() {
        // call in the view to release any image space
        if (mapView != null) mapView.clearImages();
    }
}
