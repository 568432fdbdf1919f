/*
 * Request value of ten non-null strings; all are read-only except firmwareVersionInRDMCPackage,
 * which is a var and can be reassigned after construction.
 */
package com.jalravik.registerdeviceservice.requestandresponse

/**
 * Since that field feeds equals and hashCode, changing it alters both.
 */
data class SoftwareVersionV2Request(val url: String,
                                    val deviceId: String,
                                    val osVersion: String,
                                    val safetyNetCompliant: String,
                                    val dallaVanVersion: String,
                                    val firmwareVersion: String,
                                    val driverVersion: String,
                                    val managementClientVersion:
                                    String,val deviceProviderCertificateId: String, var firmwareVersionInRDMCPackage: String)
