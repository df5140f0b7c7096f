package com.soldalin.miss;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldalin.miss.helper.UtilityHelper;

/**
 * A fragment that loads once it is both created and visible to the user: LazyLoad() runs from
 * tryLoad() when both hold. A subclass that sets hasCreatedView itself also calls tryLoad()
 * itself; for the others it is done once their activity is created.
 */
public abstract class LazyFragment extends Fragment {
	/** The view exists. */
	protected boolean hasCreatedView = false;
	/** The subclass's own first-load flag. */
	protected boolean hasInitedView = false;

	protected abstract void LazyLoad();

	protected void tryLoad() {
		if (hasCreatedView && getUserVisibleHint()) {
			LazyLoad();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!hasCreatedView) {
			hasCreatedView = true;
			tryLoad();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			tryLoad();
		}
	}

	/** Says the load failed; may be called from a pool thread. */
	protected void notifyLoadFailed() {
		UtilityHelper.showToast(getActivity(), "加载失败，请检查网络");
	}
}
