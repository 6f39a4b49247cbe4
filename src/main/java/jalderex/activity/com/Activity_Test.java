/*
 * Hosts an EqualBottomBarFragment in the content_frame container. onCreate adds the fragment only
 * when none is already attached there.
 */
package jalderex.activity.com;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import jalderex.activity.R;
import jalderex.com.jalderex_module.navigation.EqualBottomBarFragment;

public class Activity_Test extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // bottom bar creation and setting
        EqualBottomBarFragment bottomBarFragment = (EqualBottomBarFragment)
                getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // After recreation the fragment manager restores the earlier fragment into content_frame.
        // This check keeps a second copy from being stacked on top of it.
        if (bottomBarFragment == null) {
            addFragment(new EqualBottomBarFragment(),R.id.content_frame);
        }

    }

    private void addFragment(EqualBottomBarFragment fragment, int id) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }
}
