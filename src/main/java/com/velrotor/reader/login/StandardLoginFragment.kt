/*
 * Collects a user name and password, hands them to the AuthenticateManager from the core component
 * and acts on its answer. onAttach injects the manager before any view exists, onViewCreated keeps
 * the inputs and spinner and binds the button to login, and login runs the check in the view's
 * lifecycle scope with the spinner shown until it ends. Subclasses can replace both the injection
 * and the failure display.
 */
package com.velrotor.reader.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.di.CoreComponentWrapper
import kotlinx.coroutines.launch

/**
 * E-mail and password form of the log-in screen. A granted log-in closes the screen; a refused
 * one goes to onFailedLogin.
 */
open class StandardLoginFragment : Fragment() {
    /**
     * Set by injectDaggerComponent during onAttach; as a lateinit property, reading it earlier
     * throws.
     */
    lateinit var authenticateManager: AuthenticateManager
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var spinner: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injected here, before onCreateView, so the manager exists by the time the button can be
        // tapped.
        injectDaggerComponent()
    }

    open fun injectDaggerComponent() {
        authenticateManager = CoreComponentWrapper.getCoreComponent(requireActivity().application).authManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.standard_login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usernameInput = view.findViewById(R.id.login_username)
        passwordInput = view.findViewById(R.id.login_password)
        spinner = view.findViewById(R.id.login_spinner)
        view.findViewById<View>(R.id.login_button).setOnClickListener { login() }
    }

    fun getUsernameInput(): EditText? = usernameInput

    fun getPasswordInput(): EditText? = passwordInput

    fun setSpinnerState(visible: Boolean) {
        spinner?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun login() {
        setSpinnerState(true)
        // Ties the check to the view: destroying the view cancels the coroutine.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = authenticateManager.validateUser(
                    usernameInput?.text.toString(), passwordInput?.text.toString(), null, null, null,
                )
                // A refusal is wrapped with the response's message and title, so refusals and
                // thrown errors both end in onFailedLogin.
                if (response.accessGranted) {
                    activity?.finish()
                } else {
                    onFailedLogin(AuthenticationException(response.message, response.title))
                }
            } catch (e: Exception) {
                onFailedLogin(e)
            } finally {
                // Runs after a grant, a refusal or an error alike, so the spinner shown at the
                // start is hidden again.
                setSpinnerState(false)
            }
        }
    }

    /**
     * Shows why the log-in failed.
     */
    open fun onFailedLogin(throwable: Throwable?) {
        view?.findViewById<TextView>(R.id.login_descriptiontext)?.text = throwable?.message
    }
}
