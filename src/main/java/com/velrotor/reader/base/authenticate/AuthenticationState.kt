/*
 * The two states AuthenticateManager publishes through its authentication relay.
 */
package com.velrotor.reader.base.authenticate

enum class AuthenticationState { AUTHENTICATED, LOGGED_OUT }
