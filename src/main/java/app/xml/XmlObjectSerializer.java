/*
 * Turns an object into an XML string by reflection. serialize writes the XML declaration and calls
 * writeObject on the root object. writeObject opens a tag and writes the fields that isAttribute
 * picks for that tag as attributes. It then writes each remaining non-null field as text, as a
 * child element, as a nested element by recursion, or as one Param element per collection item. No
 * field gets special placement: a collection named additional_info yields Params in field order,
 * and nothing at all when it is empty.
 */
package app.xml;

import kotlin.collections.CollectionsKt;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlSerializer;

import kotlin.text.StringsKt;

public final class XmlObjectSerializer {
   /**
    * Maps known field names to element names; other names, additional_info included, pass through
    * unchanged. Only child element names go through here.
    */
   private final String mapTagName(String name) {
      switch(name) {
      case "additional_info":
         name = "additional_info";
         break;
      case "hmac":
         name = "Hmac";
         break;
      case "dataDeviceInfo":
         name = "DeviceInfo";
         break;
      case "dataEncData":
         name = "Data";
         break;
      case "pidDataResponse":
         name = "Resp";
         break;
      case "dataSkey":
         name = "Skey";
         break;
      default:
         break;
      }

      return name;
   }

   /**
    * Attribute fields by tag: six fixed names for DeviceInfo, type for Data, ci for Skey, every
    * simple-typed declared field for Resp, and none for any other tag.
    */
   private final boolean isAttribute(String tag, String fieldName, Object owner) throws NoSuchFieldException {
      boolean result = false;
      switch(tag) {
      case "DeviceInfo":
         String[] attributeNames = new String[]{"dc", "dpId", "mc", "mi", "rdsId", "rdsVer"};
         result = CollectionsKt.listOf(attributeNames).contains(fieldName);
         break;
      case "Data":
         result = Intrinsics.areEqual(fieldName, "type");
         break;
      case "Resp":
         if (owner == null) {
            return false;
         }

         Field field = owner.getClass().getDeclaredField(fieldName);
         Class fieldType = field.getType();
         result = this.isSimpleType(fieldType);
         break;
      case "Skey":
         result = Intrinsics.areEqual(fieldName, "ci");
         break;
      default:
         break;
      }

      return result;
   }

   /**
    * Primitives, String, Integer, Long, Double and Boolean count as simple; other types, Float
    * included, are recursed into as nested elements.
    */
   private final boolean isSimpleType(Class type) {
      return type.isPrimitive() || Intrinsics.areEqual(type, String.class) || Intrinsics.areEqual(type, Integer.class) || Intrinsics.areEqual(type, Long.class) || Intrinsics.areEqual(type, Double.class) || Intrinsics.areEqual(type, Boolean.class);
   }

   private final void writeObject(XmlSerializer serializer, String tag, Object value) throws IOException, IllegalAccessException, NoSuchFieldException {
      // XmlSerializer needs attributes right after startTag, which is why an attribute-only pass
      // comes before the content pass; both passes follow getDeclaredFields order, which need not
      // match source order.
      serializer.startTag("", tag);
      Field[] fields = value.getClass().getDeclaredFields();
      int index = 0;

      String fieldName;
      for(int count = fields.length; index < count; ++index) {
         Field field = fields[index];
         field.setAccessible(true);
         Object fieldValue = field.get(value);
         if (fieldValue != null) {
            fieldName = field.getName();
            if (this.isAttribute(tag, fieldName, value)) {
               serializer.attribute("", field.getName(), fieldValue.toString());
            }
         }
      }

      index = 0;

      for(int count = fields.length; index < count; ++index) {
         Field field = fields[index];
         field.setAccessible(true);
         Object fieldValue = field.get(value);
         if (fieldValue != null) {
            fieldName = field.getName();
            if (!this.isAttribute(tag, fieldName, value)) {
               if (fieldValue instanceof Collection) {
                  // Each non-null item becomes a Param directly under this element, with no
                  // wrapper named after the field.
                  Iterator iterator = ((Collection)fieldValue).iterator();

                  while(iterator.hasNext()) {
                     Object item = iterator.next();
                     if (item != null) {
                        this.writeParam(serializer, item);
                     }
                  }
               } else {
                  // Data's encDataValue and Skey's skeyValue become this element's own text.
                  if (Intrinsics.areEqual(tag, "Data") && Intrinsics.areEqual(field.getName(), "encDataValue")) {
                     serializer.text(fieldValue.toString());
                  } else if (Intrinsics.areEqual(tag, "Skey") && Intrinsics.areEqual(field.getName(), "skeyValue")) {
                     serializer.text(fieldValue.toString());
                  } else {
                     Class fieldType = field.getType();
                     if (this.isSimpleType(fieldType)) {
                        fieldName = this.mapTagName(field.getName());
                        serializer.startTag("", fieldName);
                        serializer.text(fieldValue.toString());
                        serializer.endTag("", fieldName);
                     } else {
                        fieldName = field.getName();
                        // Example: a field named dataDeviceInfo recurses as a DeviceInfo element
                        // whose dc, dpId, mc, mi, rdsId and rdsVer fields become attributes.
                        this.writeObject(serializer, this.mapTagName(fieldName), fieldValue);
                     }
                  }
               }
            }
         }
      }

      serializer.endTag("", tag);
   }

   private final void writeParam(XmlSerializer serializer, Object param) throws IOException, IllegalAccessException {
      // Every non-null field of the item becomes an attribute holding its toString value; the
      // element has no content.
      serializer.startTag("", "Param");
      Field[] fields = param.getClass().getDeclaredFields();
      int index = 0;

      for(int count = fields.length; index < count; ++index) {
         Field field = fields[index];
         field.setAccessible(true);
         Object fieldValue = field.get(param);
         if (fieldValue != null) {
            serializer.attribute("", field.getName(), fieldValue.toString());
         }
      }

      serializer.endTag("", "Param");
   }

   public final String serialize(String rootTag, Object obj) throws IOException, IllegalAccessException, NoSuchFieldException {
      StringWriter writer = new StringWriter();
      XmlSerializer serializer = Xml.newSerializer();
      // The declaration is written to the writer directly, ahead of any serializer output, and
      // endDocument closes any remaining tags and flushes.
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      serializer.setOutput(writer);
      this.writeObject(serializer, rootTag, obj);
      serializer.endDocument();
      String xml = writer.toString();
      // The replacements cover the whole string, text and attribute values included, so <a />
      // becomes <a/> and any "> <" inside text is squeezed as well.
      xml = StringsKt.replace(xml, "> <", "><", false);
      return StringsKt.replace(xml, " />", "/>", false);
   }
}
