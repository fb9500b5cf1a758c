// Stand-in for the support library's Fragment (not served here): a platform android.app.Fragment,
// so a layout's <fragment> tag creates it, whose lifecycle calls reach the obfuscated hooks.
package b.j.a;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class d extends Fragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    // onAttach
    public void a(Activity activity) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    // onCreate
    public void c(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        b(savedInstanceState);
    }

    // onActivityCreated
    public void b(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    // onSaveInstanceState
    public void e(Bundle outState) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        M();
    }

    // onDetach
    public void M() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    // onCreateOptionsMenu
    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return b(item);
    }

    // onOptionsItemSelected
    public boolean b(MenuItem item) {
        return false;
    }

    // getActivity
    public final AppCompatActivity c() {
        return (AppCompatActivity) getActivity();
    }

    // getString
    public final String a(int resId) {
        return getString(resId);
    }

    // isAdded
    public final boolean C() {
        return isAdded();
    }

    // setHasOptionsMenu
    public final void f(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    // setArguments
    public final void m(Bundle args) {
        setArguments(args);
    }

    // getArguments
    public final Bundle i() {
        return getArguments();
    }
}
