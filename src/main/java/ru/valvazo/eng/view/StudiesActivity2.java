/*
 * Hosts two tabs in a ViewPager, one with the studies fragment and one with the playlists
 * fragment, and saves the choice made across both. The pager adapter creates each fragment once
 * and keeps it in a public field. SaveSelect reads those fields to store the selected studies,
 * hand them to the selected playlist, and record that playlist and the open tab in settings.
 */
package ru.valvazo.eng.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import ru.valvazo.eng.R;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.studiesActivity2.FrgBase;
import ru.valvazo.eng.view.studiesActivity2.FrgPlaylists;
import ru.valvazo.eng.view.studiesActivity2.FrgStudies;

public class StudiesActivity2 extends BaseActivity{


    public FrgPlaylists frgPlaylists;
    public FrgStudies frgStudies;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raises the model's studies_open_updated flag each time this screen is created.
        getModel().studies_open_updated = true;
        setContentView(R.layout.activity_studies2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(mViewPager);
        // Reopens on the tab stored by the last save, where 0 is studies and 1 is playlists.
        tabLayout.getTabAt(getSettings().getStudiesTab()).select();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
                case R.id.MIBack:{
                    finish();
                    break;
                }
                default: {
                    processed = super.onOptionsItemSelected(item);
                }
        }

        return processed;
    }

    public void SaveSelect(){
        try {
            // Nothing is saved while no study is selected. Any exception on the way, including one
            // from a fragment or playlist not yet set, is caught and shown in a long toast.
            if (frgStudies.selEntries.size()>0) {
                getSettings().setStudiesTab(tabLayout.getSelectedTabPosition());
                // The same list is written to settings and saved into the selected playlist, whose
                // f_name then becomes the current playlist.
                ArrayList<String> s = frgStudies.GetStudies();


                getSettings().setStudies(s);
                frgPlaylists.selEntry.playlist.SetSave(s);
                getSettings().setPlaylist(frgPlaylists.selEntry.playlist.f_name);
                getModel().CloseStudies();
                getActivity().finish();
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), "ex " + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }
    public void onBtnSave(View v){
        SaveSelect();
    }
    public void onBtnWeb(View v){
        Intent i = new Intent(getBaseContext(), ServerStudiesActivity2.class);
        startActivity(i);
    }
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm); }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is created and initialised with this activity once, then reused, so
            // the public fields hold the instances handed to the pager; positions other than 0 and
            // 1 yield null.
            FrgBase frg = null;
            if(position == 0){
                if(frgStudies == null){
                    frgStudies = new FrgStudies();
                    frgStudies.Init(StudiesActivity2.this);
                }
                frg = frgStudies;
            } else if(position == 1){
                if(frgPlaylists == null){
                    frgPlaylists = new FrgPlaylists();
                    frgPlaylists.Init(StudiesActivity2.this);
                }
                frg = frgPlaylists;
            }
            return frg;
        }
        @Override
        public int getCount() {
            // Two pages, matching the two branches of getItem and getPageTitle.
            return 2; }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Занятия";
                    break;
                case 1:
                    title = "Плейлисты";
                    break;
            }
            return title;
        }
    }
}
