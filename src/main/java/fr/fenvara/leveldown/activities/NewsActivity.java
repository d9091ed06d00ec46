/*
 * Shows one news article received through the launching Intent, plus a horizontal strip of other
 * articles. onCreate reads the "news" and "newsPlus" extras, binds the views, lays out the
 * horizontal list and the toolbar, and then calls setView. setView fills in the title, the linked
 * byline and the HTML body with its inline images, wires the share and comments buttons, builds
 * the related list and loads the header image. Analytics tracking is started in onStart and
 * stopped in onStop.
 */
package fr.fenvara.leveldown.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.LoadImage;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.adapters.NewsPlusAdapter;
import fr.fenvara.leveldown.news.News;
import fr.fenvara.leveldown.news.NewsList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;
import fr.fenvara.leveldown.views.OpenSansItalicTextView;
import fr.fenvara.leveldown.views.OpenSansTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsActivity extends AppCompatActivity {

    private Context context;
    private News news;
    private NewsList newsPlus;
    private OpenSansBoldTextView title;
    private OpenSansItalicTextView description;
    private OpenSansTextView text;
    private RecyclerView selectNewsPlus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_activity);

        context = this;

        // Both extras are read with no null check, so the Intent must carry a News under "news"
        // and a NewsList under "newsPlus" before setView runs.
        news = (News) getIntent().getExtras().get("news");
        newsPlus = (NewsList) getIntent().getExtras().get("newsPlus");

        title = (OpenSansBoldTextView) findViewById(R.id.new_title);
        description = (OpenSansItalicTextView) findViewById(R.id.new_description);
        text = (OpenSansTextView) findViewById(R.id.new_text);
        selectNewsPlus = (RecyclerView) findViewById(R.id.select_news_plus);

        selectNewsPlus.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectNewsPlus.setLayoutManager(llm);

        setAB();

        ((CollapsingToolbarLayout)findViewById(R.id.new_collapsing_toolbar)).setTitle(news.getTitle());

        setView();
    }

    public void setView() {
        title.setText(news.getTitle());
        // The author slug and name are placed inside quoted literal text of the SimpleDateFormat
        // pattern, so each single quote in them is doubled to stay a literal character and not
        // close the quoted section. The creation time is then rendered as dd/MM/yy and HH'h'mm,
        // for example 05/03/16 à 14h07, and the whole string is parsed as HTML so the author name
        // becomes a link.
        description.setText(Html.fromHtml(new SimpleDateFormat("'Par <a href=\"http://news-site.example/profile/"+news.getSlugUser().replace("'", "''")+"\">"+news.getUser().replace("'", "''")+"</a> le 'dd/MM/yy 'à' HH'h'mm").format(new Date(news.getCreatedAt())) + " | <b>"+ news.getNbComments() +"</b> commentaires | <b>"+ news.getNbViews() +"</b> vues"));
        // Without LinkMovementMethod the anchor produced by fromHtml would show but not respond to
        // taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        text.setText(Html.fromHtml(news.getContent(), new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // fromHtml needs a Drawable at once, so a LevelListDrawable holding the launcher
                // icon at level 0 is returned, sized to that icon's intrinsic bounds, and
                // LoadImage is handed the source, this drawable and the text view.
                LevelListDrawable d = new LevelListDrawable();
                Drawable empty = getResources().getDrawable(R.mipmap.ic_launcher);
                d.addLevel(0, 0, empty);
                d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                new LoadImage().execute(source, d, text);

                return d;
            }
        }, null));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.new_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        news.getTitle() +
                        " - http://news-site.example/news/" +
                        news.getSlug());
                startActivity(new Intent(Intent.createChooser(sendIntent, "Partager sur")));
            }
        });
        findViewById(R.id.new_comments).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent(context, NewsCommentsActivity.class);
            intent.putExtra("news", news);
            startActivity(intent);
            }
        });

        // Collects other articles into a new list, skipping the one on screen; the size test runs
        // after each add, so the loop stops as soon as the list holds five. The adapter receives
        // both this short list and the full newsPlus list.
        NewsList newsPlusFinal = new NewsList();
        for(int i = 0; i < newsPlus.size(); i++) {
            News news = newsPlus.get(i);
            if (news.getId() != this.news.getId())
                newsPlusFinal.add(news);
            if(newsPlusFinal.size() > 4)
                break;
        }

        selectNewsPlus.setAdapter(new NewsPlusAdapter(newsPlusFinal, newsPlus, context));

        // The header URL is built from the article id and image extension; centerCrop().fit()
        // scales the image to the ImageView, and the sync-problem drawable is shown if loading
        // fails.
        Picasso.with(this)
                .load("http://news-site.example/dist/news/" + news.getId() + "." + news.getImgExt())
                .centerCrop().fit()
                .error(R.drawable.ic_sync_problem_black_24dp)
                .into(((ImageView) findViewById(R.id.new_header)), new com.squareup.picasso.Callback() {
                    public void onSuccess() {
                    }

                    public void onError() {
                    }
                });
    }


    /**
     * Installs the toolbar as the action bar and shows the Up arrow, which onOptionsItemSelected
     * treats as Back.
     */
    public void setAB() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_news));
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Up behaves exactly like the Back button instead of starting a parent activity.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
