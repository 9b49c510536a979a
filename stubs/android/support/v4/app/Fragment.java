// Stand-in for the support library's Fragment, written for this project.
// The platform's Fragment under the support name, with the one member the platform lacks.
package android.support.v4.app;

import android.view.animation.Animation;

public class Fragment extends android.app.Fragment {

    /** No animation of its own: the transaction's transition shows. */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }
}
