/*
 * Data holder wrapping a non-null list of CustomOptionParam name/value entries.
 */
package com.jalravik.registerdeviceservice.models

data class AdditionalInfo(var customOptionParamList : List<CustomOptionParam>)
