/*
 * Three checks run in turn: the shape regex, a strict UTF-8 decode and a control-character scan.
 * Whichever one fails first ends the call and returns the input as it came.
 */
package com.calsavik.adlib.net

import android.util.Base64
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction

/**
 * The servers send many text fields as standard Base64 (padded) of UTF-8 text. This decodes such
 * a field. A value that is not padded Base64 of UTF-8 text without control characters (a city
 * name from the app's own database, "lat,lng", "25") comes back unchanged; null stays null.
 */
private val BASE64 = Regex("(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?")

fun getEncryptedString(s: String?): String? {
    // The regex accepts only whole groups of four characters with optional final padding. So a
    // five-character value like "12345" is returned without any decode attempt.
    if (s.isNullOrEmpty() || !BASE64.matches(s)) return s
    val text = try {
        // REPORT makes bad byte sequences throw instead of being replaced with substitute
        // characters, and the catch then returns the original value.
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(Base64.decode(s, Base64.NO_WRAP)))
            .toString()
    } catch (e: CharacterCodingException) {
        return s
    } catch (e: IllegalArgumentException) {
        return s
    }
    return if (text.any { Character.isISOControl(it) && it != '\n' && it != '\r' && it != '\t' }) s else text
}

/**
 * The JvmName keeps this extension from clashing on the JVM with the top-level function, since
 * both would otherwise be static getEncryptedString(String).
 */
@JvmName("decodeEncryptedString")
fun String?.getEncryptedString(): String? = getEncryptedString(this)
