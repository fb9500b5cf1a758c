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

    @Override
    public void onDrawerOpened(View drawerView) {
        describeHome(closeDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        describeHome(openDescription);
    }

    public void syncState() {
        // Unlike appcompat, only the home button's description changes here; no drawer indicator
        // icon is drawn or updated.
        describeHome(drawerLayout.isDrawerOpen(drawerLayout.findDrawer()) ? closeDescription : openDescription);
    }

    // Home toggles the drawer
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike appcompat, this toggles even when the drawer indicator is disabled.
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = drawerLayout.findDrawer();
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(drawer);
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    private void describeHome(int resId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(resId);
        }
    }
}
