/*
 * Login screen for the listeners section, with Facebook and Twitter sign-in plus a "later" link
 * that goes straight to NewsOyentes. On Facebook success, fetchFbUserInfo asks the Graph API for
 * id, name and email, and registerFacebookuser sends the token and email to the listeners
 * endpoint. On Twitter success, registerTWitterUser sends the username and user id to the same
 * endpoint. A returned user is handed to saveUser together with a new NewsOyentes. Both SDKs only
 * deliver their callbacks because onActivityResult forwards the login results to callbackManager
 * and to the Twitter button.
 */
package com.miralix.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.models.OyentesUser;
import com.miralix.app.models.oyentes.UserFacebook;
import com.miralix.app.utilities.FacebookLoginBtnCustom;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Login and autentication
 */
public class LoginOyentes extends Fragment implements View.OnClickListener, FacebookCallback<LoginResult> {

    // fb and tw buttons
    private FacebookLoginBtnCustom fbLogin;
    /**
     * The Twitter button's callback is attached in onResume, not here in onCreateView.
     */
    private TwitterLoginButton twLoginBtn;
    private TextView after;
    private static final String TAG = "loginFragment";

    private AccessTokenTracker accessTokenTracker;
    private static final String EMAIL = "email";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    private static final String PICTURE = "picture";
    private static final String FIELDS = "fields";
    /**
     * Request code for the mail registration result, which onActivityResult returns early on.
     */
    private static final int REQ_REGISTER_MAIL = 1;
    private CallbackManager callbackManager;
    /**
     * Joined with commas into "id,name,email", the fields parameter of the Graph "me" request.
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{ID, NAME, EMAIL});

    private MainActivity mainActivity;
    /**
     * Holds only the latest dialog. Each step shows a new one and overwrites this field, so
     * cancel() closes the most recent one.
     */
    public ProgressDialog progressDialog;
    public boolean tw, fb;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so onCreate runs once and the
        // callbackManager keeps its registered callbacks.
        setRetainInstance(true);

        // Because of setRetainInstance, this keeps the activity from the first onCreate.
        mainActivity = (MainActivity) getActivity();
        callbackManager= CallbackManager.Factory.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // fb
        fbLogin = (FacebookLoginBtnCustom)view.findViewById(R.id.fb_login_button);
        // Asks for the email permission, because registerFacebookuser sends the profile's email to
        // the backend.
        fbLogin.setReadPermissions(Arrays.asList("email"));
        // Binding the button to this fragment makes the Facebook login result come back through
        // this fragment's onActivityResult.
        fbLogin.setFragment(this);
        fbLogin.registerCallback(callbackManager, this);

        // twitter
        twLoginBtn = (TwitterLoginButton)view.findViewById(R.id.login_tw);

        // after
        after = (TextView) view.findViewById(R.id.mas_tarde);
        after.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // callback listener for twitter sdk
        twLoginBtn.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.e("tw", "success");
                registerTWitterUser( result );
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("tw", "failure");
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before any early return, so Facebook's onSuccess, onCancel and onError still
        // fire for every result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // registro por correo completado: no requiere accion aqui
        if(requestCode == REQ_REGISTER_MAIL && resultCode == Activity.RESULT_OK){
            return;
        }

        // A cancelled or successful result with request code 140 is passed to the Twitter button,
        // which reports it through the callback set in onResume.
        if (requestCode == 140 && (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK)) {
            // twitter login
            twLoginBtn.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 129742 && (resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK)) {
            // Facebook results were already handled by callbackManager at the top, so only a log
            // remains here.
            Log.e("facebook", "result fragment");
        }

    }

    /* pide a facebook los datos del usuario con el access token actual */
    private void fetchFbUserInfo(){
        // progess dialog
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.validando_usuario), true);

        // callback facebook sdk
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken!=null){
            // Requests the current user's profile, limited to REQUEST_FIELDS by the parameters set
            // below.
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject me, GraphResponse response) {
                            // The validation dialog closes before registration, which opens its
                            // own dialog.
                            progressDialog.cancel();
                            // A failed request (no network, say) hands over no profile.
                            if(me != null) {
                                registerFacebookuser(accessToken.getToken(), me.toString());
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", REQUEST_FIELDS);
            request.setParameters(parameters);
            // Runs the request in the background and reports through onCompleted above.
            GraphRequest.executeBatchAsync(request);
        }

    }

    //register facebook user
    /**
     * @param fbToken token from facebook
     * @param jsonData the response from fb sdk
     *
     */
    public void registerFacebookuser(String fbToken, String jsonData) {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.registrando_usuario), true);


        // get fb user from callback
        UserFacebook fbUser = getUser(jsonData);
        // call endpoint
        if(fbUser != null) {
            // Sends the Facebook token together with the email parsed from the profile.
            Call<OyentesUser> call = A.getInstance().getOyentesEndPoint().getFbUser(fbToken, fbUser.getEmail());
            call.enqueue(new retrofit2.Callback<OyentesUser>() {
                @Override
                public void onResponse(Call<OyentesUser> call, Response<OyentesUser> response) {
                    progressDialog.cancel();
                    if(response.body() != null) {
                        // A null body, such as an error status, leaves the user on the login
                        // screen with only the dialog closed.
                        A.getInstance().saveUser(response.body(), new NewsOyentes(), (MainActivity)getActivity());
                    }
                }

                @Override
                public void onFailure(Call<OyentesUser> call, Throwable t) {
                    // Network failure only closes the dialog; no message is shown.
                    progressDialog.cancel();
                }
            });
        } else {
            progressDialog.cancel();
        }
    }

    /**
     * Register user from twitter sdk
     */
    public void registerTWitterUser(Result<TwitterSession> result) {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.registrando_usuario), true);
        // The Twitter username and numeric user id from the SDK session identify the user to the
        // backend.
        Call<OyentesUser> call = A.getInstance().getOyentesEndPoint().getTwUser(result.data.getUserName(), result.data.getUserId());
        call.enqueue(new retrofit2.Callback<OyentesUser>() {
            @Override
            public void onResponse(Call<OyentesUser> call, Response<OyentesUser> response) {
                progressDialog.cancel();
                if(response.body() != null) {
                    A.getInstance().saveUser(response.body(), new NewsOyentes(), (MainActivity)getActivity());
                }
            }

            @Override
            public void onFailure(Call<OyentesUser> call, Throwable t) {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Transforma un string JSON en un objeto UserFacebook
     */
    public UserFacebook getUser(String json) {
        // A fresh mapper per call. Malformed JSON or a failed mapping is logged and gives null,
        // which callers must check.
        ObjectMapper objectMapper = new ObjectMapper();
        UserFacebook fbUser = null;
        try {
            fbUser = objectMapper.readValue(json, UserFacebook.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fbUser;
    }

    @Override
    public void onClick(View v) {
        // Only the "later" link is registered with this listener.
        switch (v.getId()){

            case R.id.mas_tarde:
                // The activity now attached: this retained fragment outlives the one it was made in.
                ((MainActivity) getActivity()).changeFragment(new NewsOyentes());
                break;
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.e("fb", "onSuccess");
        // Login alone does not register the user; the Graph profile fetch comes next, and
        // registration follows from its callback.
        fetchFbUserInfo();
    }

    @Override
    public void onCancel() {
        // Cancel and error only log, leaving the user on the login screen.
        Log.e("fb", "onCancel");
    }

    @Override
    public void onError(FacebookException error) {
        Log.e("fb", "onError");
    }
}
