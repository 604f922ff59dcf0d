// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime is not served):
// the members that this project calls.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    /**
     * Inflates the layout and returns its binding; with attachToParent the layout's root is the
     * parent's last child.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                       boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Binds only the last added root; the library binds each root a merge layout adds.
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return (T) DataBinderMapperImpl.getDataBinder(root, layoutId);
    }
}
