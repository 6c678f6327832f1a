package com.belrazo.fragment

import com.base.mvpbase.contract.IPresenterContract

/**
 * Base for the account screens of the doorbell's main screen (DB30MainActivity hosts them).
 */
abstract class AccountMvpBaseFragment<P : IPresenterContract> : WdbMvpBaseFragment<P>()
