/*
 * Adapts one stored object to several callback interfaces, each method casting the shared postId
 * field to the type its matching constructor took. The constructor used decides which methods
 * work: accept needs the RegistrationMethods.Builder one, isConnected the zaaz one,
 * readCachedSettings the FileStore one, the one-argument zza the zzchl one and the three-argument
 * zza the zzia one; any other method throws ClassCastException at its cast.
 */
package com.facebook.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.zaaz;
import com.google.android.gms.common.internal.zaj;
import com.google.android.gms.internal.ads.zzchl;
import com.google.android.gms.internal.ads.zzwg;
import com.google.android.gms.internal.ads.zzwl;
import com.google.android.gms.measurement.internal.zzia;
import com.google.android.gms.measurement.internal.zzky;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.persistence.FileStore;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class Sharer$Result implements zzwg, zaj, RemoteCall, zzky {
    /**
     * Holds whatever the constructor got, or for the FileStore constructor the settings File
     * derived from it; typed Object so one field serves every role.
     */
    public final Object postId;

    public Sharer$Result(RegistrationMethods.Builder taskApiCall) {
        this.postId = taskApiCall;
    }

    @Override
    public void accept(Object client, Object taskSource) {
        // Forwards client and task source to the builder's zaa callback, casting both because the
        // interface passes them untyped.
        RegistrationMethods.Builder builder = (RegistrationMethods.Builder) this.postId;
        builder.zaa.accept((Api.AnyClient) client, (TaskCompletionSource) taskSource);
    }

    @Override
    public boolean isConnected() {
        return ((zaaz) this.postId).isConnected();
    }

    /**
     * Returns the settings file parsed as JSON, or null when the file is absent or when opening,
     * reading or parsing throws; the finally block closes the stream on every path.
     */
    public JSONObject readCachedSettings() {
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);

        FileInputStream fileInputStream = null;
        try {
            File fileStreamPath = (File) this.postId;
            if (!fileStreamPath.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }

                return null;
            } else {
                fileInputStream = new FileInputStream(fileStreamPath);
                String streamToString = CommonUtils.streamToString(fileInputStream);
                return new JSONObject(streamToString);
            }
        } catch (Exception exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception);
            return null;
        } finally {
            CommonUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.");
        }
    }

    @Override
    public void zza(zzwl zzwl) {
        ((zzchl) this.postId).zzd(zzwl);
    }

    @Override
    public void zza(String tag, String message, Bundle params) {
        // TextUtils.isEmpty is true for null or empty, which picks zzD with no tag; otherwise zzF
        // also gets the tag, both logging the bundle with "auto" and "_err".
        if (!TextUtils.isEmpty(tag)) {
            ((zzia) this.postId).zzF("auto", "_err", params, tag);
        } else {
            ((zzia) this.postId).zzD("auto", "_err", params);
        }
    }

    public Sharer$Result(zzchl callback) {
        this.postId = callback;
    }

    public Sharer$Result(zzia scion) {
        this.postId = scion;
    }

    public Sharer$Result(zaaz connection) {
        this.postId = connection;
    }

    public Sharer$Result(FileStore fileStore) {
        // Resolves the settings File once here, so readCachedSettings only checks existence and
        // reads it.
        this.postId = fileStore.getCommonFile("com.crashlytics.settings.json");
    }

    public Sharer$Result(String postId) {
        this.postId = postId;
    }
}
