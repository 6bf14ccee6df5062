package org.veltelix.wallace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

// This fragment holds the canvas for the animable image views
public class ImageFrag extends Fragment {

    public static final String TAG = "ImageFrag";
    /**
     * The host of this fragment instance.
     */
    private ImageViewCallBack mCallback;

    private ImageView imageView;
    private View myView;
    private TextView mTextScale;
    private Button mBtnPlus, mBtnMinus;

    /**
     * Times are in tenths of a second. Both buttons share these fields, so a hold on one continues
     * from the other's last time.
     */
    private Long mLastChangeTime = 0L;
    private Long mEventTime = 0L;

    //Called when the fragment is first created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply the call back to the on back pressed event
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabled and removed before leaving, so a repeated back press is not handled
                // twice.
                setEnabled(false);
                remove();
                onBackPressedFunction();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout attributes on the root of imagepanel are not applied.
        myView = inflater.inflate(R.layout.imagepanel,null);

        // Get a callback to the form for image display
        mCallback = (ImageViewCallBack) getActivity();

        imageView = myView.findViewById(R.id.sitebackscreen1);
        ImageView.setCallback(mCallback);

        // Setup the controls for the screen
        mTextScale = myView.findViewById(R.id.textScale);
        mTextScale.setText(Integer.toString((int) mCallback.getScale()));
        mBtnPlus = myView.findViewById(R.id.plusScale);
        mBtnPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Mechanism for actioning constant button presses
                // Get initial and final times from mLastChangeTime and mEventTime - setting
                // mLastChangeTime to mEventTime at end
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each event adds the tenths elapsed since the last applied change, e.g.
                    // holding for 0.5 s adds 5 in total. mLastChangeTime only advances when a change
                    // is applied, so shorter gaps build up.
                    mLastChangeTime = System.currentTimeMillis()/100;
                }
                float scale;
                mEventTime = System.currentTimeMillis()/100;
                float increase = mEventTime - mLastChangeTime;
                if (mEventTime > mLastChangeTime) {
                    scale  = mCallback.getScale() + increase;
                    mCallback.setScale(scale);
                    mTextScale.setText(Integer.toString((int) scale));
                    imageView.invalidate();
                    mLastChangeTime = mEventTime;
                }
                // Every event is consumed, including ACTION_UP, so no click is raised on the
                // button.
                return true;
            }
        });
        mBtnMinus = myView.findViewById(R.id.minusScale);
        mBtnMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Mechanism for actioning constant button presses
                // Get initial and final times from mLastChangeTime and mEventTime - setting
                // mLastChangeTime to mEventTime at end
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mLastChangeTime = System.currentTimeMillis()/100;
                }
                float scale;
                mEventTime = System.currentTimeMillis()/100;
                float increase = mEventTime - mLastChangeTime;
                if (mEventTime > mLastChangeTime) {
                    scale  = mCallback.getScale() - increase;
                    // Impose a minimum scale
                    if (scale > 20) {
                        mCallback.setScale(scale);
                        mTextScale.setText(Integer.toString((int) scale));
                        imageView.invalidate();
                        mLastChangeTime = mEventTime;
                    }
                }
                return true;
            }
        });

        return myView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Shows the current scale, which may have changed while the fragment was paused, e.g. a
        // reset to 100.
        mTextScale.setText(Integer.toString((int) mCallback.getScale()));
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void restoreCanvas(){
        // restoreCanvas fails if called before onCreateView has set imageView.
        imageView.restoreCanvas(true);
        mTextScale.setText(Integer.toString((int) mCallback.getScale()));
    }

    protected void clearImages(){
        if (imageView != null) {
            imageView.clearImages();
        }
    }

    // Actions following back key selection
    private void onBackPressedFunction(){
        mCallback.exitToDetailDisplay();
    }

}
