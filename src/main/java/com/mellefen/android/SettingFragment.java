/*
 * Shows the settings menu as a list of eight rows, each with a label and an icon, and forwards the
 * position of a tapped row to the host activity's showSettingBar. Names and icons are built as two
 * parallel lists whose indexes must line up, since the adapter draws row i from entry i of each
 * list.
 */
package com.mellefen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SettingFragment extends Fragment {

    /**
     * Host activity given through the constructor; item clicks are routed to it.
     */
    HomeScreenActivity homeScreenActivity;

    public SettingFragment(HomeScreenActivity homeScreenActivity) {
        this.homeScreenActivity = homeScreenActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_view, container, false);

        ArrayList<String> item_name_list = getItemNames();
        ArrayList<String> icon_list = getIconList();

        ListView lv = (ListView) rootView.findViewById(R.id.setting_list);
        lv.setAdapter(new SettingListViewContainerAdaptor(getActivity(), item_name_list, icon_list));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)
            {
                // The raw list position is passed on, so the host's handling depends on the order
                // in getItemNames; reordering the entries changes which setting opens.
                homeScreenActivity.showSettingBar(position);
            }
        });
        return rootView;
    }

    private ArrayList<String> getItemNames(){
        ArrayList<String> list = new ArrayList<>();
        list.add("تغییر حساب کاربری");
        list.add("آهنگ پیش زمینه");
        list.add("معرفی به دوستان");
        list.add("مشخصات فرزند");
        list.add("پاک کردن داستانها");
        list.add("پشتیبانی");
        list.add("نظردهی");
        list.add("خروج");
        return list;
    }

    /**
     * Must keep the same length and order as getItemNames; a shorter list would throw
     * IndexOutOfBoundsException when the adapter draws a row past its end.
     */
    private ArrayList<String> getIconList(){
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.icon_profile));
        list.add(getResources().getString(R.string.icon_music_player));
        list.add(getResources().getString(R.string.icon_introduction));
        list.add(getResources().getString(R.string.icon_user));
        list.add(getResources().getString(R.string.icon_delete));
        list.add(getResources().getString(R.string.icon_headphone));
        list.add(getResources().getString(R.string.icon_rating));
        list.add(getResources().getString(R.string.icon_exit));
        return list;
    }
}
