/*
 * Gives the home ViewPager one page, titled "Categories" and built as a CategoriesFragment. That
 * fragment fills a plain ListView from the categories string array. A tap starts CategoryActivity
 * with the tapped entry's text under "category".
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbevik.ftmt.R;
import com.selbevik.ftmt.activity.CategoryActivity;

/**
 * The home screen's pages: one page that lists the categories.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // With getCount returning 1, position is always 0 here. FragmentPagerAdapter keeps the
        // pages it has created and reuses them instead of calling this again.
        return new CategoriesFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Categories";
    }

    /**
     * Lists the categories; picking one opens its grid.
     */
    public static class CategoriesFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is built in code rather than inflated and is itself the page's root view,
            // which is why the home test can cast the pager's first child to ListView.
            final ListView list = new ListView(getContext());
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                    getResources().getStringArray(R.array.categories)));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), CategoryActivity.class);
                    // The extra carries the displayed string itself, so the grid screen receives
                    // exactly the category name shown in the list.
                    intent.putExtra("category", (String) list.getItemAtPosition(position));
                    startActivity(intent);
                }
            });
            return list;
        }
    }
}
