/*
 * Builds its bar in code: a white 56 dp row at the bottom of a FrameLayout, with one TextView per
 * label, each given zero width and weight 1 so all share the width equally. LABELS and TARGETS are
 * matched by index. A tap colours the tapped item with the app colour and the rest with the lite
 * text colour, then opens the activity at the same index. The home item starts marked.
 */
package jalderex.com.jalderex_module.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.activity.com.Activity_Dashboard;
import jalderex.activity.shopping.Activity_Shopping_Cart;
import jalderex.activity.snapp_service.Activity_Snapp_History;
import jalderex.activity.snapp_service.Activity_Snapp_Request;
import jalderex.com.Jalderex_Lib;

/**
 * A bottom bar whose items share its width equally: cart, home, request history and new request,
 * the places of the app's own bottom bar. A tap marks the item and opens its screen.
 */
public class EqualBottomBarFragment extends Fragment {

    private static final String[] LABELS = {"سبد خرید", "خانه", "سوابق", "درخواست"};
    /**
     * Must keep the same length and order as LABELS, since the click listener reads TARGETS at the
     * tapped label's index.
     */
    private static final Class[] TARGETS = {
            Activity_Shopping_Cart.class, Activity_Dashboard.class,
            Activity_Snapp_History.class, Activity_Snapp_Request.class
    };

    private final TextView[] items = new TextView[LABELS.length];

    public EqualBottomBarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        int bar_height_px = Jalderex_Lib.Android.dp_to_px(56, inflater.getContext());
        for (int i = 0; i < LABELS.length; i++) {
            // A final copy of the index, so each listener keeps its own item's position.
            final int position = i;
            TextView item = new TextView(inflater.getContext());
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setTypeface(Jalderex_Lib.UI.getFont());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    Jalderex_Lib.Android.open_activity(TARGETS[position]);
                }
            });
            items[i] = item;
            bar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bar_height_px, Gravity.BOTTOM));
        // Index 1 is the second label, the home item, so a new bar starts with it marked.
        select(1);
        return root;
    }

    /**
     * Relies on onCreateView() having filled items; before that the entries are null.
     */
    private void select(int position) {
        for (int i = 0; i < items.length; i++) {
            items[i].setTextColor(getResources().getColor(i == position ? R.color.app_color : R.color.text_lite));
        }
    }
}
