// Stand-in for the support library's FragmentManager (not served here): the platform one underneath.
package b.j.a;

import android.app.FragmentManager;

public class i {
    public final FragmentManager manager;

    public i(FragmentManager manager) {
        this.manager = manager;
    }

    // beginTransaction
    public n a() {
        return new n(manager.beginTransaction());
    }

    // findFragmentById
    public d a(int id) {
        return (d) manager.findFragmentById(id);
    }
}
