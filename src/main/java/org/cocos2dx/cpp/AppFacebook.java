/*
 * Bridges the Facebook SDK to native game code: requests arrive as Messages whose what code picks
 * a sign-in, sign-out, share, invite or Graph API action, and results return through static native
 * callbacks. The constructor registers login and share callbacks on one CallbackManager and, if a
 * token already exists, refreshes it, clearing token and profile when the refresh fails. Graph
 * requests run asynchronously and hand the response JSON to native code as a string. The bSigning
 * flag, set by an explicit sign-in, makes the login callbacks record one retention event per
 * attempt.
 */
package org.cocos2dx.cpp;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implicit Handler() super-constructor binds this object to the Looper of the thread that
 * creates it, so every do* method runs on that thread.
 */
class AppFacebook extends Handler {
	/**
	 * Shared by the login and share callbacks; the SDK delivers their results through it only when
	 * activity results are passed to its onActivityResult.
	 */
	CallbackManager mCallbackManager;
	ShareDialog mShareDialog;		//페이스북 공유창 보기용
	private AppActivity act;

	/**
	 * True only between doFacebookSignIn and the next login callback, so a login result reached
	 * without an explicit sign-in request sends no retention event.
	 */
	boolean bSigning = false;
	
	AppFacebook(AppActivity oAct) {
		act = oAct;
	
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The login result carries only the token; fetching the profile is what later
				// fills getUserName.
				Profile.fetchProfileForCurrentAccessToken();
				AppFacebook.nativeFacebookAfterSignIn(loginResult.getAccessToken().getUserId());
				
				if(AppFacebook.this.bSigning) {
					AppFacebook.this.bSigning = false;
					AppActivity.JniAdbrixRetention1("FacebookLogin");
				}
			}

			@Override
			public void onCancel() {
				if(AppFacebook.this.bSigning) {
					AppFacebook.this.bSigning = false;
					AppActivity.JniAdbrixRetention1("FacebookLoginFail");
				}
			}

			@Override
			public void onError(FacebookException exception) {
				if(AppFacebook.this.bSigning) {
					AppFacebook.this.bSigning = false;
					AppActivity.JniAdbrixRetention1("FacebookLoginFail");
				}
			}
		});

		mShareDialog = new ShareDialog(act);
		
		mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				AppFacebook.nativeFacebookAfterSharing();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		});

		
		// A token cached from an earlier session may be stale; on refresh failure both token and
		// profile are cleared, so isSignedIn turns false and the static getters fall back to empty
		// strings.
		if (AccessToken.getCurrentAccessToken() != null) {
			AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
				@Override
				public void OnTokenRefreshed(AccessToken accessToken) {
					Profile.fetchProfileForCurrentAccessToken();
				}

				@Override
				public void OnTokenRefreshFailed(FacebookException exception) {
					AccessToken.setCurrentAccessToken(null);
					Profile.setCurrentProfile(null);
				}
			});
		}
		
	}

	void destroy() {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case AppEnum.HANDLER_FACEBOOK_SIGNIN:
				doFacebookSignIn();
				break;

			case AppEnum.HANDLER_FACEBOOK_SIGNOUT:
				doFacebookSignOut();
				break;

			case AppEnum.HANDLER_FACEBOOK_SIGNOUT_CORE:
				doFacebookSignOutCore();
				break;

			case AppEnum.HANDLER_FACEBOOK_SHARING:
				// Needs at least two elements in the list; fewer throws IndexOutOfBoundsException
				// on this handler's thread.
				List<String> oList = (List<String>)msg.obj;
				doFacebookSharing(oList.get(0), oList.get(1), msg.arg1);
				break;

			case AppEnum.HANDLER_FACEBOOK_INVITE:
				doFacebookInvite();
				break;

			case AppEnum.HANDLER_FACEBOOK_FETCHME:
				doFacebookFetchMe();
				break;

			case AppEnum.HANDLER_FACEBOOK_FETCHUSER:
				List<Object> oList2 = (List<Object>)msg.obj;
				// The first element must be a Long object, since an Integer there throws
				// ClassCastException; it is unboxed to the id used in the Graph path.
				doFacebookFetchUser((Long)oList2.get(0));
				break;

			case AppEnum.HANDLER_FACEBOOK_FRIENDSINFO:
				doFacebookFriendsInfo();
				break;

			case AppEnum.HANDLER_FACEBOOK_SCORETAG:
				doFacebookScoreTag(msg.arg1);
				break;

		}
	}

	/**
	 * Signed in means only that a current access token exists, not that it is still accepted by
	 * the server.
	 */
	boolean isSignedIn() {
		return (AccessToken.getCurrentAccessToken() != null);
	}

	/**
	 * Returns an empty string rather than null when no token exists, as getUserName and getToken
	 * also do.
	 */
	static String getUserId() {
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		if (currentAccessToken != null) {
			return currentAccessToken.getUserId();
		} else {
			return "";
		}
	}

	static String getUserName() {
		Profile currentProfile = Profile.getCurrentProfile();
		if (currentProfile != null) {
			return currentProfile.getName();
		} else {
			return "";
		}
	}

	static String getToken() {
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		if (currentAccessToken != null) {
			return currentAccessToken.getToken();
		} else {
			return "";
		}
	}

	public static native void nativeFacebookAfterSignIn(String sUserId);
	public static native void nativeFacebookAfterSignOut();
	public static native void nativeFacebookAfterSharing();
	public static native void nativeFacebookAfterFetchMe(String sJson);
	public static native void nativeFacebookAfterFetchUser(String sJson);
	public static native void nativeFacebookAfterFriendsInfo(String sJson);

	/**
	 * The flag is set before the login flow starts so the callback that follows knows it answers
	 * this request.
	 */
	private void doFacebookSignIn() {
		bSigning = true;
		
		LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "user_friends"));
	}

	/**
	 * Clears token and profile and then notifies native code; doFacebookSignOutCore does the same
	 * clearing without the notification.
	 */
	private void doFacebookSignOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		nativeFacebookAfterSignOut();
	}

	private void doFacebookSignOutCore() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void doFacebookSharing(String sCap, String sDes, int iNo) {
		String URL = "http://game.example/share/share.php";
		
		// When the SDK cannot show a link dialog, nothing happens and no callback reaches native
		// code.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(URL))
					.build();

			mShareDialog.show(linkContent);
		}
	}

	private void doFacebookInvite() {
		Random oRand = new Random(System.currentTimeMillis());

		String appLinkUrl = "http://game.example/share/share.php";
		// nextInt(3)+1 gives 1, 2 or 3, so the preview image name ends in one of three numbers,
		// e.g. a draw of 0 picks image 1.
		String previewImageUrl = "http://game.example/share/facebook"+(oRand.nextInt(3)+1)+".jpg";

		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl(appLinkUrl)
				.setPreviewImageUrl(previewImageUrl)
				.build();

			AppInviteDialog appInviteDialog = new AppInviteDialog(act);

			// Uses its own CallbackManager rather than mCallbackManager.
			CallbackManager callbackManager = CallbackManager.Factory.create();
			appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					Bundle data = result.getData();
					data.keySet();
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException e) {
				}
			});

			appInviteDialog.show(content);
		}
	}

	/**
	 * The callback sends an empty string instead of JSON when no object comes back, so native code
	 * gets a reply even when the request fails.
	 */
	private void doFacebookFetchMe() {
		GraphRequest requestMeProfile = GraphRequest.newMeRequest(
			AccessToken.getCurrentAccessToken(),
			new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					String sJson = "";
					if(object != null) {
						sJson = object.toString();
					}
					AppFacebook.nativeFacebookAfterFetchMe(sJson);
				}
			}
		);

		Bundle parameters = new Bundle();
		parameters.putString("fields", "name,picture,locale");
		requestMeProfile.setParameters(parameters);
		requestMeProfile.executeAsync();
	}

	private void doFacebookFetchUser(long iUserId) {
		// The numeric id becomes the request path, e.g. 12345 gives /12345.
		GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
			AccessToken.getCurrentAccessToken(),
			"/"+iUserId,
			new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {
					// On an error or null response nothing is sent to native code, so callers must
					// not wait on a reply.
					if (response == null || response.getError() != null) {
					} else {
						String sJson = response.getJSONObject().toString();
						AppFacebook.nativeFacebookAfterFetchUser(sJson);
					}
				}
			}
		);
		Bundle parameters = new Bundle();
		parameters.putString("fields","id,name,picture.type(normal),locale");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	private void doFacebookFriendsInfo() {
		GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(
			AccessToken.getCurrentAccessToken(),
			new GraphRequest.GraphJSONArrayCallback() {
				public void onCompleted(JSONArray friendsRawArray, GraphResponse response) {
					if (response == null || response.getError() != null) {
					} else {
						// Sends the full response object rather than friendsRawArray, so native
						// code receives the wrapper that holds the friends list.
						String sJson = response.getJSONObject().toString();
						AppFacebook.nativeFacebookAfterFriendsInfo(sJson);
					}
				}
			}
		);
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture.type(small),scores");
		parameters.putString("limit", "100");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	/**
	 * Reads the stored score, derives the new one and posts it in a second request started inside
	 * the first callback, so the post always follows the read.
	 */
	private void doFacebookScoreTag(int iStage) {
		GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/scores",
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						JSONObject oJson;
						try {
							// A null response object makes toString throw, which is caught here,
							// so the tag is dropped without posting.
							oJson = response.getJSONObject();
							Log.i("doFacebookScoreTag", oJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						// A player's first tag finds no stored score, which counts as 0.
						int iScore = oJson.optInt("score", 0);

						// score = stage * 100 + repeat count (capped at 99) for the same stage
						if (iStage == iScore / 100) {
							// Same stage: stored 305 with stage 3 becomes 306, while stored 399
							// stays 399 because the repeat count stops at 99.
							if (iScore % 100 != 99)
								iScore++;
						} else {
							// Any other stage, higher or lower, restarts the count, e.g. stored
							// 204 with stage 3 becomes 300.
							iScore = iStage * 100;
						}

						JSONObject params;
						try {
							// The body is built by concatenating an int, so the JSON text always
							// parses; the post's own callback ignores its result.
							params = new JSONObject("{\"score\":"+iScore+"}");
							GraphRequest.newPostRequest(
								AccessToken.getCurrentAccessToken(),
								"/me/scores",
								params,
								new GraphRequest.Callback() {
									public void onCompleted(GraphResponse response) {
									}
								}
								).executeAsync();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			);

			// Only the read starts here; the post is launched from the read's callback.
			graphRequest.executeAsync();
	}

}
