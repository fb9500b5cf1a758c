// Stand-in for the support library's FragmentTransaction (not served here): the platform one underneath.
package b.j.a;

import android.app.FragmentTransaction;

public class n {
    private final FragmentTransaction transaction;

    public n(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    // replace
    public n a(int containerId, d fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    // commit
    public int a() {
        return transaction.commit();
    }
}
