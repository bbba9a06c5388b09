/*
 * Holds the background and foreground session timeouts as two Long values.
 */
package com.velrotor.reader.base.tracking

data class SessionConfiguration(val backgroundTimeout: Long, val foregroundTimeout: Long)
