/*
 * Builds a pager with the rotate-down transformer and fills it with a LibraryBookAdoptor over the
 * user's books. onCreateView and updateScreen may run in either order. Each one stores or checks
 * the other's part, and whichever finds both the list and the pager sets the adapter. The redeem
 * button opens the home screen's setting bar.
 */
package com.mellefen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixviro.library.transformers.RotateDownTransformer;
import com.mellefen.data.Book;

import java.util.List;

/**
 * Shows the user's books in a pager. The data may arrive before or after the view is built.
 */
public class LibraryFragment extends Fragment {
    ViewPager viewPager;
    List<Book> books;
    HomeScreenActivity homeScreenActivity;

    public LibraryFragment(HomeScreenActivity homeScreenActivity) {
        this.homeScreenActivity = homeScreenActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_view, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.book_pager);
        viewPager.setPageTransformer(true, new RotateDownTransformer());
        // Skipped when updateScreen has not run yet. That call will set the adapter.
        if (books != null)
            viewPager.setAdapter(new LibraryBookAdoptor(homeScreenActivity, books, homeScreenActivity));

        Button redeem_button = (Button) rootView.findViewById(R.id.redeem_button);
        redeem_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScreenActivity.showSettingBar(220);
            }
        });
        return rootView;
    }

    public void updateScreen(List<Book> books) {
        this.books = books;
        // Before the view exists, only the list is kept. Each call installs a fresh adapter over
        // the new list.
        if (viewPager != null)
            viewPager.setAdapter(new LibraryBookAdoptor(homeScreenActivity, books, homeScreenActivity));
    }
}
