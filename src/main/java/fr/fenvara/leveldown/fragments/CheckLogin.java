/*
 * Decides whether a stored login is still valid. onCreateView checks Utils.getDataType. checkLogin
 * then posts the saved username and password to the "connexion" endpoint. A "success" statut
 * re-registers the user and swaps in ProfilFragment; any other statut shows the response text and
 * swaps in LoginFragment. With no saved login it goes straight to LoginFragment, and the error
 * panel's retry button repeats the same check and call.
 */
package fr.fenvara.leveldown.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import fr.fenvara.leveldown.LevelDown;
import fr.fenvara.leveldown.LevelDownRestClient;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;
import fr.fenvara.leveldown.Utils;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLogin extends BaseFragment {
    public User user;
    public Context context;
    private View rootView;
    private ProgressBar loading;
    public final static int POSITION = 0;

    public static CheckLogin newInstance(int sectionNumber) {
        CheckLogin checkLoginFragment = new CheckLogin();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        checkLoginFragment.setArguments(args);
        return checkLoginFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.check_login, container, false);
        context = getActivity();

        loading = (ProgressBar) rootView.findViewById(R.id.checklogin_loading);
        user = new User(context);

        // When getDataType returns "0", no request is made and the panel shows the internout
        // string. Otherwise the panel is hidden first and the check starts.
        if (!Utils.getDataType(context).equals("0")) {
            error(false);
            checkLogin();
        } else {
            error(true, getResources().getString(R.string.internout));
        }

        return rootView;
    }

    public void checkLogin() {
        if(user.isLogged()) {
            String pseudo = user.getUsername();
            final String pass = user.getPassword();
            RequestParams params = new RequestParams();
            params.put("username", pseudo);
            params.put("password", pass);
            // onStart shows the progress bar and onFinish hides it, so the bar is visible only
            // while this request is in flight.
            LevelDownRestClient.post("connexion", params, new LevelDownRestClient.ResponseHandler() {
                @Override
                public void onStart() { setLoading(true); }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The stored user is cleared before statut is read. A failed statut, or a
                        // JSONException thrown while parsing, therefore leaves no saved login;
                        // only the success branch writes one back through regist.
                        user.logout();
                        if (response.getString("statut").equals("success")) {
                            // Saves the server's response value together with the password that
                            // was sent. pass is final so this handler can read it.
                            user.regist(response.getString("response"), pass);

                            ((LevelDown)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, ProfilFragment.newInstance(1)).commitAllowingStateLoss();
                        } else {
                            // The replacements in this handler use commitAllowingStateLoss because
                            // the reply can arrive after the activity has saved its state, where a
                            // plain commit throws IllegalStateException.
                            Toast.makeText(context, response.getString("response"), Toast.LENGTH_LONG).show();
                            ((LevelDown) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginFragment.newInstance(1)).commitAllowingStateLoss();
                        }
                    } catch (JSONException e) {
                        // Reached when statut or response is missing or is not a string; the
                        // exception text is shown in the panel.
                        error(true, "Erreur :\r\n" + e.toString());
                    }
                }

                @Override
                public void onRequestFailed() {
                    error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
                }

                @Override
                public void onFinish() {
                    setLoading(false);
                }
            });
        } else {
            ((LevelDown) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginFragment.newInstance(1)).commit();
        }
    }

    /**
     * load true shows the bar; false removes it from layout with GONE rather than just hiding it.
     */
    public void setLoading(boolean load) {
        if (load) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    public void error(boolean visible) {
        error(visible, "");
    }

    /**
     * The error views are looked up on each call rather than cached. The retry listener is set
     * again every time the panel is shown.
     */
    public void error(boolean visible, String msg) {
        LinearLayout error = (LinearLayout) rootView.findViewById(R.id.error_container);
        OpenSansBoldTextView errormsg = (OpenSansBoldTextView) rootView.findViewById(R.id.error_msg);
        Button errorbutton = (Button) rootView.findViewById(R.id.error_action);
        // Taken together with the next line, the progress bar ends GONE whatever visible is.
        setLoading(true);
        loading.setVisibility(View.GONE);
        if (visible) {
            errormsg.setText(msg);
            errorbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry repeats the same data check as onCreateView: the internout message
                    // again when getDataType returns "0", otherwise hide the panel and resend the
                    // login.
                    if (!Utils.getDataType(context).equals("0")) {
                        error(false);
                        checkLogin();
                    } else {
                        error(true, getResources().getString(R.string.internout));
                    }
                }
            });
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }
}
