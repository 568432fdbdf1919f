/*
 * Downloads one software file from a URL into a type-specific folder on external storage and
 * reports the outcome as a DownloadSoftwareResponse. doInBackground reads the first request, picks
 * the folder from its type, rejects file names that resolve outside that folder via
 * isWithinDirectory, then streams the bytes to disk. Success yields code "0" and the absolute
 * path, while any exception yields code "999" with an empty path.
 */
package com.jalravik.registerdeviceservice.requestandresponse;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

class DownloadFirmwareTask(private val context: Context): AsyncTask<DownloadSoftwareRequest?, Void?, DownloadSoftwareResponse?>() {

        private var currentDownloadType: String? = null
        /**
         * These three paths are built once per task instance from the external storage root, and
         * doInBackground chooses among them by type code.
         */
        var firmwareDirectory:String = (Environment.getExternalStorageDirectory()).toString() + "/DramevikRD/Firmware"
        var rdDirectory:String = (Environment.getExternalStorageDirectory()).toString() + "/DramevikRD/DallaVan"
        var mcDirectory:String = (Environment.getExternalStorageDirectory()).toString() + "/DramevikRD/ManagementClient"

        /**
         * Only the first request is read; any further requests are ignored.
         */
        override fun doInBackground(vararg downloadSoftwareRequests: DownloadSoftwareRequest?): DownloadSoftwareResponse? {

            val downloadSoftwareResponse = DownloadSoftwareResponse()
            var input: BufferedInputStream? = null
            var output: FileOutputStream? = null
            try {
                // A missing request or a null element throws here and ends up in the catch block
                // with code "999" instead of crashing the task.
                val url = URL(downloadSoftwareRequests[0]!!.url)
                val connection = url.openConnection()
                connection.connect()

                // download the file
                input = BufferedInputStream(url.openStream(), 8192)
                val currentDownloadFilename = downloadSoftwareRequests[0]!!.fileName
                currentDownloadType = downloadSoftwareRequests[0]!!.currentDownloadType
                // target directory depends on the download type; unknown types fall back to ""
                var downloadDirectoryPath = ""
                when(currentDownloadType) {
                    "FW" -> {
                        downloadDirectoryPath = firmwareDirectory
                    }
                    "RD" -> {
                        downloadDirectoryPath = rdDirectory
                    }
                    "MC" -> {
                        downloadDirectoryPath = mcDirectory
                    }
                }
                val downloadDirectory = File(downloadDirectoryPath)
                if (!downloadDirectory.exists()) {
                    downloadDirectory.mkdirs()
                }
                val outputFile = File(downloadDirectory, currentDownloadFilename)
                // For example, the name "../x.bin" in Firmware resolves to a parent of DramevikRD,
                // so the check fails and the download is rejected.
                if (!isWithinDirectory(downloadDirectory, outputFile)) {
                    throw IllegalArgumentException("Invalid file name: " + currentDownloadFilename)
                }
                output = FileOutputStream(outputFile)
                // Each read returns up to 1024 bytes or -1 at end of stream, so only count bytes
                // are written for the last, shorter chunk.
                val data = ByteArray(1024)
                var count = input.read(data)
                while (count != -1) {
                    output.write(data, 0,count)
                    count = input.read(data)
                }
                // These success fields are set before flushing and closing, so an exception during
                // close still overwrites them in the catch block.
                downloadSoftwareResponse.errorCode = "0"
                downloadSoftwareResponse.errorMessage = "Success"
                downloadSoftwareResponse.isDownloadStatus = true
                downloadSoftwareResponse.filePath = outputFile.absolutePath


                // flushing output
                output.flush()

                // closing streams
                output.close()
                input.close()

            } catch (e: Exception) {
                downloadSoftwareResponse.errorCode = "999"
                // e.message may be null for exceptions that carry no message.
                downloadSoftwareResponse.errorMessage = e.message
                downloadSoftwareResponse.isDownloadStatus = false
                downloadSoftwareResponse.filePath = ""
            } finally {
                // Runs on both paths so the streams are closed even when an exception skips the
                // closes above.
                output?.close()
                input?.close()
            }
            return downloadSoftwareResponse
        }

        /**
         * Walks up the canonical parents of the file and returns true only if one equals the
         * canonical directory, so "..", "." and symlinks are resolved before the comparison.
         */
        private fun isWithinDirectory(directory: File, file: File): Boolean {
            val base = directory.canonicalFile
            var parent = file.canonicalFile.parentFile
            while (parent != null) {
                if (parent == base) {
                    return true
                }
                parent = parent.parentFile
            }
            return false
        }

}
