/*
 * Lazily created shared holder of the ad type list that initialize parses from stored JSON;
 * hasAdTypes needs it non-empty.
 */
package ads.loader;

import java.util.List;

public class AdConfig {
    public static AdConfig instance;
    public List<String> adTypes;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public boolean hasAdTypes() {
        return adTypes != null && adTypes.size() > 0;
    }
}
