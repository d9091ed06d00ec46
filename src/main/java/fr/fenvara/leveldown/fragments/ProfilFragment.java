/*
 * Shows the logged-in user's avatar and username and lets them log out, change their password, or
 * upload a new avatar picked through an image chooser. A User built from the activity supplies the
 * id, username and password that each request sends. A picked image comes back through
 * onActivityResult to changePP, which downsamples it with decodeUri, encodes it as PNG and posts
 * it; on success the avatar is reloaded and the activity is restarted on this tab. Between each
 * request's onStart and onFinish, setLoading disables the password form (group 0) or swaps the
 * avatar for a loader (group 1).
 */
package fr.fenvara.leveldown.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.LevelDown;
import fr.fenvara.leveldown.LevelDownRestClient;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;
import fr.fenvara.leveldown.views.AvatarView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilFragment extends BaseFragment {

	public static final int POSITION = 0;
	/**
	 * Request code that onActivityResult matches to send the chooser's result to changePP.
	 */
	private static final int PICK_IMAGE = 100;

	private View rootView;
	private Context context;
	private AvatarView avatarView;
	private User user;

	public static ProfilFragment newInstance(int sectionNumber) {
		ProfilFragment profilFragment = new ProfilFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		profilFragment.setArguments(args);
		return profilFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.profil, container, false);
		context = getActivity();
		user = new User(context);

		rootView.findViewById(R.id.profile_pp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
				getIntent.setType("image/*");

				Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickIntent.setType("image/*");

				// The chooser lists GET_CONTENT handlers plus the gallery pick as an extra initial
				// intent, both filtered to images.
				Intent chooserIntent = Intent.createChooser(getIntent, "Sélectionnez une image");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

				startActivityForResult(chooserIntent, PICK_IMAGE);
			}
		});

		rootView.findViewById(R.id.profile_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Au revoir " + user.getUsername() + " :(", Toast.LENGTH_SHORT).show();
				// Logs out, then finishes the current LevelDown activity and starts a new instance
				// of it.
				user.logout();
				((LevelDown)context).finish();
				Intent intent = new Intent(context, LevelDown.class);
				context.startActivity(intent);
			}
		});

		rootView.findViewById(R.id.profile_modifpass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword(((EditText) rootView.findViewById(R.id.profile_newpass)).getText().toString(), ((EditText) rootView.findViewById(R.id.profile_newpassconfirm)).getText().toString(), ((EditText) rootView.findViewById(R.id.profile_newpassactual)).getText().toString());
			}
		});

		// NO_STORE keeps this bitmap out of Picasso's memory cache, so a later load of the avatar
		// after an upload is not served the old image from memory. Both callbacks are empty, so a
		// failed load leaves the view as it was.
		Picasso.with(context).load(user.getAvatarUrl()).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().fit().into((ImageView) rootView.findViewById(R.id.profile_pp), new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError() {
			}
		});
		((TextView) rootView.findViewById(R.id.profile_username)).setText(user.getUsername());
		avatarView = (AvatarView) rootView.findViewById(R.id.profile_avatar);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled chooser returns a result other than RESULT_OK and is ignored; request codes
		// other than PICK_IMAGE fall through the switch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PICK_IMAGE:
					changePP(intent);
					break;
			}
		}
	}

	/**
	 * Validates locally before sending anything: all three fields must be non-empty, the
	 * current-password field must equal the stored password, and the new password must equal its
	 * confirmation; each failed check shows its own toast and sends no request.
	 */
	private void changePassword(final String newPass, String newPassConfirm, String actualPass) {

		if (newPass.equals("") || newPassConfirm.equals("") || actualPass.equals("")) {
			Toast.makeText(context, context.getResources().getString(R.string.error_miss), Toast.LENGTH_SHORT).show();
		} else if (user.getPassword().equals(actualPass)) {
			if (newPass.equals(newPassConfirm)) {
				RequestParams params = new RequestParams();
				params.put("id", user.getId());
				params.put("username", user.getUsername());
				params.put("password1", newPass);
				params.put("password2", newPassConfirm);
				params.put("password3", user.getPassword());
				LevelDownRestClient.post("updatePassword", params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						setLoading(0, true);
					}

					// loopj calls this overload when the error body parses as JSON and the String
					// overload otherwise; both only show a toast.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "Erreur :\r\nLe serveur ne répond pas correctement.", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(context, "Erreur :\r\n" + responseString, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getString("statut").equals("success")) {
								((EditText) rootView.findViewById(R.id.profile_newpass)).setText("");
								((EditText) rootView.findViewById(R.id.profile_newpassconfirm)).setText("");
								((EditText) rootView.findViewById(R.id.profile_newpassactual)).setText("");
								// Keeps the stored password in step with the server, so later
								// requests such as updateAvatar send the new one.
								user.setPassword(newPass);
								Toast.makeText(context, response.getString("response"), Toast.LENGTH_SHORT).show();
							} else {
								// statut erreur
								Toast.makeText(context, "Erreur :\r\n" + response.getString("response"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// erreur d'analyse de json ("la data ne peut pas se lire")
							Toast.makeText(context, "Erreur :\r\n" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFinish() {
						// Runs after either success or failure, so the password form is always
						// enabled again.
						setLoading(0, false);
					}
				});
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.error_pass_confirm), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.error_pass_actual), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any exception, including a null Uri or a null bitmap from decoding, ends in the image-read
	 * toast rather than a crash.
	 */
	private void changePP(Intent intent) {
		try {
			final Uri selectedImage = intent.getData();
			Bitmap userPic = decodeUri(selectedImage);

			// Integer division makes this pass below 24000000 bytes. Example: a 1500x1000
			// ARGB_8888 bitmap holds 6000000 bytes; 6000000/8 is 750000, and 750000/1000000 is 0,
			// so it passes. At 24000000 bytes, 24000000/8 is 3000000, and 3000000/1000000 is 3, so
			// it fails.
			if (userPic.getByteCount() / 8 / 1000000 < 3) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect for this format.
				userPic.compress(Bitmap.CompressFormat.PNG, 100, out);
				byte[] myByteArray = out.toByteArray();

				RequestParams params = new RequestParams();
				params.put("id", user.getId());

				params.put("username", user.getUsername());
				params.put("password", user.getPassword());
				// The PNG bytes go out as a multipart file part named avatar, alongside the id,
				// username and password fields.
				params.put("avatar", new ByteArrayInputStream(myByteArray), "image_profil.png", "multipart/form-data");

				LevelDownRestClient.post("updateAvatar", params, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						setLoading(1, true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "Erreur :\r\nLe serveur ne répond pas correctement.", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Toast.makeText(context, "Erreur :\r\n" + responseString, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getString("statut").equals("success")) {
								// Reloads the avatar and, only once that load succeeds, restarts
								// LevelDown with Frag set to this fragment's POSITION; if the load
								// fails, the activity stays as it is.
								Picasso.with(context).load(user.getAvatarUrl()).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().fit().into((ImageView) rootView.findViewById(R.id.profile_pp), new Callback() {
									@Override
									public void onSuccess() {
										Intent intent = new Intent(context, LevelDown.class);
										intent.putExtra("Frag", POSITION);
										startActivity(intent);
										((LevelDown)context).finish();
									}

									@Override
									public void onError() {
									}
								});

								Toast.makeText(context, response.getString("response"), Toast.LENGTH_SHORT).show();
							} else {
								// statut erreur
								Toast.makeText(context, "Erreur :\r\n" + response.getString("response"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// erreur d'analyse de json ("la data ne peut pas se lire")
							Toast.makeText(context, "Erreur :\r\n" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFinish() {
						setLoading(1, false);
					}
				});
			} else {
				Toast.makeText(context, "L'image doit faire moins de 3mo", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Erreur :\r\nImpossible de lire l'image.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the stream twice: the first decode, with inJustDecodeBounds, reads only the
	 * dimensions, and the second uses the power-of-two inSampleSize computed from them, which is
	 * why a fresh stream is opened for it.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {

		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		InputStream bounds = context.getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(bounds, null, boundsOptions);
		bounds.close();

		// halve the sample size until one side would drop below 512px
		int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
		int scale = 1;
		// Example: for 3000x2000, the first pass gives 1500x1000 and scale 2; in the next pass 500
		// is below 512, so it stops and the bitmap decodes at about 1500x1000. An image with
		// either side under 1024 keeps scale 1.
		while (true) {
			if (width_tmp / 2 < 512 || height_tmp / 2 < 512) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;

		InputStream picture = context.getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(picture, null, decodeOptions);
		picture.close();
		return bitmap;
	}

	/**
	 * Group 0 toggles the enabled state of the three password fields and their button. Group 1
	 * swaps the avatar image and its caption for the profile_pp_load view. Any other value does
	 * nothing.
	 */
	private void setLoading(int what, boolean load) {
		switch (what) {
			case 0:
				rootView.findViewById(R.id.profile_newpass).setEnabled(!load);
				rootView.findViewById(R.id.profile_newpassconfirm).setEnabled(!load);
				rootView.findViewById(R.id.profile_newpassactual).setEnabled(!load);
				rootView.findViewById(R.id.profile_modifpass).setEnabled(!load);
				break;
			case 1:
				if (load) {
					rootView.findViewById(R.id.profile_pp_load).setVisibility(LinearLayout.VISIBLE);
					rootView.findViewById(R.id.profile_pp).setVisibility(LinearLayout.GONE);
					rootView.findViewById(R.id.profile_pp_text).setVisibility(LinearLayout.GONE);
				} else {
					rootView.findViewById(R.id.profile_pp).setVisibility(LinearLayout.VISIBLE);
					rootView.findViewById(R.id.profile_pp_text).setVisibility(LinearLayout.VISIBLE);
					rootView.findViewById(R.id.profile_pp_load).setVisibility(LinearLayout.GONE);
				}
				break;
		}
	}

}
