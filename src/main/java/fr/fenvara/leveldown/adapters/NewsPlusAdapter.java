/*
 * Shows a NewsList of further news as compact newsplus_content cards with an image and a title,
 * and gives the last card larger margins. Tapping a card opens NewsActivity. Two lists are held:
 * newsPlusList drives the card count and contents, while newsList is only forwarded in the Intent.
 * onCreateViewHolder inflates and caches the views, and onBindViewHolder resets the margins,
 * image, title and listener on every bind.
 */
package fr.fenvara.leveldown.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.activities.NewsActivity;
import fr.fenvara.leveldown.news.News;
import fr.fenvara.leveldown.news.NewsList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

public class NewsPlusAdapter extends RecyclerView.Adapter<NewsPlusAdapter.NewsPlusViewHolder> {
    /**
     * Sets getItemCount and decides which card counts as the last one.
     */
    private NewsList newsPlusList;
    /**
     * Never displayed; every click passes it to NewsActivity as "newsPlus".
     */
    private NewsList newsList;
    private Context context;

    public NewsPlusAdapter(NewsList newsPlusList, NewsList newsList, Context context) {
        this.newsPlusList = newsPlusList;
        this.newsList = newsList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return newsPlusList.size();
    }

    /**
     * The last index is size-1; for a list of 3, only i == 2 takes the first branch, and indices 0
     * and 1 take the else branch.
     */
    @Override
    public void onBindViewHolder(NewsPlusViewHolder newsPlusViewHolder, int i) {
        // On récupére la news demandé
        final News news = newsPlusList.get(i);

        // Si c'est le dernier élément de la liste on change la marge du Layout
        if (i == newsPlusList.size() - 1) {
            // The cast works only while the FrameLayout is the root of newsplus_content. Only the
            // item root receives RecyclerView.LayoutParams when inflated against the RecyclerView.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) newsPlusViewHolder.content.getLayoutParams();
            // The last card gets the horizontal margin at left and right, the minimum at the top
            // and the full vertical margin at the bottom. This leaves it more space below than the
            // other cards.
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_min),
                    context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
            // setLayoutParams applies the changed margins and requests a new layout of the card.
            newsPlusViewHolder.content.setLayoutParams(layoutParams);
        } else {
            // Other rows get back the minimum margin on every side, as newsplus_content sets it.
            int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_min);
            ((RecyclerView.LayoutParams) newsPlusViewHolder.content.getLayoutParams()).setMargins(margin, margin, margin, margin);
        }

        // Image de la news plus
        String imgUrl = "http://site.example/dist/news/" + news.getId() + "." + news.getImgExt();

        // These images keep Picasso's default memory cache; a failed load shows
        // ic_sync_problem_black_24dp, and both callbacks are empty.
        Picasso.with(context).load(imgUrl)
                .centerCrop()
                .fit()
                .error(R.drawable.ic_sync_problem_black_24dp)
                .into(newsPlusViewHolder.picture, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        // Titre de la news
        newsPlusViewHolder.title.setText(news.getTitle());

        // onClick sur le contenu
        newsPlusViewHolder.content.setOnClickListener(new View.OnClickListener() {
            // The listener captures the final news bound here and is replaced on each bind, so a
            // recycled card opens the item it displays.
            @Override
            public void onClick(View v) {
                // On ouvre l'activité
                Intent i = new Intent(context, NewsActivity.class);
                i.putExtra("news", news);
                // Passes newsList rather than newsPlusList, so NewsActivity receives the full list
                // under "newsPlus" whichever card was tapped.
                i.putExtra("newsPlus", newsList);
                context.startActivity(i);
            }
        });
    }

    @Override
    public NewsPlusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so RecyclerView attaches it. Passing the parent is what
        // gives the root the RecyclerView.LayoutParams that onBindViewHolder casts to.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.newsplus_content, viewGroup, false);
        return new NewsPlusViewHolder(itemView);
    }

    /**
     * Caches the three views of newsplus_content; content must be the layout root for the margin
     * cast in onBindViewHolder.
     */
    public static class NewsPlusViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout content;
        protected ImageView picture;
        protected OpenSansBoldTextView title;

        public NewsPlusViewHolder(View v) {
            super(v);
            content = (FrameLayout) v.findViewById(R.id.newsplus_content);
            picture = (ImageView) v.findViewById(R.id.newsplus_pic);
            title = (OpenSansBoldTextView) v.findViewById(R.id.newsplus_title);
        }
    }
}
