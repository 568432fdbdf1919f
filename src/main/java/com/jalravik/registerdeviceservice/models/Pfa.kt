/*
 * Holds five mutable nullable string fields, each null unless supplied at construction.
 */
package com.jalravik.registerdeviceservice.models

data class Pfa(
        var ms: String? = null,
        var mv: String? = null,
        var av: String? = null,
        var lav: String? = null,
        var lmv: String? = null,
)
