/*
 * Signs a user in from a username and password form by posting both to the server's connexion
 * endpoint. The button handler rejects an empty field with a toast and otherwise sends the
 * request, while setLoading disables the form from start to finish so it cannot be resubmitted
 * mid-request. On a success statut, the returned response value and the typed password are passed
 * to User.regist, a greeting is shown, and the hosting LevelDown activity is finished and started
 * again. Any other statut shows the server's response text.
 */
package fr.fenvara.leveldown.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import fr.fenvara.leveldown.LevelDown;
import fr.fenvara.leveldown.LevelDownRestClient;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

	public EditText username, password;
	public Button go;
	public Context context;
	public User user;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static LoginFragment newInstance(int sectionNumber) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login, container, false);
		context = getActivity();
		// Built here and not in a field initializer, because it needs the activity context that
		// getActivity supplies only once the fragment is attached.
		user = new User(context);

		username = (EditText) rootView.findViewById(R.id.login_username);
		password = (EditText) rootView.findViewById(R.id.login_password);
		go = (Button) rootView.findViewById(R.id.login_go);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pseudo = username.getText().toString();
				String pass = password.getText().toString();
				// Both fields must be non-empty; spaces count as content, so a field holding only
				// " " passes.
				if (!pseudo.equals("") && !pass.equals("")) {
					RequestParams params = new RequestParams();
					params.put("username", pseudo);
					params.put("password", pass);
					LevelDownRestClient.post("connexion", params, new LevelDownRestClient.ResponseHandler() {
						@Override
						public void onStart() {
							setLoading(true);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								if (response.getString("statut").equals("success")) {
									// The stored password is read again from the field, as
									// typed and posted.
									user.regist(response.getString("response"), password.getText().toString());
									Toast.makeText(context, "Salut " + user.getUsername() + " ! :D", Toast.LENGTH_SHORT).show();
									((LevelDown) context).finish();
									// The activity is finished and a new LevelDown instance is
									// then started, so the whole screen is rebuilt after login.
									Intent intent = new Intent(context, LevelDown.class);
									context.startActivity(intent);
								} else {
									// On failure, the server's response field is used as the toast
									// message.
									Toast.makeText(context, response.getString("response"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void onRequestFailed() {
							Toast.makeText(context, "Erreur :\r\nLe serveur ne répond pas correctement.", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinish() {
							setLoading(false);
						}
					});
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.error_miss), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Called with true by onStart and with false by onFinish; all three inputs switch together.
	 */
	public void setLoading(boolean load) {
		username.setEnabled(!load);
		password.setEnabled(!load);
		go.setEnabled(!load);
	}
}
