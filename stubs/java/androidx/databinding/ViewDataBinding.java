// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime is not served):
// the members that this project calls.
package androidx.databinding;

import android.view.View;

/**
 * The base of the bindings that the binding compiler makes: it holds the layout's root view.
 */
public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
