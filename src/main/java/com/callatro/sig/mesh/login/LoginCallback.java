/*
 * Receives outcomes from LoginRequester: success, a failed password result, a failed third-party
 * result, or an error tagged with its login way.
 */
package com.callatro.sig.mesh.login;

import android.content.Context;

import com.callatro.sig.mesh.bean.api.ILoginResult;

public interface LoginCallback {
    void onLoginSuccess(Context context);

    void onLoginResult(Context context, ILoginResult result);

    void onLoginFailure(Context context, ILoginResult result);

    void onLoginError(Context context, int way);
}
