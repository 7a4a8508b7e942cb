/*
 * Reads base URLs from the MainConfig preferences on first access into a table of template values.
 * QUERY and QUERYP2W are split into -HOST and -PATH entries, while GISHOST and HAITI are stored
 * whole. stripProtocol substitutes every table entry into a URL, in both the <KEY> and the __KEY__
 * form, and then trims the scheme in one case.
 */
package app.net.http

import de.talnolor.app.MainConfig
import java.util.Hashtable

object UrlConfig {
    /**
     * Keys are names such as QUERY-HOST or GISHOST; a preference that is missing adds no entry, so
     * its templates stay in the text unchanged.
     */
    private val configExtension = Hashtable<String, String>()

    init {
        MainConfig.instance.run {
            preferences.getString("BASE_QUERY", null)?.let {
                putHostAndPath("QUERY", it)
            }
            preferences.getString("BASE_QUERYP2W", null)?.let {
                putHostAndPath("QUERYP2W", it)
            }
            preferences.getString("BASE_GISHOST", null)?.let {
                configExtension.put("GISHOST", it)
            }
            preferences.getString("BASE_HAITI", null)?.let {
                configExtension.put("HAITI", it)
            }
        }
    }

    @JvmStatic
    fun stripProtocol(url: String): String {
        var result = url

        // Only the first occurrence of each template is replaced, and the Hashtable iteration
        // order decides the order of substitution.
        configExtension.entries.forEach {
            result = result.replaceTemplate("<${it.key}>", it.value)
            result = result.replaceTemplate("__${it.key}__", it.value)
        }
        return result.run {
            indexOf("://").takeIf { lastIndexOf("://") != it }
        }?.let {
            result.substring(it + "://".length)
        } ?: result
    }

    fun putHostAndPath(baseName: String, value: String) {
        value.indexOf('/', 10).let {
            if(it == -1) {
                Pair(value, "")
            } else {
                Pair(value.substring(0, it), value.substring(it))
            }
        }.run {
            configExtension.put("$baseName-HOST", first)
            configExtension.put("$baseName-PATH", second)
        }
    }

    /**
     * Replace the first occurrence of a template within a string, avoiding doubled slashes at the joins
     *
     * @receiver The string containing the template
     * @param template The template to replace within the [String]
     * @param wrapContent The content to insert in place of the found template
     */
    fun String.replaceTemplate(template: String, wrapContent: String) : String {
        val indexOfTemplate = indexOf(template)

        if (indexOfTemplate < 0) {
            return this
        }

        // A leading slash is dropped when the template is already preceded by one, so "x/<P>" with
        // "/bin" gives "x/bin".
        val wrapContentCorrected = if (wrapContent.startsWith('/')
           && getOrNull(indexOfTemplate - 1) == '/') {
            wrapContent.substring(1)
        } else {
            wrapContent
        }

        // Likewise, a trailing slash is dropped when the text after the template starts with one.
        val removeTrailingSlash = if (wrapContentCorrected.endsWith('/') && getOrNull(indexOfTemplate + template.length) == '/') {
            wrapContentCorrected.substring(0, wrapContentCorrected.length - 1)
        } else {
            wrapContentCorrected
        }

        return StringBuilder()
            .append(substring(0, indexOfTemplate))
            .append(removeTrailingSlash)
            .append(substring(indexOfTemplate + template.length))
            .toString()
    }
}
