// Stand-in for Firebase Authentication (a sign-in service, not served here): accounts are kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Email accounts and accounts linked to a Facebook user id, with the signed-in user. Each call
 * answers with a completed Task; listeners hear of the current user when added and on each change.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private final List<FirebaseUser> users = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike Firebase, which fails offline with a network error, every check here is made in
     * memory, so signing in and creating accounts also work without a network.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = userWith(email, null);
        // Firebase throws IllegalArgumentException at once for an empty email or password; here an
        // empty email instead gives a failed task with ERROR_INVALID_EMAIL.
        if (!EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        } else if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user with this email."));
        } else if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signIn(user);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        } else if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more."));
        } else if (userWith(email, null) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use."));
        }
        FirebaseUser user = new FirebaseUser(email, password);
        users.add(user);
        return signIn(user);
    }

    /** Signs in the user linked to the credential's Facebook id, making one if there is none. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.facebookId == null) {
            return malformed();
        }
        FirebaseUser user = userWith(null, credential.facebookId);
        if (user == null) {
            user = new FirebaseUser(null, null);
            user.providers.add(new UserInfo("facebook.com", credential.facebookId));
            users.add(user);
        }
        return signIn(user);
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser owner = userWith(null, credential.facebookId);
        if (credential.facebookId == null) {
            return malformed();
        } else if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account."));
        } else if (owner == null) {
            user.providers.add(new UserInfo("facebook.com", credential.facebookId));
        }
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private static Task<AuthResult> malformed() {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The credential is malformed."));
    }

    private FirebaseUser userWith(String email, String facebookId) {
        for (FirebaseUser user : users) {
            if (email != null && email.equalsIgnoreCase(user.getEmail())) {
                return user;
            }
            for (UserInfo info : user.providers) {
                if (info.getUid().equals(facebookId)) {
                    return user;
                }
            }
        }
        return null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
