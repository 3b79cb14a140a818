// Stand-in for androidx.appcompat's ActionBar, which no registry here serves: forwards the
// calls the activities make to the platform android.app.ActionBar it wraps.
package androidx.appcompat.app;

/**
 * Concrete, with only four calls; the library's ActionBar is abstract and has many more.
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void hide() {
        actionBar.hide();
    }
}
