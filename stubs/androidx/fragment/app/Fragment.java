// Stand-in for androidx's Fragment (not served here): a platform android.app.Fragment, so a layout's
// <fragment> tag creates it and its lifecycle calls reach the app's overrides.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
