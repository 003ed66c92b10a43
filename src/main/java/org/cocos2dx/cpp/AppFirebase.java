/*
 * Bridges native game code and Firebase. Native code posts Messages to this Handler; handleMessage
 * uses msg.what to pick an auth, database, analytics or editor operation, unpacks msg.obj, arg1
 * and arg2, and starts the matching asynchronous Firebase call. Results return only through the
 * static native callbacks, which echo the caller's func id and extra arg. Shared state is
 * mAuthUser, mReference and mConnected. mConnected is written only by connectCheck's listener and
 * read by the watchdog threads that most writes and reads start. Each watchdog waits up to 5
 * seconds, then purges writes or detaches the listener and reports failure if mConnected is false.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class AppFirebase extends Handler {

	/**
	 * Holds an int fixed at construction and exposed by getCnt; nothing in this class changes it
	 * afterwards.
	 */
	public class Count {
		private int cnt = 0;

		/**
		 * The private no-arg constructor stops outside code from building a Count without giving a
		 * value.
		 */
		@SuppressWarnings("unused")
		private Count() { }

		public Count(int c) {
			cnt = c;
		}

		public int getCnt() {
			return cnt;
		}
	}

	/**
	 * Outcomes of the sign-in flows. Every failure path that calls nativeFirebaseWrongPassword
	 * also calls nativeFirebaseAfterSignError right after it.
	 */
	public native static void nativeFirebaseAfterSignIn();
	public native static void nativeFirebaseAfterSignError();
	public native static void nativeFirebaseAfterSignOut();
	/**
	 * Receives the exact email and password that Firebase rejected, so native code can tell the
	 * user which credentials failed.
	 */
	public native static void nativeFirebaseWrongPassword(String email, String password);

	/**
	 * Fired when an email account was just created, and also when creation hit an existing account
	 * before the flow falls back to sign-in.
	 */
	public native static void nativeFirebaseCreateUser();

	/**
	 * resp is the func id the request carried. code is DatabaseError.getCode() of the failed
	 * write.
	 */
	public native static void nativeFirebaseWriteSuccess(int resp);
	public native static void nativeFirebaseWriteFailed(int resp, int code);

	/**
	 * value is JSON for a node with children, the leaf as text, or "" when nothing was read. resp
	 * is the func id. arg is the caller's arg for plain reads, the area for scores, a
	 * VAL_MAIL_TYPE_* for mail, and 0 elsewhere.
	 */
	public native static void nativeFirebaseReadValue(String value, int resp, long arg);
	public native static void nativeFirebaseReadFailed(int resp, long arg);

	/**
	 * Estimated server time in ms, computed as the local clock plus the offset Firebase reports.
	 */
	public native static void nativeFirebaseReadTime(double serverTimeMs);

	public native static void nativeFirebaseEditorSignIn();

	/**
	 * key echoes the msg value given to doFirebaseEditorReadString, so native code can match the
	 * answer to its request.
	 */
	public native static void nativeFirebaseEditorReadString(String str, int key);

	public native static void nativeFirebaseEditorFailed(String str);

	/**
	 * Used as the activity that scopes the auth completion listeners, and for access to
	 * act.facebook in dbReadMail.
	 */
	private AppActivity	act = null;
	private FirebaseAnalytics mFirebaseAnalytics;
	private FirebaseAuth mAuth;
	private FirebaseAuth.AuthStateListener mAuthListener;
	/**
	 * Cached current user, where null means signed out. It is set by the auth listener and cleared
	 * by every local signOut. dbReadMail calls getUid on it, so mail reads need a signed-in user.
	 */
	private FirebaseUser mAuthUser;

	/**
	 * Stays false until connectCheck has been called and its listener reports. Watchdogs check it
	 * after their wait ends, whether they were notified or timed out, so its value at that moment
	 * decides whether they purge or report failure.
	 */
	private boolean		mConnected = false;

// values for ReadMail
	private final int VAL_MAIL_TYPE_INTERNAL = 1;
	/**
	 * Passed as arg to nativeFirebaseReadValue by dbReadMail, so native code knows which mailbox a
	 * batch came from.
	 */
	private final int VAL_MAIL_TYPE_FIREBASE = 2;
	private final int VAL_MAIL_TYPE_FACEBOOK = 3;
	private final int VAL_MAIL_TYPE_WHOLE = 4;

// function ids passed back to native code
	private final int VAL_FUNC_READMAIL = 1;
	/**
	 * When dbReadValue gets this func id and the node has children, it deletes the node after
	 * reading it, so the read consumes the data.
	 */
	private final int VAL_FUNC_RSYNC_MAIL = 107;

	/**
	 * Root of the database. Every key passed in is a path below it, and child() accepts
	 * slash-separated paths such as "mails/firebase".
	 */
	private DatabaseReference mReference;

	/**
	 * Creates the auth listener but does not register it; start() must be called for mAuthUser to
	 * follow auth changes. mAuthUser is seeded here so isSignedIn is meaningful before the
	 * listener first fires.
	 */
	AppFirebase(AppActivity activity) {
        act = activity;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);

		mAuth = FirebaseAuth.getInstance();
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
				mAuthUser = firebaseAuth.getCurrentUser();
				if (mAuthUser != null) {
					Log.d("s1945ww", "onAuthStateChanged:signed_in:" + mAuthUser.getUid());
				} else {
					Log.d("s1945ww", "onAuthStateChanged:signed_out");
				}
			}
		};
		mAuthUser = mAuth.getCurrentUser();

		mReference = FirebaseDatabase.getInstance().getReference();
	}	

	void destroy() {
	}

	/**
	 * Pair with stop() so the listener is attached only while the host is active; calling start
	 * twice would register the same listener twice.
	 */
	void start() {
		mAuth.addAuthStateListener(mAuthListener);
	}

	void stop() {
		if (mAuthListener != null)
			mAuth.removeAuthStateListener(mAuthListener);
	}

	@SuppressWarnings("unchecked")
	@Override  
	public void handleMessage(Message msg){
		switch (msg.what) {
		case AppEnum.HANDLER_FIREBASE_SIGNIN_ANONYMOUS:
			{
				// obj is [email, password]. A nonzero arg1 tries sign-in first and zero tries
				// account creation first.
				List<String> arr = (List <String>)msg.obj;
				doFirebaseSignInAnonymous(arr.get(0), arr.get(1), msg.arg1);
			}
			break;

		case AppEnum.HANDLER_FIREBASE_SIGNIN_FACEBOOK:
			doFirebaseSignInFacebook();
			break;

		case AppEnum.HANDLER_FIREBASE_SIGNOUT:
			doFirebaseSignOut();		
			break;
		
		case AppEnum.HANDLER_FIREDB_SET_VALUE: // write set
			{
				List<String>  arr = (List<String>)msg.obj;
				// obj is [key, json object text] and arg1 is the func id reported back on
				// completion.
				doFirebaseSetValue(arr.get(0), arr.get(1), msg.arg1);
			}
			break;

		case AppEnum.HANDLER_FIREDB_UPDATE_VALUE: // write update
			{
				List<String>  arr = (List<String>)msg.obj;
				doFirebaseUpdateValue(arr.get(0), arr.get(1), msg.arg1);
			}
			break;

		case AppEnum.HANDLER_FIREDB_REMOVE_VALUE: // write remove
			doFirebaseRemoveValue((String)msg.obj);
			break;

		case AppEnum.HANDLER_FIREDB_RUN_COUNT: // write runcount
			doFirebaseRunCount((String)msg.obj, msg.arg1);
			break;

		case AppEnum.HANDLER_FIREDB_READ_VALUE: // read value
			{
				// obj is [key, Long]. Casting the Object to long unboxes only a Long, so an
				// Integer in slot 1 throws.
				List <Object> arr = (List <Object>)msg.obj;
				dbReadValue((String)arr.get(0), msg.arg1, (long)arr.get(1));
			}
			break;

		case AppEnum.HANDLER_FIREDB_READ_SCORE: // read score list
			// arg1 is the func id and arg2 the area, which is echoed back as the arg of the
			// result.
			dbReadScore((String)msg.obj, msg.arg1, msg.arg2);
			break;

		case AppEnum.HANDLER_FIREDB_READ_ENDLESS_TOP: // read endless top list
			dbReadEndlessTop((String)msg.obj, msg.arg1);
			break;

		case AppEnum.HANDLER_FIREDB_READ_ENDLESS_MY: // read endless my list
			dbReadEndlessMy((String)msg.obj, msg.arg1, msg.arg2);
			break;

		case AppEnum.HANDLER_FIREDB_READ_ENDLESS_PART: // read endless range list
			{
				List <Object> arr = (List <Object>)msg.obj;
				// obj is [key, Integer first key, Integer last key], which bound an inclusive key
				// range.
				dbReadEndlessPart((String)arr.get(0), msg.arg1, (int)arr.get(1), (int)arr.get(2));
			}
			break;

		case AppEnum.HANDLER_FIREDB_READ_MAIL: // read mail
			dbReadMail();
			break;

		case AppEnum.HANDLER_FIREDB_READ_TIME:
			dbReadTime();
			break;

		case AppEnum.HANDLER_FIREDB_ANALYTICS_EVENT: // log event
			dbAnalyticsEvent((String)msg.obj, msg.arg1);
			break;

		case AppEnum.HANDLER_FIREDB_ANALYTICS_USERPROPERTY: // set user property
			{
				List<String>  arr = (List<String>)msg.obj;				
				dbAnalyticsUserProperty(arr.get(0), arr.get(1));
			}
			break;

		case AppEnum.HANDLER_FIREBASE_EDITOR_SIGNIN:
			{
				List<String>  arr = (List<String>)msg.obj;
				doFirebaseEditorSignInEmail(arr.get(0), arr.get(1));
			}
			break;

		case AppEnum.HANDLER_FIREBASE_EDITOR_SET_STRING: 
			{
				List<String>  arr = (List<String>)msg.obj;
				doFirebaseEditorSetString(arr.get(0), arr.get(1));
			}
			break;

		case AppEnum.HANDLER_FIREBASE_EDITOR_READ_STRING:
			doFirebaseEditorReadString((String)msg.obj, msg.arg1);
			break;
			
		}
	}

	boolean isSignedIn() {
		return (mAuthUser != null);
	}

	/**
	 * The two branches hand off to each other. A sign-in that fails because the user does not
	 * exist switches to creation, and a creation that collides with an existing account switches
	 * back to sign-in. Any other error ends with nativeFirebaseAfterSignError.
	 */
	private void doFirebaseSignInAnonymous(String email, String password, int createAuth) {
		if (createAuth != 0) {
			mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(@NonNull Task<AuthResult> task) {
					Log.d("s1945ww", "signInWithEmail:onComplete:" + task.isSuccessful());

					if (!task.isSuccessful()) {
						// A disabled account is excluded here, so it falls through to the generic
						// error branch instead of attempting to create a user again.
						if ((task.getException() instanceof FirebaseAuthInvalidUserException)
							&& !"ERROR_USER_DISABLED".equals(((FirebaseAuthInvalidUserException) task.getException()).getErrorCode())) {
							// not created yet
							doFirebaseSignInAnonymous(email, password, 0);
						}
						else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
							nativeFirebaseWrongPassword(email, password);
							nativeFirebaseAfterSignError();
						}
						else {
							Log.w("s1945ww", "signInWithEmail:failed", task.getException());
							nativeFirebaseAfterSignError();
						}
					}
					else {						
						nativeFirebaseAfterSignIn();
					}
				}
			});
		}
		else {
			// Creation path, reached when arg1 was 0 or after a sign-in found no such user.
			mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						Log.d("s1945ww", "createUserWithEmail:onComplete:" + task.isSuccessful());

						if (!task.isSuccessful()) {
							// A collision means the email already has an account, so the flow
							// reports it and signs in with the same credentials.
							if (task.getException() instanceof FirebaseAuthUserCollisionException) {
								nativeFirebaseCreateUser();
								doFirebaseSignInAnonymous(email, password, 1);
							}
							else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
								nativeFirebaseWrongPassword(email, password);
								nativeFirebaseAfterSignError();
							}
							else {
								nativeFirebaseAfterSignError();
							}
						}
						else {
							// Firebase signs the new user in on creation, so both callbacks fire
							// in order.
							nativeFirebaseCreateUser();
							nativeFirebaseAfterSignIn();
						}
					}
				});
		}
	}

	/**
	 * Reuses the current session when it is already linked to the same Facebook uid. If it is
	 * linked to a different Facebook uid, signs out and then signs in fresh. If the current user
	 * has no Facebook provider, links the Facebook credential to that user so the existing account
	 * gains Facebook login.
	 */
	private void doFirebaseSignInFacebook() {
		if (mAuthUser != null) {
			String faceuid = AppFacebook.getUserId();
			for(UserInfo info : mAuthUser.getProviderData()) {
				// compareTo returning 0 is string equality. "facebook.com" is the provider id
				// Firebase gives Facebook-linked accounts.
				if (info.getProviderId().compareTo("facebook.com") == 0) {
					if (info.getUid().compareTo(faceuid) == 0) {
						nativeFirebaseAfterSignIn(); // already signed in
						return;
					}
					// signed in with another facebook account
					mAuth.signOut();
					mAuthUser = null;
					break;
				}
			}
		}    
		// The credential is built from the Facebook access token, so a Facebook login must already
		// have happened.
		AuthCredential credential = FacebookAuthProvider.getCredential(AppFacebook.getToken());
		if (mAuthUser != null) {
			mAuthUser.linkWithCredential(credential)
				.addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(@NonNull Task<AuthResult> task) {
							Log.d("s1945ww", "linkWithCredential:onComplete:" + task.isSuccessful());

							if (!task.isSuccessful()) {
								// An exact class match: the credential already belongs to another
								// Firebase account, so the code drops the current user and signs
								// in as that account instead.
								if (task.getException().getClass() == FirebaseAuthUserCollisionException.class) {
									mAuth.signOut();
									mAuthUser = null;
									doFirebaseSignInFacebookWithCredential(credential);
								}
								else {
									Log.d("s1945ww", "linkWithCredential", task.getException());
									nativeFirebaseAfterSignError();									
								}
							}
							else {
								nativeFirebaseAfterSignIn();
							}
						}
					});
		}
		else
			doFirebaseSignInFacebookWithCredential(credential);

	}

	/**
	 * Direct sign-in with the Facebook credential, used when no user is signed in or when linking
	 * collided.
	 */
	private void doFirebaseSignInFacebookWithCredential(AuthCredential credential) {
		mAuth.signInWithCredential(credential)
			.addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						Log.d("s1945ww", "signInWithCredential:onComplete:" + task.isSuccessful());

						if (!task.isSuccessful()) {
							Log.d("s1945ww", "signInWithCredential", task.getException());
							nativeFirebaseAfterSignError();
						}
						else {
							nativeFirebaseAfterSignIn();
						}
					}
				});
	}

	/**
	 * Clears the cache right away instead of waiting for the auth listener, so isSignedIn is false
	 * before native code hears of the sign-out.
	 */
	private void doFirebaseSignOut() {
		mAuth.signOut();
		mAuthUser = null;

		nativeFirebaseAfterSignOut();
	}

	/**
	 * Returns "" when no user is cached; the catch absorbs the null dereference.
	 */
	String getUserId() {
		String uid = "";
		try {
			uid = mAuthUser.getUid();
		}
		catch (Exception ex) { }
		return uid;
	}

	/**
	 * Returns the uid rather than a display name, so its result matches getUserId.
	 */
	String getUserName() {
		return (mAuthUser != null) ? mAuthUser.getUid() : "";
	}

	/**
	 * Returns "" when no user is cached or when reading the email throws.
	 */
	String getUserEmail() {
		try {
			if (mAuthUser != null)
				return mAuthUser.getEmail();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * ".info/connected" is a Firebase client location that holds the live connection state. The
	 * listener stays attached and rewrites mConnected on every change, and each call adds another
	 * listener.
	 */
	void connectCheck() {
		DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
		connectedRef.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					mConnected = snapshot.getValue(Boolean.class);
					Log.d("s1945ww", "mConnected = " + mConnected);
				}

				@Override
				public void onCancelled(DatabaseError error) {
					Log.d("s1945ww", "Listener was cancelled (mConnected)");
				}
			});
	}

	boolean getConnected() {
		return true;
	}

	/**
	 * Parses JSON text into a Map with Jackson. Malformed input prints a stack trace and returns
	 * null, and callers treat null as a reason to do nothing.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> mapFromJson(String jsonValue) {
		ObjectMapper mapper = new ObjectMapper();
		Map <String, Object> value = null;
		
		try {
			value = mapper.readValue(jsonValue, Map.class);
			System.out.println("Map is " + value);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Serialises a snapshot map back to JSON and returns "" if Jackson fails. For example, {sc=10}
	 * becomes {"sc":10}.
	 */
	private String jsonFromMap(Map<String, Object> values) {
		String jsonVal = "";
		ObjectMapper mapper = new ObjectMapper();
		try {
			jsonVal = mapper.writeValueAsString(values);
			System.out.println("Json is " + jsonVal);
		}
		catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return jsonVal;
	}

	/**
	 * Replaces the whole node at key with the parsed object. Invalid JSON returns before any
	 * write, and no native callback fires.
	 */
	private void doFirebaseSetValue(String key, String newVal, final int func) {
		Map<String, Object> value = mapFromJson(newVal);
		if (value == null)
			return;

		// Per-request monitor shared by the completion listener and the watchdog thread, so each
		// write waits only on its own completion.
		final Object lock = new Object();

		DatabaseReference childRef = mReference.child(key);
		childRef.setValue(value, new DatabaseReference.CompletionListener() {
				@Override
				public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
					// notify must run while holding the lock. The watchdog can only wake once this
					// block exits, so the native callback runs before the watchdog's connection
					// check.
					synchronized (lock) {
						lock.notify();
						if (databaseError == null) {
							nativeFirebaseWriteSuccess(func);
						}
						else {
							nativeFirebaseWriteFailed(func, databaseError.getCode());
						}
					}
				}
			});

		// drop pending writes when still offline after the timeout
		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							// wait releases the lock and returns on notify or after 5000 ms.
							// Interruptions are swallowed, so the check below always runs.
							lock.wait(5000);
						}
						catch (Exception ex) {
						}
						if (mConnected == false) {
							Log.d("s1945ww", "SetValue : mConnected = " + mConnected);
							// Discards every write still queued in the local client, including
							// writes from other requests, so they are not sent when the connection
							// returns.
							FirebaseDatabase.getInstance().purgeOutstandingWrites();
						}						
					}
				}
			});
		th.start();
	}

	/**
	 * Same flow as doFirebaseSetValue, but updateChildren changes only the listed children and
	 * keeps other children of the node.
	 */
	private void doFirebaseUpdateValue(String key, String newVal, final int func) {
		Map<String, Object> value = mapFromJson(newVal);
		
		if (value == null)
			return;

		final Object lock = new Object();

		DatabaseReference childRef = mReference.child(key);
		childRef.updateChildren(value, new DatabaseReference.CompletionListener() {
				@Override
				public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
					synchronized (lock) {
						lock.notify();
						if (databaseError == null) {
							nativeFirebaseWriteSuccess(func);
						}
						else {
							nativeFirebaseWriteFailed(func, databaseError.getCode());
						}
					}
				}
			});

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}
						if (mConnected == false) {
							Log.d("s1945ww", "UpdateValue : mConnected = " + mConnected);
							FirebaseDatabase.getInstance().purgeOutstandingWrites();
						}						
					}
				}
			});
		th.start();
	}

	/**
	 * Fire-and-forget delete with no completion listener, so native code gets no result.
	 */
	private void doFirebaseRemoveValue(String key) {
		DatabaseReference childRef = mReference.child(key);
		childRef.removeValue();
	}

	/**
	 * Increments the integer child "cnt" inside a transaction, so concurrent increments are not
	 * lost. For example, {cnt: 4} commits as {cnt: 5} and native code receives that node as JSON
	 * with arg 0.
	 */
	private void doFirebaseRunCount(String key, final int func) {
		DatabaseReference childRef = mReference.child(key);

			childRef.runTransaction(new Transaction.Handler() {
					@NonNull
					@Override
					public Transaction.Result doTransaction(MutableData mutableData) {
						// An absent node is committed unchanged, so no counter is created here;
						// the node must already exist with a cnt child.
						if (mutableData.getValue() == null)
						{
							return Transaction.success(mutableData);
						}
						Log.d("s1945ww", "MutableData mutableData.getValue() = " + mutableData.getValue());
						int cnt = mutableData.child("cnt").getValue(int.class);
						++cnt;
						mutableData.child("cnt").setValue(cnt);

						return Transaction.success(mutableData);
					}

					@Override
					public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
						if (databaseError != null) {
							Log.d("s1945ww", "postTransaction:onComplete:" + databaseError);
							nativeFirebaseReadFailed(func, 0);
						}
						else if (committed == true) {
							nativeFirebaseReadValue(jsonFromMap((Map)dataSnapshot.getValue()), func, 0);
						}
					}

				});
	}

	/**
	 * push() builds a unique, time-ordered child key on the client without writing anything, so
	 * the caller can use the key in a later write.
	 */
	String dbGenerateKey(String key) {
		DatabaseReference childRef = mReference.child(key);
		return childRef.push().getKey();
	}

	/**
	 * Single-shot read. A node with children returns as JSON, a leaf returns as a String or else
	 * as int text, and a missing node returns "". The watchdog reports failure if the client still
	 * appears offline after the wait.
	 */
	private void dbReadValue(String key, final int func, final long arg) {
		DatabaseReference childRef = mReference.child(key);
		final Object lock = new Object();

		ValueEventListener valueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (lock) {
						lock.notify();
						if (dataSnapshot.hasChildren() == true) {
							if (func == VAL_FUNC_RSYNC_MAIL)
								childRef.removeValue();

							nativeFirebaseReadValue(jsonFromMap((Map<String, Object>)dataSnapshot.getValue()), func, arg);
						}
						else {
							String value = "";
							if (dataSnapshot.getValue() != null) {
									// String is tried first and int second; any other leaf type
									// leaves value as "".
									if (dataSnapshot.getValue(String.class) != null)
										value = dataSnapshot.getValue(String.class);
									else if (dataSnapshot.getValue(int.class) != null)
										value = dataSnapshot.getValue(int.class).toString();
							}
							nativeFirebaseReadValue(value, func, arg);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					synchronized (lock) {
						lock.notify();
						Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
						nativeFirebaseReadFailed(func, arg);
					}
				}
			};
		childRef.addListenerForSingleValueEvent(valueEventListener);

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "dbReadValue : mConnected = " + mConnected);
							// Detaching the one-shot listener stops a late answer from reaching
							// native code after the failure below has been reported.
							childRef.removeEventListener(valueEventListener);
							nativeFirebaseReadFailed(func, arg);
						}						
					}
				}
			});
		th.start();
	}

	private void dbReadScore(String key, final int func, final int area) {
		// Ordering by "sc" and taking the last 20 selects the 20 children with the highest sc
		// values.
		Query childQuery = mReference.child(key).orderByChild("sc").limitToLast(20);
		final Object lock = new Object();

		ValueEventListener valueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (lock) {
						lock.notify();
						if (dataSnapshot.hasChildren()) {
							nativeFirebaseReadValue(jsonFromMap((Map)dataSnapshot.getValue()), func, area);
						}
						else {
							String value = "";
							if (dataSnapshot.getValue() != null) {
									if (dataSnapshot.getValue(String.class) != null)
										value = dataSnapshot.getValue(String.class);
									else if (dataSnapshot.getValue(int.class) != null)
										value = dataSnapshot.getValue(int.class).toString();
							}
							nativeFirebaseReadValue(value, func, area);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					synchronized (lock) {
						lock.notify();
						Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
						nativeFirebaseReadFailed(func, area);
					}
				}
			};
		childQuery.addListenerForSingleValueEvent(valueEventListener);

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "dbReadScore : mConnected = " + mConnected);
							childQuery.removeEventListener(valueEventListener);
							nativeFirebaseReadFailed(func, area);
						}						
					}
				}
			});
		th.start();
	}

	private void dbReadEndlessTop(String key, final int func) {
		// limitToFirst(50) on the "sc" ordering selects the 50 children with the lowest sc values.
		Query childQuery = mReference.child(key).orderByChild("sc").limitToFirst(50);
		final Object lock = new Object();

		ValueEventListener valueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (lock) {
						lock.notify();
						if (dataSnapshot.hasChildren() == true) {
							nativeFirebaseReadValue(jsonFromMap((Map)dataSnapshot.getValue()), func, 0);
						}
						else {
							String value = "";
							if (dataSnapshot.getValue() != null) {
									if (dataSnapshot.getValue(String.class) != null)
										value = dataSnapshot.getValue(String.class);
									else if (dataSnapshot.getValue(int.class) != null)
										value = dataSnapshot.getValue(int.class).toString();
							}
							nativeFirebaseReadValue(value, func, 0);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					synchronized (lock) {
						lock.notify();
						Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
						nativeFirebaseReadFailed(func, 0);
					}
				}
			};
		childQuery.addListenerForSingleValueEvent(valueEventListener);

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "dbReadEndlessTop : mConnected = " + mConnected);
							childQuery.removeEventListener(valueEventListener);
							nativeFirebaseReadFailed(func, 0);
						}												
					}
				}
			});
		th.start();
	}

	private void dbReadEndlessMy(String key, final int func, int myScore) {
		// Selects children with sc at or below myScore and keeps the last 10, which are the ten
		// closest at or under it. For example, with myScore 500, scores 480 to 500 come before
		// anything lower. Among entries that tie at exactly myScore, only keys up to "sc" pass.
		Query childQuery = mReference.child(key).orderByChild("sc").endAt(myScore, "sc").limitToLast(10);
		final Object lock = new Object();

		ValueEventListener valueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (lock) {
						lock.notify();
						if (dataSnapshot.hasChildren() == true) {
							nativeFirebaseReadValue(jsonFromMap((Map)dataSnapshot.getValue()), func, 0);
						}
						else {
							String value = "";
							if (dataSnapshot.getValue() != null) {
									if (dataSnapshot.getValue(String.class) != null)
										value = dataSnapshot.getValue(String.class);
									else if (dataSnapshot.getValue(int.class) != null)
										value = dataSnapshot.getValue(int.class).toString();
							}
							nativeFirebaseReadValue(value, func, 0);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					synchronized (lock) {
						lock.notify();
						Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
						nativeFirebaseReadFailed(func, 0);
					}
				}
			};
		childQuery.addListenerForSingleValueEvent(valueEventListener);

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "dbReadEndlessMy : mConnected = " + mConnected);
							childQuery.removeEventListener(valueEventListener);
							nativeFirebaseReadFailed(func, 0);
						}
					}
				}
			});
		th.start();
	}

	private void dbReadEndlessPart(String key, final int func, int futureKey, int endKey) {
		final DatabaseReference childRef = mReference.child(key);
		// Key range bounds are strings, but Firebase orders keys that parse as 32-bit integers
		// numerically, so startAt("3") and endAt("12") return keys 3 through 12 rather than a
		// lexicographic slice.
		final Query childQuery = childRef.orderByKey().startAt(Integer.toString(futureKey)).endAt(Integer.toString(endKey));
		final Object lock = new Object();

		ValueEventListener valueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (lock) {
						lock.notify();
						if (dataSnapshot.hasChildren() == true) {
							nativeFirebaseReadValue(jsonFromMap((Map)dataSnapshot.getValue()), func, 0);
						}
						else {
							String value = "";
							if (dataSnapshot.getValue() != null) {
									if (dataSnapshot.getValue(String.class) != null)
										value = dataSnapshot.getValue(String.class);
									else if (dataSnapshot.getValue(int.class) != null)
										value = dataSnapshot.getValue(int.class).toString();
							}
							nativeFirebaseReadValue(value, func, 0);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					synchronized (lock) {
						lock.notify();
						Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
						nativeFirebaseReadFailed(func, 0);
					}
				}
			};
		childQuery.addListenerForSingleValueEvent(valueEventListener);

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "dbReadEndlessPart : mConnected = " + mConnected);
							childQuery.removeEventListener(valueEventListener);
							nativeFirebaseReadFailed(func, 0);
						}						
					}
				}
			});
		th.start();
	}

	/**
	 * Reads up to three mailboxes in parallel: the per-user box under the auth uid, the shared
	 * "mails/whole" box, and the Facebook box when Facebook is signed in. Each non-empty box gives
	 * one callback with VAL_FUNC_READMAIL and its type. Empty boxes, cancellations and offline
	 * timeouts send nothing to native code.
	 */
	private void dbReadMail() {
		final DatabaseReference mailFirebaseRef = mReference.child("mails/firebase").child(mAuthUser.getUid());
		final Object lock = new Object();

		ValueEventListener valueEventListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (lock) {
						lock.notify();
						if (dataSnapshot.hasChildren() == true) {
							// The per-user box is deleted once read, so each mail is delivered
							// once. The shared whole box is left in place for every user.
							mailFirebaseRef.removeValue();

							nativeFirebaseReadValue(jsonFromMap((Map<String, Object>)dataSnapshot.getValue()), VAL_FUNC_READMAIL, VAL_MAIL_TYPE_FIREBASE);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
				}
			};
		mailFirebaseRef.addListenerForSingleValueEvent(valueEventListener);

		Thread th = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						try {
							lock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "ReadMail(firebase) : mConnected = " + mConnected);
							mailFirebaseRef.removeEventListener(valueEventListener);
						}
					}
				}
			});
		th.start();

		final DatabaseReference mailWholeRef = mReference.child("mails/whole");
		// Separate monitor for the whole-box read, so its watchdog is woken only by its own
		// listener.
		final Object wholeLock = new Object();

		ValueEventListener wholeListener = new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					synchronized (wholeLock) {
						wholeLock.notify();
						if (dataSnapshot.hasChildren() == true) {
							nativeFirebaseReadValue(jsonFromMap((Map<String, Object>)dataSnapshot.getValue()), VAL_FUNC_READMAIL, VAL_MAIL_TYPE_WHOLE);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
				}
			};
		mailWholeRef.addListenerForSingleValueEvent(wholeListener);

		Thread wholeth = new Thread(new Runnable() {
				public void run() {
					synchronized (wholeLock) {
						try {
							wholeLock.wait(5000);
						}
						catch (Exception ex) {
						}

						if (mConnected == false) {
							Log.d("s1945ww", "ReadMail(whole) : mConnected = " + mConnected);
							mailWholeRef.removeEventListener(wholeListener);
						}
					}
				}
			});
		wholeth.start();

		// The Facebook box is keyed by the Facebook user id, so it is read only while a Facebook
		// login exists. Like the per-user box, it is emptied after reading.
		if (act.facebook.isSignedIn()) {
			final DatabaseReference mailFBSRef = mReference.child("mails/facebook").child(AppFacebook.getUserId());
			final Object facebookLock = new Object();

			ValueEventListener facebookListener = new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						synchronized (facebookLock) {
							facebookLock.notify();
							if (dataSnapshot.hasChildren() == true) {
								mailFBSRef.removeValue();								
								nativeFirebaseReadValue(jsonFromMap((Map<String, Object>)dataSnapshot.getValue()), VAL_FUNC_READMAIL, VAL_MAIL_TYPE_FACEBOOK);
							}
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
					}
				};
			mailFBSRef.addListenerForSingleValueEvent(facebookListener);

			Thread facebookth = new Thread(new Runnable() {
					public void run() {
						synchronized (facebookLock) {
							try {
								facebookLock.wait(5000);
							}
							catch (Exception ex) {
							}

							if (mConnected == false) {
								Log.d("s1945ww", "ReadMail(facebook) : mConnected = " + mConnected);
								mailFBSRef.removeEventListener(facebookListener);
							}						
						}
					}
				});
			facebookth.start();
		}
	}

	/**
	 * ".info/serverTimeOffset" holds the client's estimated ms offset from the server clock. For
	 * example, a local time of 1,000,000 with offset -250 reports 999,750. The listener stays
	 * attached, so native code gets a new time on each offset change, and each call adds another
	 * listener.
	 */
	private void dbReadTime() {
		DatabaseReference offsetRef = mReference.child(".info/serverTimeOffset");
		offsetRef.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					double offset = snapshot.getValue(Double.class);
					double estimatedServerTimeMs = System.currentTimeMillis() + offset;

					nativeFirebaseReadTime(estimatedServerTimeMs);
				}

				@Override
				public void onCancelled(DatabaseError error) {
					Log.d("s1945ww", "Listener was cancelled");
				}
			});
	}

	/**
	 * Logs the event named by key with one int parameter, "stage".
	 */
	private void dbAnalyticsEvent(String key, int value) {
		Bundle bundle = new Bundle();
		bundle.putInt("stage", value);
		mFirebaseAnalytics.logEvent(key, bundle);
	}

	private void dbAnalyticsUserProperty(String key, String value) {
		mFirebaseAnalytics.setUserProperty(key, value);		
	}

	/**
	 * Signs out any current user first, so the editor's email session replaces the game account.
	 * Unlike doFirebaseSignInAnonymous, a failure never falls back to creating an account; it
	 * passes a fixed message string to native code.
	 */
	private void doFirebaseEditorSignInEmail(String email, String passwd) {
		if (isSignedIn()) {
			mAuth.signOut();
			mAuthUser = null;
		}

		mAuth.signInWithEmailAndPassword(email, passwd).addOnCompleteListener(act, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(@NonNull Task<AuthResult> task) {
					Log.d("s1945ww", "editorSignInWithEmail:onComplete:" + task.isSuccessful());

					if (!task.isSuccessful()) {
						Log.w("s1945ww", "editorSignInWithEmail:failed", task.getException());
						nativeFirebaseEditorFailed("로그인에 실패하였습니다.");
					}
					else {
						nativeFirebaseEditorSignIn();
					}
				}
			});
	}

	/**
	 * Writes a plain string at key with no completion listener, so native code gets no result.
	 */
	private void doFirebaseEditorSetString(String key, String val) {
		DatabaseReference childRef = mReference.child(key);
		childRef.setValue(val);
	}

	private void doFirebaseEditorReadString(String key, final int msg) {
		// limitToLast(1) keeps only the last child in default key order, so the JSON map has at
		// most one entry. An empty node sends no callback.
		Query childQuery = mReference.child(key).limitToLast(1);
		childQuery.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					if (dataSnapshot.hasChildren() == true) {
						nativeFirebaseEditorReadString(jsonFromMap((Map<String, Object>)dataSnapshot.getValue()), msg);
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					Log.d("s1945ww", "databaseError:onCancelled", databaseError.toException());
					nativeFirebaseEditorFailed("로드에 실패하였습니다.");
				}
			});
	}

	/**
	 * Deletes the node with no callback. No handleMessage case dispatches to it, and it is
	 * package-visible.
	 */
	void doFirebaseEditorRemoveValue(String key) {
		DatabaseReference childRef = mReference.child(key);
		childRef.removeValue();
	}

}
