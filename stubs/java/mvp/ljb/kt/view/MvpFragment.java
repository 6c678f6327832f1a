// Stand-in for the MVP library's base fragment (mvp.ljb.kt.view.MvpFragment, not served by any registry): a support
// Fragment that creates its presenter from registerPresenter() by reflection, attaches itself to it as the view and
// forwards its lifecycle to it.
package mvp.ljb.kt.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.base.mvpbase.contract.IPresenterContract;
import com.base.mvpbase.contract.IViewContract;
import com.base.mvpbase.view.IBaseView;

public abstract class MvpFragment<P extends IPresenterContract> extends Fragment implements IBaseView<P> {
	private P mPresenter;

	@Override
	public abstract Class<? extends P> registerPresenter();

	public P getPresenter() {
		return mPresenter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mPresenter = registerPresenter().newInstance();
		} catch (java.lang.InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException("cannot create the presenter of " + getClass().getName(), e);
		}
		mPresenter.attachView((IViewContract) this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPresenter.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mPresenter.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPresenter.onDestroy();
	}
}
