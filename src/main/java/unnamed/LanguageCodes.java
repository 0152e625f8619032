/*
 * ISO codes of the languages the app names, taken from WebPlayerActivity.languageAliases.
 */
package unnamed;

import app.brironex.WebPlayerActivity;

public final class LanguageCodes {
    public static String[] codesFor(String language) {
        String[][] aliases = WebPlayerActivity.languageAliases.get(language);
        return aliases == null ? new String[0] : aliases[0];
    }
}
