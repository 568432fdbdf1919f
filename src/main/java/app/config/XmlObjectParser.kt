/*
 * Fills an object graph from XML by reflection, matching tag and attribute names to declared
 * fields while ignoring case, and storing every value as a String. parse keeps currentObject plus
 * a stack. Each start tag enters a new child or list item, or else re-pushes the current object,
 * and each end tag pops, so object nesting follows the XML. Built classes need a no-argument
 * constructor, and fields that receive values must accept a String or field.set throws.
 */
package app.config

import android.os.Build
import java.io.StringReader
import java.lang.reflect.Modifier
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object XmlObjectParser {

    /**
     * Example: <Root><Data a="1">x</Data></Root>, with a field data of class Data. Root matches no
     * field, so only its attributes reach rootObj. Data creates a child with a = "1" stored in
     * data, and the text "x" then goes to a field named data inside that child, if one exists.
     */
    fun parse(xml: String, clazz: Class<*>): Any {
        val rootObj = clazz.getDeclaredConstructor().newInstance()
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var eventType = parser.eventType
        var currentObject = rootObj
        val objectStack = mutableListOf<Any>()
        var currentTag: String? = null

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    currentTag = parser.name
                    val depth = objectStack.size

                    // The result is not used: the root tag goes through the same field lookup as any other tag
                    if (objectStack.isEmpty()) {
                        currentTag.equals(clazz.simpleName, ignoreCase = true)
                    }

                    val field = currentObject.javaClass.declaredFields.find {
                        it.name.equals(currentTag, ignoreCase = true)
                    }

                    if (field != null) {
                        field.isAccessible = true
                        val fieldType = field.type

                        if (isListType(fieldType)) {
                            // Text like java.util.List<app.config.Item> yields the class name
                            // between the first < and >. When that name is not a loadable class,
                            // itemClass is null and the tag adds nothing.
                            val itemTypeName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                field.genericType.typeName
                            } else {
                                field.genericType.toString()
                            }
                            val itemClassName = itemTypeName.substringAfter("<").substringBefore(">")
                            val itemClass = try { Class.forName(itemClassName) } catch (e: ClassNotFoundException) { null }

                            // An existing list is appended to; otherwise a new one is stored
                            // first, so repeated item tags gather in one list.
                            val listVal = field.get(currentObject)
                            val list = if (listVal is MutableList<*>) {
                                listVal as MutableList<Any>
                            } else {
                                val newList = mutableListOf<Any>()
                                field.set(currentObject, newList)
                                newList
                            }

                            // The item becomes currentObject, so its child tags and text fill it
                            // until its end tag pops back to the list owner.
                            if (itemClass != null) {
                                val newItem = itemClass.getDeclaredConstructor().newInstance()
                                // Apply attributes immediately to new item
                                applyAttributes(newItem, parser)
                                list.add(newItem)
                                objectStack.add(currentObject)
                                currentObject = newItem
                            }

                        } else if (isSimpleType(fieldType)) {
                            // Set attributes on the current object for the simple field
                            applyAttributes(currentObject, parser)
                            // Text will be read in TEXT event

                        } else {
                            val newChild = fieldType.getDeclaredConstructor().newInstance()
                            // Apply attributes immediately!
                            applyAttributes(newChild, parser)

                            objectStack.add(currentObject)
                            field.set(currentObject, newChild)
                            currentObject = newChild
                        }
                    } else {
                        // Unmatched tags are skipped, except at root level, where their attributes
                        // land on the root object.
                        if (objectStack.isEmpty()) {
                            applyAttributes(currentObject, parser)
                        }
                    }
                    // Every END_TAG pops, so a tag that entered no child object pushes the
                    // current one, and its END_TAG comes back to it
                    if (objectStack.size == depth) objectStack.add(currentObject)
                }
                // Whitespace-only text is ignored; other text goes to the field named like the
                // open tag on currentObject.
                XmlPullParser.TEXT -> {
                    val rawText = parser.text?.trim() ?: ""
                    if (rawText.isNotEmpty() && currentTag != null) {
                        val field = currentObject.javaClass.declaredFields.find {
                            it.name.equals(currentTag, ignoreCase = true)
                        }
                        if (field != null) {
                            field.isAccessible = true
                            field.set(currentObject, rawText)
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (objectStack.isNotEmpty()) {
                        currentObject = objectStack.removeAt(objectStack.lastIndex)
                    }
                    // Cleared so that text after a closing tag is not assigned; a pop on an empty
                    // stack is skipped.
                    currentTag = null
                }
            }
            eventType = parser.next()
        }

        return rootObj
    }

    /**
     * Static fields are skipped, and only the class's own declared fields are searched, not
     * inherited ones.
     */
    private fun applyAttributes(obj: Any, parser: XmlPullParser) {
        for (i in 0 until parser.attributeCount) {
            val attrName = parser.getAttributeName(i)
            val attrVal = parser.getAttributeValue(i)

            val field = obj.javaClass.declaredFields.find { it.name.equals(attrName, ignoreCase = true) }
            if (field != null && !Modifier.isStatic(field.modifiers)) {
                field.isAccessible = true
                field.set(obj, attrVal)
            }
        }
    }

    /**
     * Both literals are java.util.List, so any List type, such as ArrayList, counts.
     */
    private fun isListType(clazz: Class<*>): Boolean {
        return List::class.java.isAssignableFrom(clazz) || MutableList::class.java.isAssignableFrom(clazz)
    }

    /**
     * A field of these types takes its value from the tag's text instead of becoming a new object.
     */
    private fun isSimpleType(clazz: Class<*>): Boolean {
        return clazz.isPrimitive || clazz == String::class.java ||
                clazz == Int::class.javaObjectType || clazz == Long::class.javaObjectType ||
                clazz == Double::class.javaObjectType || clazz == Boolean::class.javaObjectType
    }


}
