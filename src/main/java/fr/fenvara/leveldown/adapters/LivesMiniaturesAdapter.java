/*
 * Shows each LivesList entry as a livesminiatures_content card with a video thumbnail, channel
 * avatar, title and live or offline icon, and opens LivesActivity with the entry on tap. The
 * thumbnail source switches with the live state, and no alternating background is applied.
 * onCreateViewHolder inflates a card and caches its views in LivesMiniaturesViewHolder.
 * onBindViewHolder refills all of those views and the click listener each time a card is recycled.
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

public class LivesMiniaturesAdapter extends RecyclerView.Adapter<LivesMiniaturesAdapter.LivesMiniaturesViewHolder> {
    private LivesList livesList;
    private Context context;

    public LivesMiniaturesAdapter(LivesList livesList, Context context) {
        this.livesList = livesList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The card count is the list size, so every bound index is valid in livesList.
        return livesList.size();
    }

    @Override
    public void onBindViewHolder(LivesMiniaturesViewHolder livesMiniaturesViewHolder, int i) {
        // On récupére la live demandé
        final Lives lives = livesList.get(i);

        // Miniature de la vidéo
        String url = "http://www.dailymotion.com/thumbnail/150x120/video/" + lives.getIdLive();
        // A live entry uses the thumbnail for its live id. Otherwise getIdRediff() supplies the
        // id, under the same 150x120 thumbnail path.
        if (!lives.isLive())
            url = "http://www.dailymotion.com/thumbnail/150x120/video/" + lives.getIdRediff();

        // The thumbnail keeps Picasso's default memory caching, while the avatar below is loaded
        // with NO_STORE. Both are fitted and centre-cropped to their ImageView, and all four
        // callbacks are empty.
        Picasso.with(context).load(url)
                .centerCrop()
                .fit()
                .into(livesMiniaturesViewHolder.preview, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        // PP de l'utilisateur
        Picasso.with(context).load(lives.getAvatar())
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .centerCrop()
                .fit()
                .into(livesMiniaturesViewHolder.avatar, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        // Nom de la chaine
        livesMiniaturesViewHolder.name.setText(lives.getTitle());

        // Status live/hors ligne
        if (lives.isLive())
            livesMiniaturesViewHolder.live.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_on));
        else
            livesMiniaturesViewHolder.live.setImageDrawable(context.getResources().getDrawable(R.drawable.mic_off));

        // onClick sur le contenu
        livesMiniaturesViewHolder.content.setOnClickListener(new View.OnClickListener() {
            // The click listener captures the final lives bound here and is replaced on each bind,
            // so a reused card always opens the entry it displays.
            @Override
            public void onClick(View view) {
                // On ouvre l'activité
                Intent i = new Intent(context, LivesActivity.class);
                // The entry is sent under the "streams" key, the same one LivesAdapter uses, so
                // LivesActivity receives one format from both adapters.
                i.putExtra("streams", lives);
                context.startActivity(i);
            }
        });
    }

    @Override
    public LivesMiniaturesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so RecyclerView can attach the card while the parent
        // still resolves its layout params.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.livesminiatures_content, viewGroup, false);
        return new LivesMiniaturesViewHolder(itemView);
    }

    /**
     * Holds the five child views of livesminiatures_content; the casts require matching view types
     * for these ids.
     */
    public static class LivesMiniaturesViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout content;
        protected ImageView preview;
        protected ImageView avatar;
        protected OpenSansBoldTextView name;
        protected ImageView live;

        public LivesMiniaturesViewHolder(View v) {
            super(v);
            content = (FrameLayout) v.findViewById(R.id.livesminiatures_content);
            preview = (ImageView) v.findViewById(R.id.livesminiatures_preview);
            avatar = (ImageView) v.findViewById(R.id.livesminiatures_avatar);
            name = (OpenSansBoldTextView) v.findViewById(R.id.livesminiatures_name);
            live = (ImageView) v.findViewById(R.id.livesminiatures_stream);
        }
    }
}
