/*
 * Carries the message and title of a refused or impossible log-in.
 */
package com.velrotor.reader.base.authenticate

class AuthenticationException(message: String?, val title: String?) : Exception(message)
