package com.belrazo.fragment

import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.fragment.BaseMvpFragment
import com.base.mvpbase.contract.IPresenterContract

/**
 * Base for the pages of the account screen (AccountActivity hosts them); a page's onBack leaves it.
 */
abstract class AccountMvpBaseFragment<P : IPresenterContract> : BaseMvpFragment<P>(), OnFragmentBackListener
