/*
 * Builds a ranked list of heroes from a HerosList, one heros_content row per entry. Each row shows
 * a padded rank number taken from the adapter position, an avatar loaded by Picasso, and the
 * username, rank name and level. RecyclerView calls onCreateViewHolder to inflate a row and cache
 * its child views in HerosViewHolder. It then calls onBindViewHolder to fill those views for a
 * position. Because rows are recycled, every bind overwrites each view it touches.
 */
package fr.fenvara.leveldown.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.heros.Heros;
import fr.fenvara.leveldown.heros.HerosList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;
import fr.fenvara.leveldown.views.OpenSansTextView;

public class HerosAdapter extends RecyclerView.Adapter<HerosAdapter.HerosViewHolder> {
    private HerosList herosList;
    private Context context;

    public HerosAdapter(HerosList herosList, Context context) {
        this.herosList = herosList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Row count follows the list, so every position handed to onBindViewHolder is an index
        // from 0 to size-1 of herosList.
        return herosList.size();
    }

    /**
     * Even positions get the news_content2 background and odd ones get news_content1. Both
     * branches set a colour so that a recycled row never keeps the colour of its previous
     * position.
     */
    @Override
    public void onBindViewHolder(final HerosViewHolder herosViewHolder,
                                 final int position) {
        // On récupére le héros demandé
        final Heros heros = herosList.get(position);

        // Couleur de fond alternée
        if ((position % 2) == 0)
            herosViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content2));
        else
            herosViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content1));

        // Position du héros
        int pos = position + 1;
        // The rank is right-aligned by hand with leading spaces: four below 10, two from 10 to 99,
        // none from 100 up. For example, position 4 gives pos 5 and the text "    5", position 41
        // gives "  42", and position 99 gives "100".
        String spaceCount = "";
        if (pos < 100) {
            spaceCount = "  ";
            if (pos < 10)
                spaceCount = spaceCount + "  ";
        }
        herosViewHolder.position.setText(spaceCount + pos);

        // Image du héros
        String imgUrl = "http://site.example/dist/images/default_avatar.jpg";
        // An avatar value of zero keeps the default avatar URL; any other value makes getImage()
        // the source.
        if (heros.getAvatar() != 0)
            imgUrl = heros.getImage();

        // NO_STORE keeps these avatars out of Picasso's memory cache. fit() waits until the
        // ImageView is measured and scales to its bounds, and centerCrop() fills the view by
        // cropping the overflow. Neither callback acts.
        Picasso.with(context).load(imgUrl)
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .centerCrop()
                .fit()
                .into(herosViewHolder.picture, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        // Titre du héros
        herosViewHolder.title.setText(heros.getUsername());

        // Rang du héros
        herosViewHolder.rank.setText(heros.getRankName());

        // Niveau du héros
        herosViewHolder.level.setText("Niv -" + heros.getLevel());
    }

    @Override
    public HerosViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row root RecyclerView
        // layout params and leaves attaching to RecyclerView.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.heros_content, viewGroup, false);
        return new HerosViewHolder(itemView);
    }

    /**
     * Looks up the six child views once per inflated row so that binds skip findViewById; the
     * casts need these ids to have these view types in heros_content.
     */
    public static class HerosViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout content;
        protected ImageView picture;
        protected OpenSansBoldTextView position;
        protected OpenSansBoldTextView title;
        protected OpenSansTextView rank;
        protected OpenSansBoldTextView level;

        public HerosViewHolder(View v) {
            super(v);
            content = (FrameLayout) v.findViewById(R.id.heros_content);
            picture = (ImageView) v.findViewById(R.id.heros_pic);
            position = (OpenSansBoldTextView) v.findViewById(R.id.heros_pos);
            title = (OpenSansBoldTextView) v.findViewById(R.id.heros_title);
            rank = (OpenSansTextView) v.findViewById(R.id.heros_rank);
            level = (OpenSansBoldTextView) v.findViewById(R.id.heros_level);
        }
    }
}
