/*
 * Serializes an object graph to an XML string by reflection. toXml opens a serializer over a
 * StringWriter and passes the root object to writeElement. writeElement writes simple-typed fields
 * as attributes and recurses into other objects as child elements. It writes each collection item
 * through writeAttributes as a flat element named after the field. For example, an object with
 * name="A", items=[Item(id=1)] and child=Inner(x=5) under root tag "cfg" becomes a cfg element
 * with attribute name=A, holding an items element with id=1 and a child element with x=5.
 */
package app.config;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlSerializer;

import kotlin.text.StringsKt;

/**
 * Reflective XML Writer
 * - Converts an object's fields to XML elements and attributes
 */
public final class ReflectiveXmlWriter {

    public final String toXml(String rootTag, Object obj) throws IOException, IllegalAccessException {
        Intrinsics.checkNotNullParameter(rootTag, "rootTag");
        Intrinsics.checkNotNullParameter(obj, "obj");

        StringWriter writer = new StringWriter();
        XmlSerializer xmlSerializer = Xml.newSerializer();

        // The string is read only after endDocument, because endDocument closes any open tags and
        // flushes the serializer's output into the writer.
        xmlSerializer.setOutput(writer);
        writeElement(xmlSerializer, rootTag, obj);

        xmlSerializer.endDocument();
        String xml = writer.toString();
        Intrinsics.checkNotNullExpressionValue(xml, "toString(...)");
        return xml;
    }

    /**
     * Only primitives, String and boxed Integer, Long, Double and Boolean count as simple; a Float
     * or Character wrapper, an enum or any other class is treated as an element to recurse into.
     */
    private final boolean isSimpleType(Class<?> cls) {
        return cls.isPrimitive()
                || Intrinsics.areEqual(cls, String.class)
                || Intrinsics.areEqual(cls, Integer.class)
                || Intrinsics.areEqual(cls, Long.class)
                || Intrinsics.areEqual(cls, Double.class)
                || Intrinsics.areEqual(cls, Boolean.class);
    }

    /**
     * Writes an object as a single element whose non-null fields all become
     * attributes, using each value's toString().
     */
    private final void writeAttributes(XmlSerializer serializer, String tag, Object obj) throws IOException, IllegalAccessException {
        serializer.startTag("", tag);

        // Nothing here is recursed into, so a nested object or list field appears as its toString
        // text. Only fields declared on the item's own class are read; inherited fields are not.
        Field[] fields = obj.getClass().getDeclaredFields();
        Intrinsics.checkNotNull(fields);
        for (Field field : fields) {
            String name = field.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");

            // Skip Kotlin internals
            if (StringsKt.startsWith(name, "$", false)) continue;

            field.setAccessible(true);
            Object value = field.get(obj);

            if (value != null) {
                serializer.attribute("", field.getName(), value.toString());
            }
        }
        serializer.endTag("", tag);
    }

    private final void writeElement(XmlSerializer serializer, String tag, Object obj) throws IOException, IllegalAccessException {
        serializer.startTag("", tag);

        // A null object still yields an empty element, so the tag is always opened and closed.
        if (obj == null) {
            serializer.endTag("", tag);
            return;
        }

        // The fields are walked twice because XmlSerializer accepts attribute calls only directly
        // after startTag, before any child element. Output order follows getDeclaredFields, whose
        // order Java does not guarantee.
        Field[] fields = obj.getClass().getDeclaredFields();
        Intrinsics.checkNotNull(fields);

        // 1. Write Simple Attributes first
        for (Field field : fields) {
            String name = field.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            if (StringsKt.startsWith(name, "$", false)) continue;
            if (Intrinsics.areEqual(field.getName(), "INSTANCE")) continue; // Skip Kt Object instance

            field.setAccessible(true);
            Object value = field.get(obj);
            if (value != null) {
                // The declared field type decides, not the value's class, so an Object field
                // holding a String is not written as an attribute here.
                Class<?> type = field.getType();
                Intrinsics.checkNotNullExpressionValue(type, "getType(...)");

                if (isSimpleType(type)) {
                    serializer.attribute("", field.getName(), value.toString());
                }
            }
        }

        // 2. Write Children (Elements or Attribute-Elements)
        for (Field field : fields) {
            String name = field.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            if (StringsKt.startsWith(name, "$", false)) continue;
            // Static fields, such as an enum's constants, would recurse back into the same class.
            if (Intrinsics.areEqual(field.getName(), "INSTANCE") || Modifier.isStatic(field.getModifiers())) continue;

            field.setAccessible(true);
            Object value = field.get(obj);

            if (value != null) {
                // The Collection test uses the runtime value, so a field declared as Object that
                // holds a list is still expanded item by item.
                if (value instanceof Collection) {
                    // List handling
                    Collection<?> collection = (Collection<?>) value;
                    // Null items are dropped. Each item is written only one level deep, with its
                    // own fields as attributes and no recursion into them.
                    for (Object item : collection) {
                        if (item != null) {
                            // Each item becomes an element named after the field, with its fields as attributes
                            String itemTag = field.getName();
                            Intrinsics.checkNotNullExpressionValue(itemTag, "getName(...)");
                            writeAttributes(serializer, itemTag, item);
                        }
                    }
                } else {
                    // As in the first pass, the declared type decides here, so that same
                    // Object-typed String field is recursed into as a nested element.
                    Class<?> type = field.getType();
                    Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
                    if (!isSimpleType(type)) {
                        // Non-simple field becomes a nested element
                        String childTag = field.getName();
                        Intrinsics.checkNotNullExpressionValue(childTag, "getName(...)");
                        writeElement(serializer, childTag, value);
                    }
                    // If string/simple, already handled in step 1 as attribute.
                }
            }
        }

        serializer.endTag("", tag);
    }
}
