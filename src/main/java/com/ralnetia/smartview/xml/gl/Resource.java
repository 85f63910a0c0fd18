/*
 * Holds one drill-through resource: a default name, a URL and a list of localized names.
 * getLocalizedName picks the best name for a locale, preferring an exact language-and-country
 * match, then a language-only match, then the default name.
 */
package com.ralnetia.smartview.xml.gl;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class Resource {

    /**
     * Defaults of "" stop toString and the fallback in getLocalizedName from yielding null when
     * the attributes are absent.
     */
    private String name = "";
    private String url = "";
    private Vector localizedNames = new Vector();  //of LocalizedName

    public Resource() {
    }

    public void addLocalizedName(LocalizedName localizedName) {
        localizedNames.add(localizedName);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String toString() {
        return "[" + name + " " + url + localizedNames.toString() + "]";
    }

    public String getLocalizedName(Locale locale) {
        if (locale == null) {
            return name;
        } else {
            String lang = locale.getLanguage();
            // Example: Locale.CHINA gives lang "zh" and localeStr "zh_CN"; a locale without a
            // country gives "zh_".
            String localeStr = lang + "_" + locale.getCountry();

            // This local variable shadows the field, so the fallback below has to use this.name.
            String name = null;

            for (Iterator iterator = localizedNames.iterator(); iterator.hasNext();) {
                Object obj = iterator.next();
                if (obj instanceof LocalizedName) {
                    LocalizedName loc = (LocalizedName) obj;
                    String str = loc.getLang();
                    // An exact match returns at once, while language-only matches keep being
                    // overwritten, so the last one in list order wins.
                    if (str.equalsIgnoreCase(localeStr)) {
                        return loc.getName();
                    } else if (str.equalsIgnoreCase(lang)) {
                        name = loc.getName();
                    }
                }
            }

            if (name != null) {
                return name;
            } else {
                return this.name;
            }
        }
    }
}
