package com.velrotor.reader.base.tracking

/**
 * Cuts the text to at most length characters, the longest a tracking field takes.
 */
fun String.maxLength(length: Int = 255): String = take(length)
