package androidx.databinding;

import android.view.View;

import com.app.chkfake.binding.CustomStoreFormBinding;
import com.app.chkfake.binding.PreviewBinding;
import com.app.chkfake.binding.ReasonBinding;
import com.app.chkfake.binding.AboutToBuyBinding;
import com.traceology.delarue.R;

/**
 * Maps the data-bound layouts to their binding classes, as the mapper the data-binding compiler
 * generates would. DataBindingUtil loads this class by name. A layout is known by the tag
 * "layout/<name>_0" on its root view.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_store) {
            return new CustomStoreFormBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_about_to_buy) {
            return new AboutToBuyBinding(bindingComponent, view);
        } else if (layoutId == R.layout.fragment_other_location) {
            return new ReasonBinding(bindingComponent, view);
        } else if (layoutId == R.layout.activity_preview) {
            return new PreviewBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * No data-bound layout has a merge root, so there is never more than one root view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_store_0":
                return R.layout.fragment_store;
            case "layout/fragment_about_to_buy_0":
                return R.layout.fragment_about_to_buy;
            case "layout/fragment_other_location_0":
                return R.layout.fragment_other_location;
            case "layout/activity_preview_0":
                return R.layout.activity_preview;
            default:
                return 0;
        }
    }

    /**
     * The layouts bind no variables, so there are no BR ids to name.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
