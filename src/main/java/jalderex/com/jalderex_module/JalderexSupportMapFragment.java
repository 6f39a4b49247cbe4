/*
 * Wraps the map's own view in a frame that calls the set listener on finger-down and move events,
 * then passes each event on to the map unchanged. Because the frame sees events before the map
 * does, the listener still hears of them when the map consumes the gesture. With no listener set,
 * touches pass through silently.
 */
package jalderex.com.jalderex_module;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports every touch on the map, so that a scrolling page around it can leave
 * map drags to the map.
 */
public class JalderexSupportMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map's view is kept whole and nested inside the frame, which becomes the fragment's
        // root view.
        View map_view = super.onCreateView(inflater, container, savedInstanceState);
        Touch_Frame frame = new Touch_Frame(inflater.getContext());
        frame.addView(map_view);
        return frame;
    }

    private class Touch_Frame extends FrameLayout {

        Touch_Frame(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Lift and cancel events do not notify.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null) {
                listener.onTouch();
            }
            // Dispatch happens after the listener call in every case, so the map still pans and
            // zooms.
            return super.dispatchTouchEvent(event);
        }
    }
}
