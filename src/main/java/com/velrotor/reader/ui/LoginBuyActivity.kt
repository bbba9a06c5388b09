/*
 * Shows the log-in screen, with both fragments supplied by the registered auth provider: its
 * log-in form in login_container and its buy list in buy_container.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.di.CoreComponentWrapper

/**
 * The log-in screen: the registered provider's log-in form above its buy list.
 */
class LoginBuyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_buy_activity)
        // On re-creation the fragment manager restores both fragments, so they are added only on
        // first creation and the restored ones are kept.
        if (savedInstanceState == null) {
            val provider = CoreComponentWrapper.getCoreComponent(application).authManager().getAuthProvider()
            supportFragmentManager.beginTransaction()
                .replace(R.id.login_container, provider.getLoginFragment())
                .replace(R.id.buy_container, provider.getBuyFragment())
                .commit()
        }
    }
}
