/*
 * Shows a two-page pager, with chats on page 0 and media on page 1, titled from string resources.
 * On create it asks for the storage pair only when mediafragment.hasPermissions reports it
 * missing. The answer comes back to the activity, because the activity made the request. The
 * activity then hands that answer to every mediafragment the fragment manager holds.
 */
package com.teltezo.viewdeletedmessages;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: the Chats and Media pages side by side. It asks for storage access when it is
 * missing and hands the answer to the Media page.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Package-private so that the tests grant exactly the pair that is checked and requested here.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it makes in the fragment manager, so getItem
        // runs only for a page whose fragment is not there yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new chatfragment() : new mediafragment();
            }

            @Override
            public int getCount() {
                // Must match the two cases in getItem and getPageTitle, where every position other
                // than 0 falls to the media page.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.chats : R.string.media);
            }
        });
        if (!mediafragment.hasPermissions(this, PERMISSIONS)) {
            // The request code is mediafragment's key, so the media page can tell this answer
            // apart.
            ActivityCompat.requestPermissions(this, PERMISSIONS, mediafragment.REQUEST_PERMISSION_KEY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on whatever its request code, and only to mediafragment instances.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof mediafragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
