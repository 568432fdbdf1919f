/*
 * Holds one mutable appLicensingVerdict string, with data-class value equality and copy.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class AccountDetails (

  var appLicensingVerdict : String

)
