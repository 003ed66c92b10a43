// Stand-in for the Facebook SDK (a sign-in and social service that no machine here reaches).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Starts the invite screen for a result, with the app link and the preview image as
 * EXTRA_APP_LINK and EXTRA_PREVIEW_IMAGE; OK hands the result's extras on as the data.
 */
public class AppInviteDialog {
    public static final String ACTION_INVITE = "com.facebook.INVITE";
    public static final String EXTRA_APP_LINK = "app_link";
    public static final String EXTRA_PREVIEW_IMAGE = "preview_image";

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(CallbackManager.REQUEST_INVITE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Result(data != null && data.getExtras() != null ? data.getExtras() : new Bundle()));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(ACTION_INVITE)
                .putExtra(EXTRA_APP_LINK, content.getApplinkUrl())
                .putExtra(EXTRA_PREVIEW_IMAGE, content.getPreviewImageUrl());
        activity.startActivityForResult(intent, CallbackManager.REQUEST_INVITE);
    }
}
