// Stand-in for Google Play services' SafetyNetClient: a reCAPTCHA that every user passes. It
// answers on the main thread with a new random verification token, or, without a site key, fails
// with DEVELOPER_ERROR.
package com.google.android.gms.safetynet;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.UUID;
import java.util.concurrent.Callable;

public class SafetyNetClient {

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(final String siteKey) {
        return Task.onMainThread(new Callable<SafetyNetApi.RecaptchaTokenResponse>() {
            @Override
            public SafetyNetApi.RecaptchaTokenResponse call() throws ApiException {
                if (TextUtils.isEmpty(siteKey)) {
                    throw new ApiException(CommonStatusCodes.DEVELOPER_ERROR);
                }
                return new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString());
            }
        });
    }
}
