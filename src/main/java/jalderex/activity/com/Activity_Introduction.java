/*
 * Runs a four-page swipeable introduction. Each page's title, description and visual effect come
 * from a server reply. onCreate wires up the pager, the four bullet indicators and the start
 * button, then sends the request. Response_Introduction stores twelve values in static fields and
 * fills page 0. The other pages are filled when they are selected: the page is hidden, the pages
 * are rebuilt 400 ms later, and then it is filled and shown. State is kept in statics because the
 * reply handler and the fragments are static nested classes.
 */
package jalderex.activity.com;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jalderex.activity.R;
import jalderex.com.Jalderex_Lib;
import jalderex.com.Jalderex_Service_Provider_Lib;
import jalderex.com.jalderex_module.Jalderex_Effect_Explotion;
import jalderex.com.jalderex_module.Jalderex_Effect_Map_Locator;
import jalderex.com.jalderex_module.Jalderex_Effect_Particle;
import jalderex.com.jalderex_module.Jalderex_Effect_Wave;

import java.util.ArrayList;

public class Activity_Introduction extends ActionBarActivity {
    //       ---------------------------------------           static              ---------------------------------------
    static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * These are static so the static helpers and reply handler can reach them; they refer to the
     * most recently created screen.
     */
    static ViewPager mViewPager;

    //       ---------------------------------------           variables              ---------------------------------------
    private static int effect_type_0 = 1;
    /**
     * Effect code 1, the downloaded image, stays in use for any page built before the reply
     * arrives, or for any page whose values the reply never sets.
     */
    private static int effect_type_1 = 1;
    private static int effect_type_2 = 1;
    private static int effect_type_3 = 1;

    /**
     * Empty until the reply arrives, so a page selected before then shows blank text.
     */
    private static String title_0 = "";
    private static String title_1 = "";
    private static String title_2 = "";
    private static String title_3 = "";

    private static String desc_0 = "";
    private static String desc_1 = "";
    private static String desc_2 = "";
    private static String desc_3 = "";

    // Set when the reply came before page 0 had a view; page 0's fragment then fills it.
    private static boolean is_tab_0_pending = false;


//       ---------------------------------------           other              ---------------------------------------
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_introduction);
    Jalderex_Lib.UI.init_without_action_bar(Activity_Introduction.this, getSupportActionBar());
    // Sets up the service library before the font and permission calls that follow.
    Jalderex_Service_Provider_Lib.init(getApplicationContext());
    // These lookups go through Jalderex_Lib.curr_activity, so it must already refer to this activity
    // when onCreate runs.
    Jalderex_Lib.UI.set_font((ViewGroup) Jalderex_Lib.curr_activity.findViewById(R.id.bg));
    ((TextView) Jalderex_Lib.curr_activity.findViewById(R.id.btn_start)).setTypeface(Jalderex_Lib.UI.getFont());
    Jalderex_Lib.Android.Permission.init_permission();
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    // The pager is the same bg view whose children got the custom font above.
    mViewPager = (ViewPager) findViewById(R.id.bg);
    mViewPager.setAdapter(mSectionsPagerAdapter);


    Jalderex_Lib.curr_activity.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The start button leaves the introduction for the web dashboard.
            Jalderex_Lib.Android.open_activity(Activity_Dashboard.class);
        }
    });


    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {/*do not delete this method override for error*/}
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {/*do not delete this method override for error*/}
        @Override
        public void onPageSelected(final int position) {
            // Moves the active bullet to the page just selected.
            set_tab_position(position);

            // Hides the selected page first, so its old or empty content is never seen while it
            // waits to be rebuilt.
            tab_visibility(position, View.GONE);

            // The selected page stays hidden for 400 ms, then pages are rebuilt and this one is
            // filled and shown again, unless the user has swiped so far on that it is gone, or the
            // screen has been destroyed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Stops here if the screen was torn down during the 400 ms wait, since the
                    // pages can no longer be touched.
                    if (getSupportFragmentManager().isDestroyed()) return;
                    // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
                    // every page, so the fill below works on fresh views.
                    mViewPager.getAdapter().notifyDataSetChanged();
                    // create_tab is called only if the page is still held by the adapter; once it
                    // has been dropped, it is left hidden.
                    if (mSectionsPagerAdapter.getRegisteredFragment(position) != null) create_tab(position);
                }
            }, 400);
        }
    });


    // At launch the first bullet is marked active, because no page-selected event fires for page
    // 0.
    set_tab_position(0);
    // The reply is handled by Response_Introduction, which fills the static fields and then page
    // 0.
    new Jalderex_Lib.Internet.Data_Request(new Response_Introduction(), Jalderex_Service_Provider_Lib.REQUEST_INTRODUCTION).request();
}

    /**
     * Marks exactly one of the four bullets as active. For example, position 2 makes cv_tab_2
     * active and the other three plain; a value outside 0 to 3 leaves all four plain.
     */
    private void set_tab_position(final int position) {
        ((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.cv_tab_0)).setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(position == 0 ? R.drawable.bullet_active : R.drawable.bullet));
        ((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.cv_tab_1)).setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(position == 1 ? R.drawable.bullet_active : R.drawable.bullet));
        ((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.cv_tab_2)).setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(position == 2 ? R.drawable.bullet_active : R.drawable.bullet));
        ((ImageView) Jalderex_Lib.curr_activity.findViewById(R.id.cv_tab_3)).setImageDrawable(Jalderex_Lib.curr_activity.getResources().getDrawable(position == 3 ? R.drawable.bullet_active : R.drawable.bullet));
    }

//       ---------------------------------------           methods              ---------------------------------------
    private static void tab_visibility(final int position, int visibility) {
        // Dereferences both the registered fragment and its view, so callers must only pass a page
        // that the adapter holds and that has a view.
        mSectionsPagerAdapter.getRegisteredFragment(position).getView().setVisibility(visibility);
    }

    /**
     * The page is filled before it is made visible, so it never appears half-built. The font is
     * applied last so it also covers the text just set.
     */
    private static void create_tab(final int position) {
        View rootView = mSectionsPagerAdapter.getRegisteredFragment(position).getView();
        setup_tab(rootView, position);
        tab_visibility(position, View.VISIBLE);
        Jalderex_Lib.UI.set_font((ViewGroup) rootView);
    }

    /**
     * Picks the stored title, description and effect for the page. A position outside 0 to 3
     * leaves the view unchanged.
     */
    private static void setup_tab(final View rootView, final int position) {
        final TextView tutorial_title = (TextView) rootView.findViewById(R.id.tutorial_title);
        final TextView tutorial_desc = (TextView) rootView.findViewById(R.id.tutorial_desc);


        switch (position) {
            case 0:
                tutorial_title.setText(title_0);
                tutorial_desc.setText(desc_0);
                set_tab_effect(rootView, effect_type_0, position);
                break;
            case 1:
                tutorial_title.setText(title_1);
                tutorial_desc.setText(desc_1);
                set_tab_effect(rootView, effect_type_1, position);
                break;
            case 2:
                tutorial_title.setText(title_2);
                tutorial_desc.setText(desc_2);
                set_tab_effect(rootView, effect_type_2, position);
                break;
            case 3:
                tutorial_title.setText(title_3);
                tutorial_desc.setText(desc_3);
                set_tab_effect(rootView, effect_type_3, position);
                break;
        }
    }


    /**
     * Effect codes: 1 is a downloaded image, 2 particles, 3 a one-time explosion, 4 a map locator
     * and 5 a wave box. Any other code shows no effect. Each case unhides only its own part of the
     * layout.
     */
    private static void set_tab_effect(View rootView, int effect_type, int position) {
        switch (effect_type) {
            case 1: {
                ImageView introduction_image = (ImageView) rootView.findViewById(R.id.introduction_image);
                introduction_image.setVisibility(View.VISIBLE);
                // The image name is IMAGE_NAME_INTRODUCTION followed by position plus 1, so page 0
                // requests suffix 1 and page 3 requests suffix 4.
                Jalderex_Lib.Internet.Image_Request.download("https://www.app-host.example/img/share/introduction/", Jalderex_Service_Provider_Lib.IMAGE_NAME_INTRODUCTION + (position + 1), introduction_image);
                break;
            }
            case 2:
                rootView.findViewById(R.id.effect_particle_box).setVisibility(View.VISIBLE);
                final Jalderex_Effect_Particle particleView = (Jalderex_Effect_Particle) rootView.findViewById(R.id.pv_1);
                particleView.setOnParticleAnimListener(new Jalderex_Effect_Particle.ParticleAnimListener() {

                    @Override
                    public void onAnimationEnd() {

                    }
                });
                // The particle animation starts 300 ms after the page is set up.
                particleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        particleView.startAnim();
                    }
                }, 300);
                break;
            case 3:
                // The explosion field is attached to the window of the library's current activity.
                final Jalderex_Effect_Explotion.ExplosionField mExplosionField = Jalderex_Effect_Explotion.ExplosionField.attach2Window(Jalderex_Lib.curr_activity);
                final View effect_explode = rootView.findViewById(R.id.effect_explode);
                effect_explode.setVisibility(View.VISIBLE);
                effect_explode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap explodes the view only if it has not exploded yet. The listener is
                        // then removed, so the tap handler runs only once.
                        if (!mExplosionField.is_exploded()) {
                            mExplosionField.explode(effect_explode);
                        }
                        v.setOnClickListener(null);
                    }
                });


                // If nobody taps within 1000 ms, the view explodes on its own. The is_exploded
                // check keeps it from exploding a second time after a tap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!mExplosionField.is_exploded()) {
                            mExplosionField.explode(effect_explode);
                        }

                        effect_explode.setOnClickListener(null);
                    }
                }, 1000);
                break;
            case 4: {
                rootView.findViewById(R.id.effect_map_box).setVisibility(View.VISIBLE);
                Jalderex_Effect_Map_Locator jalderex_effect_map_locator = (Jalderex_Effect_Map_Locator) rootView.findViewById(R.id.jalderex_effect_map_locator);
                // Runs the locator with 4 items and a duration of 3000.
                jalderex_effect_map_locator.setCount(4);
                jalderex_effect_map_locator.setDuration(3000);
                jalderex_effect_map_locator.start();
                break;
            }
            case 5: {
                // Only makes the wave box visible; no animation call is made on it here.
                rootView.findViewById(R.id.effect_wave_box).setVisibility(View.VISIBLE);
                Jalderex_Effect_Wave jalderex_effect_wave = (Jalderex_Effect_Wave) rootView.findViewById(R.id.siriWaveView);
                break;
            }
        }
    }


//       ---------------------------------------           class              ---------------------------------------
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Maps page positions to their live fragments. An entry is added when the pager creates or
         * reattaches a page and removed when it drops one, so getRegisteredFragment returns null
         * for any page not currently held.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses the fragment it already has for this position or makes
            // a new one through getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at four pages, matching the four bullets and the four sets of static fields.
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild them all, which
            // gives create_tab fresh views.
            return POSITION_NONE;
        }
    }

    /**
     * Receives the introduction reply. It stores three values per page in the static fields, then
     * fills page 0 now or marks it as pending.
     */
    public static class Response_Introduction implements Jalderex_Lib.OnTaskCompleted {


        @Override
        public void onTaskCompleted(String result) {
            try {
                // The decoded list is read as four groups of three: effect code, title and
                // description for each page. For example, "2","Welcome","..." first gives page 0
                // the particle effect. If there are fewer than twelve items or an effect is not a
                // number, the fields set before the failure keep their new values, and the rest
                // keep their old ones.
                ArrayList<String> out = Jalderex_Lib.Json.decode(result);

                effect_type_0 = Integer.parseInt(out.get(0));
                title_0 = out.get(1);
                desc_0 = out.get(2);

                effect_type_1 = Integer.parseInt(out.get(3));
                title_1 = out.get(4);
                desc_1 = out.get(5);

                effect_type_2 = Integer.parseInt(out.get(6));
                title_2 = out.get(7);
                desc_2 = out.get(8);

                effect_type_3 = Integer.parseInt(out.get(9));
                title_3 = out.get(10);
                desc_3 = out.get(11);

                // Page 0 is filled directly because no page-selected event fires for the first
                // page; before page 0 has a view, its fragment fills it once the view is made.
                Fragment tab_0 = mSectionsPagerAdapter.getRegisteredFragment(0);
                is_tab_0_pending = tab_0 == null || tab_0.getView() == null;
                if (is_tab_0_pending) return;
                // Rebuilds the pages before page 0 is filled, the same order the page-selected
                // handler uses.
                mViewPager.getAdapter().notifyDataSetChanged();
                create_tab(0);
            } catch (Exception ex) {
                // A failed parse or fill is logged together with the raw reply text.
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace(ex);
                Jalderex_Lib.Android.log_file(result);
            }
        }
    }

    /**
     * One fragment per page. The page number is kept in the arguments bundle so it is still known
     * when the fragment is recreated.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        View rootView;

        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            try {
                // Both branches inflate a new layout; a reused fragment first takes its old view
                // out of that view's parent.
                if (rootView == null) {
                    rootView = inflater.inflate(R.layout.fragment_introduction, container, false);
                } else {
                    if (rootView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) rootView.getParent();
                        parent.removeView(rootView);
                    }
                    rootView = inflater.inflate(R.layout.fragment_introduction, container, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Jalderex_Lib.Android.echo_stack_trace_in_log_file(ex);
            }
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Fills page 0 once its view exists, if the reply got here first. The flag is cleared
            // before the fill so the fill runs only once.
            if (is_tab_0_pending && getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                is_tab_0_pending = false;
                create_tab(0);
            }
        }
    }
}
