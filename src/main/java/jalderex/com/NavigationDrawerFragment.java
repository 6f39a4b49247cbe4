package jalderex.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalderex.activity.R;

/**
 * The side menu. Its rows follow the order of Jalderex_Service_Provider_Lib.menu_v_click: search,
 * about us, contact us, share the website, social media, introduction, show the tips again,
 * settings, and sign in or sign out. A tap closes the drawer and hands the row's position to the
 * host activity.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private DrawerLayout drawer_layout;
    private LinearLayout menu_v_main_box;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        menu_v_main_box = (LinearLayout) root.findViewById(R.id.menu_v_main_box);
        add_rows();
        return root;
    }

    /**
     * Keeps the drawer that holds this fragment, so that a tap on a row can close it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawer_layout = drawerLayout;
    }

    /**
     * Builds the rows again; the last row's label follows the sign-in state.
     */
    public void reload() {
        add_rows();
    }

    /**
     * The row at index in the drawer of the current screen, or null when that screen has no drawer.
     */
    public static View get_row(int index) {
        if (!(Jalderex_Lib.curr_activity instanceof FragmentActivity)) {
            return null;
        }
        NavigationDrawerFragment fragment = (NavigationDrawerFragment) ((FragmentActivity) Jalderex_Lib.curr_activity)
                .getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (fragment == null || fragment.menu_v_main_box == null) {
            return null;
        }
        return fragment.menu_v_main_box.getChildAt(index);
    }

    private void add_rows() {
        if (menu_v_main_box == null) {
            return;
        }
        menu_v_main_box.removeAllViews();
        int[] labels = {
                R.string.menu_v_search,
                R.string.menu_v_about_us,
                R.string.menu_v_contact_us,
                R.string.menu_v_share_website,
                R.string.menu_v_social_media,
                R.string.menu_v_introduction,
                R.string.menu_v_tips,
                R.string.menu_v_settings,
                Jalderex_Lib.User.is_signin() ? R.string.menu_v_signout : R.string.menu_v_signin
        };
        int padding_px = Jalderex_Lib.Android.dp_to_px(14, menu_v_main_box.getContext());
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            TextView row = new TextView(menu_v_main_box.getContext());
            row.setText(labels[i]);
            row.setTextSize(16);
            row.setTextColor(getResources().getColor(R.color.text));
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            row.setPadding(padding_px, padding_px, padding_px, padding_px);
            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_item(position);
                }
            });
            menu_v_main_box.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Jalderex_Lib.UI.set_font(menu_v_main_box);
    }

    private void select_item(int position) {
        if (drawer_layout != null) {
            drawer_layout.closeDrawers();
        }
        if (getActivity() instanceof NavigationDrawerCallbacks) {
            ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
        }
    }
}
