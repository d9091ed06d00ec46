/*
 * Shows each entry of a LivesList as a lives_content row with the channel avatar, title and a
 * microphone icon for live or offline, and opens LivesActivity for the tapped entry.
 * onCreateViewHolder inflates a row and caches its views in LivesViewHolder. onBindViewHolder
 * fills those views and installs a click listener for that position. Since rows are recycled, it
 * resets the background, icon and listener on every call.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.activities.LivesActivity;
import fr.fenvara.leveldown.lives.Lives;
import fr.fenvara.leveldown.lives.LivesList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

public class LivesAdapter extends RecyclerView.Adapter<LivesAdapter.LivesViewHolder> {
    private LivesList livesList;
    private Context context;

    public LivesAdapter(LivesList livesList, Context context) {
        this.livesList = livesList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so each index bound is valid in livesList.
        return livesList.size();
    }

    /**
     * Even indices get news_content2 and odd ones get news_content1. The getAvatar() value goes
     * straight to Picasso, which keeps it out of the memory cache, fits and centre-crops it, and
     * ignores both callbacks. The icon is set in both branches so a reused row shows the current
     * status.
     */
    @Override
    public void onBindViewHolder(LivesViewHolder livesViewHolder, int i) {
        // On récupére la live demandé
        final Lives lives = livesList.get(i);

        // Couleur de fond alternée
        if ((i % 2) == 0)
            livesViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content2));
        else
            livesViewHolder.content.setBackgroundColor(context.getResources().getColor(R.color.news_content1));

        // PP de l'utilisateur
        Picasso.with(context).load(lives.getAvatar())
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .centerCrop()
                .fit()
                .into(livesViewHolder.avatar, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        // Nom de la chaine
        livesViewHolder.name.setText(lives.getTitle());

        // Status live/hors ligne
        if (lives.isLive())
            livesViewHolder.live.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_on));
        else
            livesViewHolder.live.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_off));

        // onClick sur le contenu
        livesViewHolder.content.setOnClickListener(new View.OnClickListener() {
            // The listener captures the final lives from this bind and is replaced on every bind,
            // so a recycled row opens the entry it now shows.
            @Override
            public void onClick(View view) {
                // On ouvre l'activité
                Intent i = new Intent(context, LivesActivity.class);
                // The entry travels under the "streams" key, which LivesActivity has to read.
                // putExtra accepts a Lives only because it is Serializable or Parcelable.
                i.putExtra("streams", lives);
                context.startActivity(i);
            }
        });
    }

    @Override
    public LivesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies its layout params.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.lives_content, viewGroup, false);
        return new LivesViewHolder(itemView);
    }

    /**
     * Caches the four child views of lives_content; each id must exist there with the cast type.
     */
    public static class LivesViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout content;
        protected ImageView avatar;
        protected OpenSansBoldTextView name;
        protected ImageView live;

        public LivesViewHolder(View v) {
            super(v);
            content = (FrameLayout) v.findViewById(R.id.lives_content);
            avatar = (ImageView) v.findViewById(R.id.lives_ppuser);
            name = (OpenSansBoldTextView) v.findViewById(R.id.lives_name);
            live = (ImageView) v.findViewById(R.id.lives_stream);
        }
    }
}
