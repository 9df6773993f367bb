package com.jallevan.offcollect.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import com.jallevan.offcollect.OffCollectApplication
import com.jallevan.offcollect.data.api.ApiClient
import com.jallevan.offcollect.data.api.SurveySubmitRequest
import com.jallevan.offcollect.data.dao.SurveyResponseDao
import com.jallevan.offcollect.data.model.SurveyResponse
import com.jallevan.offcollect.utils.EncryptionUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository over the survey response DAO; the context is used for shared preferences, the content
 * resolver, the cache directory and the application database.
 */
class SurveyResponseRepository(
    private val context: Context,
    private val dao: SurveyResponseDao
) {

    // Extensions that are allowed by the backend as-is
    private val allowed = setOf(
        "jpg", "jpeg", "png", "pdf", "doc", "docx",
        "mp4", "mov", "avi", "mkv", "3gp", "m4v", "webm", "mp3", "m4a", "wav", "amr", "aac", "ogg"
    )

    /** Ensure filename has a valid extension for backend; otherwise add a safe one. */
    private fun ensureAllowedExtension(original: String, mime: String): String {
        // Lowercasing happens before the extension is read, so "IMG.JPG" yields "jpg" and keeps
        // its original name. A name with no usable extension gives an extension that is not in the
        // allowed set, so it falls through to the MIME-based choice.
        val lower = original.lowercase()
        val ext = MimeTypeMap.getFileExtensionFromUrl(lower)

        // If extension is already allowed, keep original name
        if (allowed.contains(ext)) return original

        // Choose a safe extension based on MIME
        val newExt = when {
            // The checks run top to bottom and the first match wins. For example, "image/heic"
            // matches none of them and gets "jpg", and "application/octet-stream" also gets "jpg".
            mime.contains("jpeg") || mime.contains("jpg") -> "jpg"
            mime.contains("png") -> "png"
            mime.contains("pdf") -> "pdf"
            mime.contains("msword") -> "doc"
            mime.contains("wordprocessingml") -> "docx"   // docx
            mime.contains("video/") -> "mp4"
            mime.contains("audio/") -> "m4a"
            else -> "jpg"
        }

        // Drop the old extension from the lowercased name
        val base = lower.substringBeforeLast('.', missingDelimiterValue = lower)
        // The new name is built from the lowercased base, so "Scan.HEIC" with "image/heic" becomes
        // "scan.jpg". If nothing is left before the dot, the name becomes "upload.<ext>".
        return if (base.isNotEmpty()) "$base.$newExt" else "upload.$newExt"
    }

    /** Temp copies made for the item being sent; deleted once it has been sent or has failed. */
    private val tempFiles = mutableListOf<File>()

    private fun getAgentUsername(): String? {
        // Both readers use the same private preferences file and return null when the key was
        // never written.
        val prefs = context.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
        return prefs.getString("agent_username", null)
    }

    private fun getToken(): String? {
        val prefs = context.getSharedPreferences("farmbridge_prefs", Context.MODE_PRIVATE)
        return prefs.getString("token", null)
    }

    // Minimal JSONObject <-> Map
    private fun jsonObjectToMap(obj: JSONObject): Map<String, Any?> {
        // Recursively converts nested objects and arrays so the result holds only maps, lists,
        // primitives and null. This map is later edited and handed to the JSON request.
        val map = mutableMapOf<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            val v = obj.opt(k)
            val value = when (v) {
                is JSONObject -> jsonObjectToMap(v)
                is JSONArray -> jsonArrayToList(v)
                // JSONObject.NULL is mapped to a real Kotlin null so the map carries no org.json
                // sentinel.
                JSONObject.NULL -> null
                else -> v
            }
            map[k] = value
        }
        return map
    }

    private fun jsonArrayToList(arr: JSONArray): List<Any?> {
        val list = mutableListOf<Any?>()
        // Converts an array in the same way as jsonObjectToMap, keeping the original element
        // order.
        for (i in 0 until arr.length()) {
            val v = arr.opt(i)
            list.add(when (v) {
                is JSONObject -> jsonObjectToMap(v)
                is JSONArray -> jsonArrayToList(v)
                JSONObject.NULL -> null
                else -> v
            })
        }
        return list
    }

    // --- DB ops ---
    suspend fun saveLocal(formId: Int, agentId: String, agentUsername: String?, title: String?, answersJson: String): Long {
        // createdAt and updatedAt get the same timestamp. The row starts unsynced with no error,
        // so the next syncUnsynced picks it up.
        val now = System.currentTimeMillis()
        val entity = SurveyResponse(
            formId = formId,
            agentId = agentId,
            agentUsername = agentUsername,
            formName = title ?: "",
            answersJson = answersJson,
            createdAt = now,
            updatedAt = now,
            isSynced = false,
            syncError = null
        )
        // Returns whatever the DAO insert returns for the new row.
        return dao.insert(entity)
    }

    suspend fun getCompletedCount(): Int = dao.getCompletedCount()
    suspend fun getUnsyncedCount(): Int = dao.getUnsyncedCount()

    private fun toIso(ms: Long): String {
        // A new formatter is built on each call, and the zone is forced to UTC so the literal 'Z'
        // is correct. For example, 0 ms becomes "1970-01-01T00:00:00Z".
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(ms))
    }

    // --- helpers ---
    /** Query display name for a content URI (null if unknown) */
    private fun queryDisplayName(uri: Uri): String? {
        return try {
            // The cursor is closed by use. A null cursor, an empty cursor or any exception all
            // give null, and callers then fall back to the temp file name.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        } catch (_: Exception) { null }
    }

    /** Resize a bitmap so its largest side <= maxPx */
    private fun scaleBitmap(src: Bitmap, maxPx: Int): Bitmap {
        val w = src.width
        val h = src.height
        val longest = maxOf(w, h)
        // Images already within the limit are returned as the same object without copying.
        if (longest <= maxPx) return src
        // Both sides are multiplied by the same ratio, which keeps the aspect ratio. For example,
        // 4000x3000 with maxPx 1600 gives a ratio of 0.4 and a size of 1600x1200; the results are
        // truncated, not rounded.
        val ratio = maxPx.toFloat() / longest.toFloat()
        val nw = (w * ratio).toInt()
        val nh = (h * ratio).toInt()
        return Bitmap.createScaledBitmap(src, nw, nh, true)
    }

    /** Build a multipart part for a file or content URI; images are downscaled and re-encoded as JPEG. */
    private fun resolveUriToPart(fieldName: String, uri: Uri): MultipartBody.Part? {
        // Returns null when the path is missing, the stream can't be opened, the image can't be
        // decoded, or anything throws. syncUnsynced treats that null as a failure of the whole
        // item.
        return try {
            val resolver = context.contentResolver
            if (uri.scheme == "file") {
                val path = uri.path ?: return null
                val f = File(path)
                val ext = MimeTypeMap.getFileExtensionFromUrl(f.name)
                // For file URIs the MIME type comes only from the file name's extension, and an
                // unknown extension gives application/octet-stream.
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
                if (mime.startsWith("image/")) {
                    // Images are always re-encoded as JPEG at quality 85 into a cache temp file,
                    // so the part's media type is image/jpeg whatever the source was, and its name
                    // ends in .jpg.
                    val bmpScaled = BitmapFactory.decodeFile(f.absolutePath)?.let { scaleBitmap(it, 1600) } ?: return null
                    // The temp file is registered in tempFiles before it is written, so it is
                    // still deleted if the compression throws.
                    val out = File.createTempFile("upload_img_", ".jpg", context.cacheDir).also { tempFiles.add(it) }
                    FileOutputStream(out).use { fos -> bmpScaled.compress(Bitmap.CompressFormat.JPEG, 85, fos) }
                    // For example, "photo.png" is sent as "photo.jpg" with media type image/jpeg.
                    return MultipartBody.Part.createFormData(
                        fieldName,
                        ensureAllowedExtension(f.nameWithoutExtension + ".jpg", "image/jpeg"),
                        out.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    )
                }
                // Non-image files are streamed straight from their original path, so no temp copy
                // is made and nothing is added to tempFiles.
                if (mime.startsWith("video/")) {
                    // send as-is (streamed) — no decode
                    return MultipartBody.Part.createFormData(
                        fieldName,
                        ensureAllowedExtension(f.name, mime),
                        f.asRequestBody(mime.toMediaTypeOrNull())
                    )
                }
                // other files
                return MultipartBody.Part.createFormData(
                    fieldName,
                    ensureAllowedExtension(f.name, mime),
                    f.asRequestBody(mime.toMediaTypeOrNull())
                )
            } else {
                // The resolver's type is preferred. After it comes the extension parsed from the
                // URI string, and then application/octet-stream.
                val mime = resolver.getType(uri)
                    ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
                    ?: "application/octet-stream"

                // The stream is opened before the type branches, and each branch closes it through
                // use after reading.
                val input = resolver.openInputStream(uri) ?: return null

                if (mime.startsWith("image/")) {
                    // decode to bitmap
                    val bmp = input.use { BitmapFactory.decodeStream(it) } ?: return null
                    val resized = scaleBitmap(bmp, 1600)
                    val out = File.createTempFile("upload_img_", ".jpg", context.cacheDir).also { tempFiles.add(it) }
                    FileOutputStream(out).use { fos -> resized.compress(Bitmap.CompressFormat.JPEG, 85, fos) }
                    // For example, a display name of "IMG_1.HEIC" is sent as "IMG_1.jpg"; "jpg" is
                    // already allowed, so the name keeps its case.
                    val name = queryDisplayName(uri) ?: out.name
                    return MultipartBody.Part.createFormData(
                        fieldName,
                        ensureAllowedExtension(name.substringBeforeLast('.') + ".jpg", "image/jpeg"),
                        out.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    )
                }

                if (mime.startsWith("video/")) {
                    // DO NOT decode video → copy to temp and send streaming
                    val out = File.createTempFile("upload_video_", ".tmp", context.cacheDir).also { tempFiles.add(it) }
                    // Videos are copied byte for byte so the request body can be read from a file
                    // the repository owns.
                    FileOutputStream(out).use { fos -> input.use { it.copyTo(fos) } }
                    // Without a display name, the temp name such as "upload_video_123.tmp" is
                    // used; its "tmp" extension is not allowed, so it becomes
                    // "upload_video_123.mp4".
                    val name = queryDisplayName(uri) ?: out.name
                    return MultipartBody.Part.createFormData(
                        fieldName,
                        ensureAllowedExtension(name, mime),
                        out.asRequestBody(mime.toMediaTypeOrNull())
                    )
                }

                // generic file
                val out = File.createTempFile("upload_", ".tmp", context.cacheDir).also { tempFiles.add(it) }
                // Other content is copied unchanged. With an octet-stream type and a name whose
                // extension is not allowed, ensureAllowedExtension gives the name a ".jpg"
                // extension.
                FileOutputStream(out).use { fos -> input.use { it.copyTo(fos) } }
                val name = queryDisplayName(uri) ?: out.name
                return MultipartBody.Part.createFormData(
                    fieldName,
                    ensureAllowedExtension(name, mime),
                    out.asRequestBody(mime.toMediaTypeOrNull())
                )
            }
        } catch (e: Exception) {
            // The exception is logged together with its stack trace before null is returned.
            Log.e("SurveyResponseRepository", "Error processing file: ${e.message}", e)
            // Any failure here gives null, and the caller then leaves the whole item unsynced.
            null
        }
    }

    // --- sync ---
    suspend fun syncUnsynced(): Result<Int> {
        // Without any stored token nothing is attempted, and the result is a failure rather than a
        // count.
        var token = getToken() ?: return Result.failure(Exception("No session token"))

        // Offline sessions try to obtain a server token with the stored credentials
        if (token.startsWith("offline_token_")) {
            // Tokens with the offline prefix are swapped for one obtained through an online login
            // with the stored username and decrypted password. If there are no credentials or the
            // login fails, the offline token is kept and the uploads still go ahead with it.
            val authRepository = AuthRepository(
                context,
                (context.applicationContext as OffCollectApplication).database.agentDao(),
                (context.applicationContext as OffCollectApplication).database.sessionDao(),
                (context.applicationContext as OffCollectApplication).database.credentialsDao()
            )
            val credentialsDao = (context.applicationContext as OffCollectApplication).database.credentialsDao()
            val storedCreds = credentialsDao.getActiveCredentials()
            if (storedCreds == null) {
                Log.w("SurveyResponseRepository", "No stored credentials found, using offline token")
            } else {
                val password = EncryptionUtils.decrypt(storedCreds.encryptedPassword)
                val loginResult = authRepository.loginOnline(storedCreds.username, password)
                if (loginResult.isSuccess) {
                    // If the login succeeds but carries no token, the previous token stays.
                    token = loginResult.getOrNull()?.token ?: token
                } else {
                    Log.w("SurveyResponseRepository", "Online login failed: ${loginResult.exceptionOrNull()?.message}")
                }
            }
        }

        // An empty queue returns success with 0 before any network call.
        val unsynced = dao.getAllUnsynced()
        if (unsynced.isEmpty()) return Result.success(0)

        var uploaded = 0
        // Items are sent one at a time. Each is wrapped in its own try, so a failing item is
        // logged and skipped while the rest are still attempted.
        unsynced.forEach { item ->
            try {
                // 1) Parse answers JSON
                val answersObj = JSONObject(item.answersJson).optJSONObject("answers") ?: JSONObject()
                // The stored JSON is expected to hold an "answers" object; a missing one gives an
                // empty map, and malformed JSON throws and skips the item.
                val answersMap = jsonObjectToMap(answersObj).toMutableMap()

                val iso = toIso(item.createdAt)

                // 2) Build multipart "files" (resize/compress for speed)
                val files = mutableListOf<MultipartBody.Part>()

                // Find any file-type values (String or List<String>) and extract URIs
                val fileKeys = mutableListOf<String>()
                // File keys are collected first and removed after this loop, because removing
                // entries from answersMap while iterating over it would fail.
                answersMap.forEach { (key, value) ->
                    when (value) {
                        is String -> {
                            if (value.startsWith("content://") || value.startsWith("file://")) {
                                val uri = Uri.parse(value)
                                // An attachment that can't be read fails the item, which stays
                                // unsynced for the next run instead of going out without it.
                                files.add(resolveUriToPart(key, uri) ?: throw Exception("Attachment $key could not be read"))
                                fileKeys.add(key)
                            }
                        }
                        is List<*> -> {
                            // A list whose first element is a file URI has each of its files
                            // uploaded under the key.
                            val first = value.firstOrNull()
                            if (first is String && (first.startsWith("content://") || first.startsWith("file://"))) {
                                value.filterIsInstance<String>().forEach { uri ->
                                    files.add(resolveUriToPart(key, Uri.parse(uri)) ?: throw Exception("Attachment $key could not be read"))
                                }
                                fileKeys.add(key)
                            }
                        }
                    }
                }

                // Remove the keys whose values we mapped to files
                fileKeys.forEach { answersMap.remove(it) }

                // JSON part with the remaining answers; the files keep their answer keys as field names
                val dataBody = JSONObject().apply {
                    // The multipart JSON part carries the same fields as SurveySubmitRequest, with
                    // absent agent fields written as JSON null.
                    put("form_id", item.formId)
                    put("agent_id", item.agentId ?: JSONObject.NULL)
                    put("agent_username", item.agentUsername ?: JSONObject.NULL)
                    put("answers", JSONObject(answersMap))
                    put("created_at", iso)
                }.toString().toRequestBody("text/plain".toMediaTypeOrNull())

                // 3) Submit
                val resp = if (files.isEmpty()) {
                    // Pure JSON
                    val req = SurveySubmitRequest(
                        form_id = item.formId,
                        agent_id = item.agentId,
                        agent_username = item.agentUsername,
                        answers = answersMap,
                        created_at = iso
                    )
                    // The JSON path is taken only when no answer held a file URI.
                    ApiClient.apiService.submitSurvey("Bearer $token", req)
                } else {
                    // Multipart
                    ApiClient.apiService.submitSurveyMultipart("Bearer $token", dataBody, files)
                }

                // An item counts as synced only when the HTTP status is successful and the body
                // reports success true. Anything else leaves the row unsynced so the next call
                // sends it again.
                if (resp.isSuccessful && resp.body()?.success == true) {
                    // Only this item's id is marked, with the current time, as soon as its upload
                    // succeeds.
                    dao.markSynced(listOf(item.id), System.currentTimeMillis())
                    uploaded++
                } else {
                    // Log detailed error for debugging
                    val errorMsg = "Sync failed for item ${item.id}: ${resp.code()} - ${resp.message()}"
                    Log.w("SurveyResponseRepository", errorMsg)
                    if (resp.errorBody() != null) {
                        // The error body is read once here, since an OkHttp response body can only
                        // be consumed once.
                        val errorBody = resp.errorBody()?.string()
                        Log.w("SurveyResponseRepository", "Error body: $errorBody")
                    }
                }
            } catch (e: Exception) {
                Log.e("SurveyResponseRepository", "Error syncing item ${item.id}: ${e.message}", e)
            } finally {
                // The temp files must outlive the request because the parts stream from them while
                // sending. Deleting them here, after success, failure or exception, keeps one
                // item's copies from being carried into the next.
                tempFiles.forEach { it.delete() }
                tempFiles.clear()
            }
        }
        // The count covers only the items accepted in this run, and failed items do not turn the
        // result into a failure.
        return Result.success(uploaded)
    }
}
