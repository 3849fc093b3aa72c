// Stand-in for androidx.databinding:viewbinding, which the registry does not serve: only the
// member that the project's bindings call.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
