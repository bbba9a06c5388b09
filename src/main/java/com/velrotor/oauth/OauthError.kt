/*
 * Carries an OAuth outcome: a failure flag plus a dialog title and message.
 */
package com.velrotor.oauth

data class OauthError(val failed: Boolean, val title:String, val message:String)
