// Stand-in for the Google API Client's GoogleAccountCredential (Android): it needs Play services
// to get an OAuth token, and Play services are not rebuilt here. It is an HttpRequestInitializer,
// as People.Builder takes, and initialize() throws IOException before any request is sent, so a
// call made with it (e.g. People people().get(...).execute()) fails with that IOException and never
// reaches the network.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;
    private final List<String> scopes;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, Collection<String> scopes) {
        this.context = context;
        this.scopes = new ArrayList<>(scopes);
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, scopes);
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        throw new IOException("Google account tokens are not available here (no Play services)");
    }
}
