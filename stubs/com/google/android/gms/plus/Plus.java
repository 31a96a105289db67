/*
 * PeopleApi answers at once with success and one person, named from the last signed-in Google
 * account when its id matches personId and with null names otherwise, where the real API loads
 * profiles from Google's servers; the API client's service interface is null.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for play-services-plus, which no registry serves. API connects like any Play services
 * client; PeopleApi answers from the signed-in Google account, the only profile known here.
 */
public final class Plus {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<GmsClient<IInterface>, Api.ApiOptions.NoOptions>() {
                @Override
                public GmsClient<IInterface> buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    return new GmsClient<IInterface>(context, looper, 0, settings, callbacks, listener) {
                        @Override
                        protected String getStartServiceAction() {
                            return "com.google.android.gms.plus.START";
                        }

                        @Override
                        protected String getServiceDescriptor() {
                            return "com.google.android.gms.plus.IPlusService";
                        }

                        @Override
                        protected IInterface createServiceInterface(IBinder binder) {
                            return null;
                        }
                    };
                }
            }, new Api.ClientKey<GmsClient<IInterface>>());

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, String personId) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(googleApiClient.getContext());
            final Person person = account != null && personId.equals(account.getId())
                    ? new Person(account.getGivenName(), account.getFamilyName()) : new Person(null, null);
            return PendingResults.immediatePendingResult((LoadPeopleResult) new LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }

                @Override
                public List<Person> getPersonBuffer() {
                    return Collections.singletonList(person);
                }
            });
        }
    };
}
