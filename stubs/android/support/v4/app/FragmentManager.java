// Stand-in for the support library's FragmentManager, written for this project.
// The called members only, handing on to the platform's FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    public void popBackStack() {
        platform.popBackStack();
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment f = platform.findFragmentById(id);
        return f instanceof Fragment ? (Fragment) f : null;
    }
}
