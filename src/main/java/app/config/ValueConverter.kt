package app.config

// Converts an XML element's text into the type of the field that it fills
object ValueConverter {
    fun convert(value: String, type: Class<*>): Any? = when (type) {
        String::class.java -> value
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toIntOrNull()
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> value.toLongOrNull()
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value.toBoolean()
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.toDoubleOrNull()
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.toFloatOrNull()
        else -> value
    }
}
