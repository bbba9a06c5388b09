/*
 * Gathers the namespace, network, tracker, session and schema settings plus a cmpId string; every
 * field is non-null.
 */
package com.velrotor.reader.base.tracking

data class SnowplowData(val namespace: String, val networkConfiguration: NetworkConfiguration, val trackerConfiguration: TrackerConfiguration, val sessionConfiguration: SessionConfiguration, val igluSchemas: IgluSchemas, val cmpId: String)
