// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: a plain
// android.app.Activity whose support action bar wraps the window's own action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * The window's action bar behind the support API, or null when the window has none.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // Returns a new wrapper on each call, whereas the library returns one held instance.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
