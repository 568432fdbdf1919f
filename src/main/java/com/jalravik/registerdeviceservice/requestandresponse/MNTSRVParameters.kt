/*
 * Holds id/value parameters and lists the ids whose value is null or blank.
 */
package com.jalravik.registerdeviceservice.requestandresponse

data class MNTSRVParameters(var Parameter: List<ParamInfo>? = null) {

    fun findEmptyParamNames(): List<String> {
        val emptyParams =
            Parameter?.filter { it.value.isNullOrBlank() } ?: return emptyList()
        val emptyParamNames = ArrayList<String>()
        emptyParams.forEach { mntsrvParameter ->
            mntsrvParameter.id?.let { emptyParamNames.add(it) }
        }

        return emptyParamNames
    }

}
