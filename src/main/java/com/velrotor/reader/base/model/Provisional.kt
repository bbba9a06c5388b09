package com.velrotor.reader.base.model

/**
 * A publication as filed on the backend: customer and folder.
 */
class Provisional(val customer: String, val folderId: String)
