/*
 * Shows one page per article, each a PictureFragment that loads the article's image URL with Glide
 * into a bare ImageView. The URL travels in the fragment's arguments under "img_url", and
 * arguments are kept with saved state. A page that FragmentStatePagerAdapter rebuilds from saved
 * state therefore still knows what to load.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page per article, showing its picture.
 */
public class PicturePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Article> articles;

    public PicturePagerAdapter(FragmentManager fm, ArrayList<Article> articles) {
        super(fm);
        this.articles = articles;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("img_url", articles.get(position).getImageUrl());
        PictureFragment page = new PictureFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    public static class PictureFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(getContext());
            // Glide.with(this) ties the load to this fragment's lifecycle, so the load is paused
            // or cleared along with the page.
            Glide.with(this).load(getArguments().getString("img_url")).into(image);
            return image;
        }
    }
}
