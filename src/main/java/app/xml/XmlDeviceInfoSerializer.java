package app.xml;

import Y0.n_2;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;

import k1.k_2;

import org.xmlpull.v1.XmlSerializer;

import p1.h_2;

/**
 * Same as XmlObjectSerializer, except that DeviceInfo also gets its additional_info handling.
 */
public final class XmlDeviceInfoSerializer {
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

   private final boolean isAttribute(String tag, String fieldName, Object owner) throws NoSuchFieldException {
      boolean result = false;
      switch(tag) {
      case "DeviceInfo":
         String[] attributeNames = new String[]{"dc", "dpId", "mc", "mi", "rdsId", "rdsVer"};
         result = n_2.j(attributeNames).contains(fieldName);
         break;
      case "Data":
         result = k_2.a(fieldName, "type");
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
         result = k_2.a(fieldName, "ci");
         break;
      default:
         break;
      }

      return result;
   }

   private final boolean isSimpleType(Class type) {
      return type.isPrimitive() || k_2.a(type, String.class) || k_2.a(type, Integer.class) || k_2.a(type, Long.class) || k_2.a(type, Double.class) || k_2.a(type, Boolean.class);
   }

   private final void writeObject(XmlSerializer serializer, String tag, Object value) throws IOException, IllegalAccessException, NoSuchFieldException {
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
      if (k_2.a(tag, "DeviceInfo")) {
         // Finds the additional_info field by name. If the class has no such field, the empty
         // element is written.
         Field infoField = null;
         int position = 0;

         for(int count = fields.length; position < count; ++position) {
            if (k_2.a(fields[position].getName(), "additional_info")) {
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

            // A non-empty collection writes one Param per element, and a null element reaches
            // writeParam and fails there. A null value, an empty collection, or a value that is
            // not a collection writes an empty additional_info element.
            if (infoValue instanceof Collection) {
               Collection params = (Collection)infoValue;
               if (!params.isEmpty()) {
                  Iterator iterator = params.iterator();

                  while(iterator.hasNext()) {
                     Object param = iterator.next();
                     this.writeParam(serializer, param);
                  }
                  break infoBlock;
               }
            }

            serializer.startTag("", "additional_info");
            serializer.endTag("", "additional_info");
         }
      }

      // The main pass also visits additional_info. A non-empty collection is written a second time
      // here, while an empty one adds nothing more.
      index = 0;

      for(int count = fields.length; index < count; ++index) {
         Field field = fields[index];
         field.setAccessible(true);
         Object fieldValue = field.get(value);
         if (fieldValue != null) {
            fieldName = field.getName();
            if (!this.isAttribute(tag, fieldName, value)) {
               if (fieldValue instanceof Collection) {
                  Iterator iterator = ((Collection)fieldValue).iterator();

                  while(iterator.hasNext()) {
                     Object item = iterator.next();
                     if (item != null) {
                        this.writeParam(serializer, item);
                     }
                  }
               } else {
                  if (k_2.a(tag, "Data") && k_2.a(field.getName(), "encDataValue")) {
                     serializer.text(fieldValue.toString());
                  } else if (k_2.a(tag, "Skey") && k_2.a(field.getName(), "skeyValue")) {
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
      writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      serializer.setOutput(writer);
      this.writeObject(serializer, rootTag, obj);
      serializer.endDocument();
      String xml = writer.toString();
      xml = h_2.s(xml, "> <", "><", false, 4, (Object)null);
      return h_2.s(xml, " />", "/>", false, 4, (Object)null);
   }
}
