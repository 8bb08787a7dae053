package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    @JvmOverloads
    fun format(date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss"): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun format(millis: Long): String = format(Date(millis))

    /**
     * Reads a "yyyy-MM-dd" date; null when the text is not one.
     */
    fun parse(text: String): Date? = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text)
    } catch (e: ParseException) {
        null
    }
}
