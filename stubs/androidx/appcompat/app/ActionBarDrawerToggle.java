// Stand-in for androidx.appcompat's ActionBarDrawerToggle (not served here): Home opens and closes
// the drawer, and the home button's description says what a tap will do.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    // drawer opened
    public void a(View drawerView) {
        describeHome(closeDescription);
    }

    // drawer closed
    public void b(View drawerView) {
        describeHome(openDescription);
    }

    // syncState
    public void b() {
        describeHome(drawerLayout.h(drawerLayout.findDrawer()) ? closeDescription : openDescription);
    }

    // onOptionsItemSelected: Home toggles the drawer
    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = drawerLayout.findDrawer();
        if (drawerLayout.h(drawer)) {
            drawerLayout.a(drawer);
        } else {
            drawerLayout.open(drawer);
        }
        return true;
    }

    // onConfigurationChanged
    public void a(Configuration newConfig) {
        b();
    }

    private void describeHome(int resId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(resId);
        }
    }
}
