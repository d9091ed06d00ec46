/*
 * Lists the comments of one news article one page at a time and lets a logged-in user post a new
 * comment. getComments sends the page number and news id to the "getMessagesNews" endpoint, shows
 * the refresh spinner while the request runs and replaces the RecyclerView adapter with the parsed
 * result. The page field is shared state: onResume, pull-to-refresh, the error panel's retry
 * button, the page spinner in the menu and a successful post all reload through getComments, the
 * spinner and the post setting the page first. Failures go through error, which shows a message
 * panel on the UI thread.
 */
package fr.fenvara.leveldown.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import fr.fenvara.leveldown.LevelDownRestClient;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;
import fr.fenvara.leveldown.Utils;
import fr.fenvara.leveldown.adapters.NewsCommentsAdapter;
import fr.fenvara.leveldown.news.News;
import fr.fenvara.leveldown.news.NewsCommentsList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentsActivity extends AppCompatActivity {
    private Context context;
    private User user;
    private News news;
    private SwipeRefreshLayout swipe;
    private RecyclerView selectNewsComments;
    private NewsCommentsList newsCommentsList;
    /**
     * One-based page of comments currently shown; the arithmetic below assumes 15 comments per
     * page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_comments);
        context = this;
        user = new User(context);
        news = (News) getIntent().getExtras().get("news");
        selectNewsComments = (RecyclerView) findViewById(R.id.select_news_comments);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_news_comments);
        selectNewsComments.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        selectNewsComments.setLayoutManager(llm);
        swipe.setColorSchemeColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.primary_dark));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When Utils.getDataType returns "0" no request is sent and the internout message
                // is shown in the error panel instead.
                if(!Utils.getDataType(context).equals("0"))
                    getComments(page);
                else
                    error(true, getResources().getString(R.string.internout));
            }
        });
        findViewById(R.id.new_comments_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.isLogged()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
                    builder.setTitle(news.getTitle());
                    final View v = getLayoutInflater().inflate(R.layout.comments_write, null);
                    builder.setView(v);
                    builder.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EditText message = (EditText) v.findViewById(R.id.comments_write);
                            // Only a completely empty message is rejected here; text made of
                            // spaces is sent as is.
                            if(message.getText().toString().equals("")) {
                                Toast.makeText(context, getResources().getString(R.string.error_miss), Toast.LENGTH_SHORT).show();
                            } else {
                                // The request carries the stored username, password and user id
                                // together with the news id and the message text.
                                RequestParams params = new RequestParams();
                                params.add("username", user.getUsername());
                                params.add("password", user.getPassword());
                                params.add("id_user", user.getId());
                                params.add("id_news", news.getId() + "");
                                params.add("message", message.getText().toString());
                                LevelDownRestClient.post("addMessageNews", params, new LevelDownRestClient.ResponseHandler() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        try {
                                            // The server's "statut" field decides the outcome; on
                                            // any other value its "response" text is shown to the
                                            // user.
                                            if(response.getString("statut").equals("success")) {
                                                Toast.makeText(context, "Commentaire publié avec succès !", Toast.LENGTH_SHORT).show();
                                                // Jumps to the page where the new comment should
                                                // land, using the count held by the News passed in:
                                                // with 29 comments 29 / 15 + 1 = 2, with 30 comments
                                                // 30 / 15 + 1 = 3.
                                                page = news.getNbComments() / 15 + 1;
                                                getComments(page);
                                            } else {
                                                Toast.makeText(context, response.getString("response"), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            Toast.makeText(context, "Erreur :\r\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed() {
                                        Toast.makeText(context, "Erreur :\r\nLe serveur ne répond pas correctement.", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.show();
                } else {
                    Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
                }
            }
        });
        setAB();
    }

    private void getComments(int page) {
        // Storing the page here lets later refreshes, resumes and retries reload the same page.
        this.page = page;
        RequestParams params = new RequestParams();
        params.add("page", page + "");
        params.add("id_news", news.getId() + "");
        LevelDownRestClient.post("getMessagesNews", params, new LevelDownRestClient.ResponseHandler() {
            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getString("statut").equals("success")) {
                        // The response is turned back into a JSON string and mapped by Gson onto
                        // NewsCommentsList; each success installs a new adapter rather than
                        // updating the old one.
                        newsCommentsList = new Gson().fromJson(response.toString(), NewsCommentsList.class);
                        selectNewsComments.setAdapter(new NewsCommentsAdapter(newsCommentsList, context));
                    } else {
                        error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");

                    }
                } catch (JSONException e) {
                    error(true, "Erreur :\r\n" + e.getMessage());
                }
            }

            @Override
            public void onRequestFailed() {
                error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
            }

            @Override
            public void onFinish() {
                // onFinish hides the spinner whatever the outcome; error also hides it, so a
                // failure path leaves no spinner running.
                setLoading(false);
            }
        });
    }

    public void setAB() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_news_comments));
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            // The title uses the comment count carried by the News extra, so it does not change
            // after a comment is posted.
            getSupportActionBar().setTitle(news.getNbComments() + " commentaires : " + news.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_comments_menu, menu);
        MenuItem pager = menu.findItem(R.id.menu_pager);
        View v = pager.getActionView();
        if (v instanceof Spinner) {
            Spinner spinner = (Spinner) v;
            List<String> list = new ArrayList<String>();
            // The division is integer division, so Math.ceil receives a whole number and i adds
            // one page for any remainder: 31 comments give 2 + 1 = 3 pages, 30 give 2 + 0 = 2, and
            // 0 comments give an empty list.
            Integer i = news.getNbComments() % 15 == 0 ? 0 : 1;
            for(int p = 1; p <= Math.ceil(news.getNbComments() / 15) + i; p++) {
                list.add("Page " + p);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.comments_dropdown, list);
            adapter.setDropDownViewResource(R.layout.comments_dropdown_list);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    // Spinner position 0 maps to page 1; the reload is posted to the swipe
                    // layout's queue instead of running inside the selection callback.
                    swipe.post(new Runnable() {
                        @Override
                        public void run() {
                            page = position + 1;
                            getComments(page);
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        // Returning true makes the menu, with its page spinner, appear in the toolbar.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads the current page, first page on the initial start,
        // posted so it runs after the current UI pass; with no data connection the error panel is
        // shown instead.
        if(!Utils.getDataType(context).equals("0"))
            swipe.post(new Runnable() {
                @Override
                public void run() {
                    getComments(page);
                }
            });
        else
            error(true, getResources().getString(R.string.internout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Up behaves exactly like the Back button.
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

    /**
     * Drives the SwipeRefreshLayout spinner, so a programmatic load looks the same as a
     * pull-to-refresh.
     */
    public void setLoading(boolean load) {
        swipe.setRefreshing(load);
    }

    public void error(boolean visible) {
        // Shorthand used to hide the panel; the empty message only matters when visible is true.
        error(visible, "");
    }

    public void error(final boolean visible, final String msg) {
        // Wrapped in runOnUiThread because it is called from network callbacks as well as from UI
        // events, and views may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LinearLayout error = (LinearLayout) findViewById(R.id.error_container);
                final OpenSansBoldTextView errormsg = (OpenSansBoldTextView) findViewById(R.id.error_msg);
                final Button errorbutton = (Button) findViewById(R.id.error_action);

                setLoading(false);

                if (visible) {
                    errormsg.setText(msg);
                    // The retry button checks connectivity again: if available it hides the panel
                    // and reloads the stored page, otherwise it shows the internout message once
                    // more.
                    errorbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utils.getDataType(context).equals("0")) {
                                error(false);
                                getComments(page);
                            } else
                                error(true, getResources().getString(R.string.internout));
                        }
                    });
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                }
            }
        });
    }
}
