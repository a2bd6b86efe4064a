/*
 * Binds a list of articles to a RecyclerView grid. onCreateViewHolder inflates item_article and
 * keeps its two views in a Holder, and onBindViewHolder fills them, loading the image through
 * Glide. The click listener set on each bind sends the whole list as "lists" and the tapped
 * position as "pos" to PictureZoneActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbevik.ftmt.R;
import com.selbevik.ftmt.activity.PictureZoneActivity;

import java.util.ArrayList;

/**
 * One grid cell per article: its picture and its title. A tap opens the picture pages at that
 * article.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.Holder> {

    /**
     * The same list object the caller passed in, read directly by getItemCount, every bind and
     * every tap.
     */
    private final ArrayList<Article> articles;
    private final Context context;

    public ArticleAdapter(ArrayList<Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_article, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        // Glide ties each load to its target view, so a recycled cell's earlier request is
        // replaced rather than painting over the new article.
        Glide.with(context).load(article.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureZoneActivity.class);
                intent.putParcelableArrayListExtra("lists", articles);
                // The position is read when the tap happens rather than captured at bind time, so
                // a cell that has moved since binding still reports where it is now.
                intent.putExtra("pos", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
