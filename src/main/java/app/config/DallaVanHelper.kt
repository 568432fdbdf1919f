package app.config

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Toast
import java.io.File
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory


class DallaVanHelper {
    companion object {

        fun bytesToHex(bytes: ByteArray): String {
            return bytes.joinToString("") { "%02x".format(it) }
        }

        fun parseCaptureActionResp(resp: String?): RDCaptureAction {
            val obj = RDCaptureAction()
            obj.Resp = getCaptureResp(resp)
            obj.CapAction = getCaptureAttceData(resp)
            return obj
        }

        fun parseCaptureResp(resp: String?): RDCaptureResp {
            val obj = RDCaptureResp()
            obj.Resp = getCaptureResp(resp)
            obj.CaptureData = getCaptureData(resp)
            return obj
        }

        private fun getCaptureResp(resp: String?): Resp {
            val obj = Resp()
            if (resp.isNullOrEmpty()) return obj

            val xml = XmlPullParserFactory.newInstance().newPullParser()
            xml.setInput(StringReader(resp))

            while (xml.eventType != XmlPullParser.END_DOCUMENT) {
                if (xml.eventType == XmlPullParser.START_TAG && xml.name.equals("Resp", true)) {
                    obj.errcode = xml.getAttributeValue(null, "errCode") ?: ""
                    obj.errinfo = xml.getAttributeValue(null, "errInfo") ?: ""
                    obj.fcount = xml.getAttributeValue(null, "fCount") ?: ""
                    obj.fmrcount = xml.getAttributeValue(null, "fmrCount") ?: ""
                    obj.iirCount = xml.getAttributeValue(null, "iirCount") ?: ""
                    obj.qScore = xml.getAttributeValue(null, "qScore") ?: ""
                    obj.ptsCount = xml.getAttributeValue(null, "ptsCount") ?: ""
                    obj.ptflen = xml.getAttributeValue(null, "ptflen") ?: ""
                    break
                }
                xml.next()
            }



            return obj
        }

        fun getq(xmlData: String): String? {
            val lowerXml = xmlData.lowercase()
            val regex = """qscore\s*=\s*["']([^"']+)["']""".toRegex(RegexOption.IGNORE_CASE)
            return regex.find(lowerXml)?.groupValues?.get(1)
        }

        fun getCaptureData(resp: String?): PidDataType? {
            return PidDataType()
        }

        fun getCaptureAttceData(xmlData: String?): AtticeCapActio? {
            try {
                val result = AtticeCapActio()
                if(xmlData == null)
                    return result

                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = false
                val parser = factory.newPullParser()

                parser.setInput(StringReader(xmlData))

                var eventType = parser.eventType
                var currentTag: String? = null

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            currentTag = parser.name?.lowercase()

                            if (currentTag == "resp") {
                                for (i in 0 until parser.attributeCount) {
                                    when (parser.getAttributeName(i).lowercase()) {
                                        "errcode" -> result.Resp?.errcode = parser.getAttributeValue(i)
                                        "errinfo" -> result.Resp?.errinfo = parser.getAttributeValue(i)
                                        "fcount" -> result.Resp?.fcount = parser.getAttributeValue(i)
                                        "fmrcount" -> result.Resp?.fmrcount = parser.getAttributeValue(i)
                                        "iircount" -> result.Resp?.iirCount = parser.getAttributeValue(i)
                                        "qscore" -> result.Resp?.qScore = parser.getAttributeValue(i)
                                        "ptscount" -> result.Resp?.ptsCount = parser.getAttributeValue(i)
                                        "ptflen" -> result.Resp?.ptflen = parser.getAttributeValue(i)
                                    }
                                }
                            }
                        }
                        XmlPullParser.TEXT -> {
                            val text = parser.text.trim()
                            when (currentTag) {
                                "img" -> result.cap_action?.IMG = text
                                "except" -> result.cap_action?.Except = text
                                "image" -> result.cap_action?.IMAGE = text
                            }
                        }
                        XmlPullParser.END_TAG -> currentTag = null
                    }
                    eventType = parser.next()
                }

                return result
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun showToastOnUi(activity: Activity, msg: String) {
            activity.runOnUiThread {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
            }
        }


    }

    internal object HexByteFormatter : (Byte) -> CharSequence {
        override fun invoke(b: Byte): CharSequence {
            return "%02x".format(b)
        }
    }
    internal object HexByteFormatter2 : (Byte) -> CharSequence {
        override fun invoke(b: Byte): CharSequence {
            return "%02x".format(b)
        }
    }

    fun getLineByFormat(xmlString: String, include: String, exclude: String, customFormat: String): String {
        val p = include + exclude + customFormat;
        val regex = Regex("$p")
        val matchResult = regex.find(xmlString)
        return matchResult?.value ?: ""
    }

    fun findLineByDelimiters(content: String): String {
        val lines = content.lines()
        return lines.find { line ->
            line.contains("$") && line.take(2) == "ON"
        } ?: ""
    }

    fun getWaterfallLines(xmlString: String): MutableList<String> {
        val start = "$"
        val mid = "$"

        val regex = Regex("\\$start(.*)\\$mid\\$")
        return regex.findAll(xmlString)
            .map { it.groupValues[1].trim() }
            .toMutableList()
    }

    fun extractSubstringBetweenDollards(xmlString: String): String {
        // Define the regex pattern to match $ON$$OFF followed by content up to the next $
        val pattern = "\\\$ON\\\$\\\$OFF(.*?)\\\$".toRegex()

        // Find the match and extract the captured group (content after $ON$$OFF up to the next $)
        val matchResult = pattern.find(xmlString)

        // Return the extracted content, or an empty string if no match is found
        return matchResult?.groupValues?.get(1)?.trim() ?: ""
    }


    fun getBitmapFromBase64(base64: String): Bitmap? {

        val cleanBase64 = base64.substringAfter(",") // Automatically returns full string if no comma
        val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)

        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }



}
