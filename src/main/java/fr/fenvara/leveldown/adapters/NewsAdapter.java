/*
 * Lists each News in a NewsList as a news_content row with an image, title and plain-text preview,
 * and opens NewsActivity on tap. onCreateViewHolder inflates a row and caches its views in
 * NewsViewHolder. onBindViewHolder fills those views and starts an image load whose callbacks hide
 * the row's progress bar. It also installs a click listener that passes the tapped news and the
 * whole list to the next screen.
 */
package fr.fenvara.leveldown.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.activities.NewsActivity;
import fr.fenvara.leveldown.news.News;
import fr.fenvara.leveldown.news.NewsList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;
import fr.fenvara.leveldown.views.OpenSansTextView;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private NewsList newsList;
    private Context context;

    public NewsAdapter(NewsList newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so each index given to onBindViewHolder is valid in
        // newsList.
        return newsList.size();
    }

    /**
     * Even indices get news_content2 and odd ones get news_content1. The image name is getId(), a
     * dot and getImgExt(); for example, id 12 with extension png ends in "12.png". For the
     * preview, CRLF pairs become spaces, Html.fromHtml parses the markup, and toString() keeps
     * only the text without styling.
     */
    @Override
    public void onBindViewHolder(final NewsViewHolder newsViewHolder,
                                 final int i) {
        // On récupére la news demandé
        final News news = newsList.get(i);

        // Couleur de fond alternée
        if ((i % 2) == 0)
            newsViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content2));
        else
            newsViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content1));

        // Image de la news
        String imgUrl = "http://site.example/dist/news/" + news.getId() + "." + news.getImgExt();

        // Unlike the avatar adapters, news images stay in Picasso's memory cache. If the load
        // fails, ic_sync_problem_black_24dp is shown instead.
        Picasso.with(context).load(imgUrl)
                .centerCrop()
                .fit()
                .error(R.drawable.ic_sync_problem_black_24dp)
                .into(newsViewHolder.picture, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Success and failure both set the progress bar to GONE, so it stops
                        // spinning and takes no space once Picasso is done.
                        newsViewHolder.loadPic.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        newsViewHolder.loadPic.setVisibility(View.GONE);
                    }
                });

        // Titre de la news
        newsViewHolder.title.setText(news.getTitle());

        // Aperçu du contenu de la news
        newsViewHolder.preview.setText(Html.fromHtml(news.getContent().replaceAll("\r\n", " ")).toString());

        // onClick sur le contenu
        newsViewHolder.content.setOnClickListener(new View.OnClickListener() {
            // The listener captures the final news from this bind, so a recycled row opens the
            // item it currently shows.
            @Override
            public void onClick(View view) {
                // On ouvre l'activité
                Intent i = new Intent(context, NewsActivity.class);
                i.putExtra("news", news);
                // "newsPlus" carries the whole list this adapter displays, so NewsActivity gets
                // the other news along with the tapped one. putExtra only accepts NewsList because
                // it is Serializable or Parcelable.
                i.putExtra("newsPlus", newsList);
                context.startActivity(i);
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.news_content, viewGroup, false);
        return new NewsViewHolder(itemView);
    }

    /**
     * Caches the five views of news_content; loadPic is the progress bar the Picasso callbacks
     * hide.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout content;
        protected ImageView picture;
        protected OpenSansBoldTextView title;
        protected OpenSansTextView preview;
        protected ProgressBar loadPic;

        public NewsViewHolder(View v) {
            super(v);
            content = (FrameLayout) v.findViewById(R.id.news_content);
            picture = (ImageView) v.findViewById(R.id.news_pic);
            title = (OpenSansBoldTextView) v.findViewById(R.id.news_title);
            preview = (OpenSansTextView) v.findViewById(R.id.news_preview);
            loadPic = (ProgressBar) v.findViewById(R.id.news_loadpic);
        }
    }
}
