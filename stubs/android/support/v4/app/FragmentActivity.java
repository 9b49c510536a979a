// Stand-in for the support library's FragmentActivity, written for this project.
// The called members only, handing on to the platform Activity and its FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }

    /** Called, as in the support library, once the activity and its fragments are resumed. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    /** The platform resumes the fragments itself; subclasses hook in here. */
    protected void onResumeFragments() {
    }
}
