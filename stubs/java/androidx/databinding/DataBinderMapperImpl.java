// Stand-in for the data binding runtime: the layout-to-binding map that the binding compiler makes
// for this project's binding layouts.
package androidx.databinding;

import android.view.View;

import com.alletia.ssignalconfig.R;
import com.alletia.ssignalconfig.databinding.RowNotificationBinding;

class DataBinderMapperImpl {
    static ViewDataBinding getDataBinder(View root, int layoutId) {
        if (layoutId == R.layout.row_notification) {
            return RowNotificationBinding.bind(root);
        }
        throw new IllegalArgumentException("No binding for layout " + root.getResources().getResourceName(layoutId));
    }
}
