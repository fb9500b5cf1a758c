// Plain stand-in for Google sign-in's account credential (a sign-in service not rebuilt here): the
// platform's account chooser, the chosen account, a local token for it, and that token on each
// request of the Drive client it initialises.
package c.a.b.a.b.d.a.b.a;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class a_2 implements HttpRequestInitializer {
    private final Collection<String> scopes;
    private String accountName;

    private a_2(Collection<String> scopes) {
        this.scopes = scopes;
    }

    // usingOAuth2
    public static a_2 a(Context context, Collection<String> scopes) {
        return new a_2(scopes);
    }

    // newChooseAccountIntent
    public Intent b() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    // setSelectedAccountName
    public a_2 a(String accountName) {
        this.accountName = accountName;
        return this;
    }

    // getToken
    public String a() throws IOException {
        if (accountName == null) {
            throw new IOException("No account chosen");
        }
        return Integer.toHexString((accountName + scopes).hashCode());
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        request.getHeaders().setAuthorization("Bearer " + a());
    }
}
