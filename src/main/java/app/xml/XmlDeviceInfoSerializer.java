/*
 * Turns an object into an XML string by reflection. serialize writes the XML declaration and calls
 * writeObject on the root object. writeObject opens a tag and writes the fields that isAttribute
 * picks for that tag as attributes. It then writes the other non-null fields as text, as child
 * elements, as Param elements for collection items, or as nested elements through recursion, with
 * names taken from mapTagName.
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

public final class XmlDeviceInfoSerializer {
   /**
    * Renames known field names to element names; additional_info and any name not listed come back
    * unchanged. Only child element names go through here, never the root tag or attribute names.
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
    * Decides for each element tag which fields become attributes: a fixed list for DeviceInfo,
    * type for Data, ci for Skey, every simple-typed field for Resp, and none for any other tag.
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
    * Primitives, String and the boxed Integer, Long, Double and Boolean count as simple; any other
    * type, Float for example, is written as a nested element by recursion.
    */
   private final boolean isSimpleType(Class type) {
      return type.isPrimitive() || Intrinsics.areEqual(type, String.class) || Intrinsics.areEqual(type, Integer.class) || Intrinsics.areEqual(type, Long.class) || Intrinsics.areEqual(type, Double.class) || Intrinsics.areEqual(type, Boolean.class);
   }

   private final void writeObject(XmlSerializer serializer, String tag, Object value) throws IOException, IllegalAccessException, NoSuchFieldException {
      // Attributes must follow startTag before any text or child, so a first pass writes only
      // attributes and a second pass writes the content; both passes follow getDeclaredFields
      // order, which need not match source order, and both skip null fields.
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

      // DeviceInfo always carries its additional_info params, or an empty element when there are none.
      if (Intrinsics.areEqual(tag, "DeviceInfo")) {
         Field infoField = null;
         int position = 0;

         for(int count = fields.length; position < count; ++position) {
            if (Intrinsics.areEqual(fields[position].getName(), "additional_info")) {
               infoField = fields[position];
               break;
            }
         }

         if (infoField != null) {
            infoField.setAccessible(true);
         }

         infoBlock: {
            Object infoValue;
            if (infoField == null) {
               infoValue = null;
            } else {
               infoValue = infoField.get(value);
            }

            if (infoValue instanceof Collection) {
               Collection params = (Collection)infoValue;
               if (!params.isEmpty()) {
                  Iterator iterator = params.iterator();

                  while(iterator.hasNext()) {
                     Object param = iterator.next();
                     // These Params go straight under DeviceInfo with no enclosing additional_info
                     // element; that element is written, and only empty, when the field is
                     // missing, is not a collection, or is empty.
                     this.writeParam(serializer, param);
                  }
                  break infoBlock;
               }
            }

            serializer.startTag("", "additional_info");
            serializer.endTag("", "additional_info");
         }
      }

      // The main pass skips a DeviceInfo's additional_info collection, whose params the block above wrote.
      index = 0;

      for(int count = fields.length; index < count; ++index) {
         Field field = fields[index];
         field.setAccessible(true);
         Object fieldValue = field.get(value);
         if (fieldValue != null) {
            fieldName = field.getName();
            // Attribute fields were written in the first pass, so they are skipped here; an
            // additional_info value that is not a collection is not excluded and is written like
            // any other field.
            if (!this.isAttribute(tag, fieldName, value) && !(fieldValue instanceof Collection && Intrinsics.areEqual(tag, "DeviceInfo") && Intrinsics.areEqual(fieldName, "additional_info"))) {
               if (fieldValue instanceof Collection) {
                  // Every non-null item of any other collection field becomes a Param element,
                  // with no wrapper named after the field.
                  Iterator iterator = ((Collection)fieldValue).iterator();

                  while(iterator.hasNext()) {
                     Object item = iterator.next();
                     if (item != null) {
                        this.writeParam(serializer, item);
                     }
                  }
               } else {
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
                        // Nested objects recurse under the mapped name, so a field named dataSkey
                        // becomes a Skey element whose ci field is an attribute.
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
      // Each non-null field of the item becomes an attribute named after the field, holding its
      // toString value; nothing is written inside the element.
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
      // The declaration goes straight into the writer before setOutput, so startDocument is never
      // called; endDocument later closes any open tags and flushes.
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      serializer.setOutput(writer);
      this.writeObject(serializer, rootTag, obj);
      serializer.endDocument();
      String xml = writer.toString();
      // Both replacements run over the whole string, text and attribute values included; for
      // example, an empty element written as <a /> ends up as <a/>.
      xml = StringsKt.replace(xml, "> <", "><", false);
      return StringsKt.replace(xml, " />", "/>", false);
   }
}
