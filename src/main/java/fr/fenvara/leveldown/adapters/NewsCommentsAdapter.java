/*
 * Shows the comments of a NewsCommentsList, one news_comments_content row each, with the author's
 * avatar, username, formatted date and message. onCreateViewHolder inflates a row and caches its
 * views in NewsCommentsViewHolder. onBindViewHolder fills those views and starts an avatar load
 * whose callbacks hide the row's progress bar. Rows carry no click listener.
 */
package fr.fenvara.leveldown.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.news.NewsComments;
import fr.fenvara.leveldown.news.NewsCommentsList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;
import fr.fenvara.leveldown.views.OpenSansTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsCommentsAdapter extends RecyclerView.Adapter<NewsCommentsAdapter.NewsCommentsViewHolder> {
    private NewsCommentsList newsCommentsList;
    private Context context;

    public NewsCommentsAdapter(NewsCommentsList newsCommentsList, Context context) {
        this.newsCommentsList = newsCommentsList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so every bound index is valid in newsCommentsList.
        return newsCommentsList.size();
    }

    /**
     * Even indices get news_content2 and odd ones get news_content1. getDate() goes into new
     * Date(long), so it is read as milliseconds since the epoch. A new SimpleDateFormat in the
     * default locale and time zone then renders it. The quoted parts of the pattern are literal,
     * giving "le dd/MM/yy à HHhmm" with a 24-hour clock.
     */
    @Override
    public void onBindViewHolder(final NewsCommentsViewHolder newsCommentsViewHolder,
                                 int i) {
        // On récupére le commentaire demandé
        final NewsComments newsComments = newsCommentsList.get(i);

        // Couleur de fond alternée
        if ((i % 2) == 0)
            newsCommentsViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content2));
        else
            newsCommentsViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content1));

        // Image du commentaire
        String imgUrl = "http://site.example/dist/images/default_avatar.jpg";
        // A zero avatar value keeps the default avatar URL; any other value switches the source to
        // getImage().
        if (newsComments.getAvatar() != 0)
            imgUrl = newsComments.getImage();

        // The avatar is kept out of Picasso's memory cache, fitted and centre-cropped. If it
        // cannot load, ic_sync_problem_black_24dp replaces it.
        Picasso.with(context).load(imgUrl)
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .centerCrop()
                .fit()
                .error(R.drawable.ic_sync_problem_black_24dp)
                .into(newsCommentsViewHolder.picture, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Whether the load succeeds or fails, the progress bar goes to GONE so it
                        // no longer takes space.
                        newsCommentsViewHolder.loadPic.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        newsCommentsViewHolder.loadPic.setVisibility(View.GONE);
                    }
                });

        // Pseudo de la personne
        newsCommentsViewHolder.title.setText(newsComments.getUsername() + " ");

        // Date du message
        newsCommentsViewHolder.details.setText((new SimpleDateFormat("'le 'dd/MM/yy 'à' HH'h'mm").format(new Date(newsComments.getDate()))));

        // Contenue du message
        newsCommentsViewHolder.message.setText(newsComments.getMessage());
    }

    @Override
    public NewsCommentsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // given so the layout params resolve.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.news_comments_content, viewGroup, false);
        return new NewsCommentsViewHolder(itemView);
    }

    /**
     * Holds the six views of news_comments_content; loadPic is the progress bar that the image
     * callbacks hide.
     */
    public static class NewsCommentsViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout content;
        protected ImageView picture;
        protected OpenSansBoldTextView title;
        protected OpenSansTextView details;
        protected OpenSansTextView message;
        protected ProgressBar loadPic;

        public NewsCommentsViewHolder(View v) {
            super(v);
            content = (FrameLayout) v.findViewById(R.id.news_comments_content);
            picture = (ImageView) v.findViewById(R.id.news_comments_pic);
            title = (OpenSansBoldTextView) v.findViewById(R.id.news_comments_title);
            details = (OpenSansTextView) v.findViewById(R.id.news_comments_details);
            message = (OpenSansTextView) v.findViewById(R.id.news_comments_message);
            loadPic = (ProgressBar) v.findViewById(R.id.news_comments_loadpic);
        }
    }
}
