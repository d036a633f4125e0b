/*
 * Contract for loading, setting and saving keyed string preferences.
 */
package mellevex.util;

public interface UserPreferencesIf
{
   void load();
   void setPreference(String key, String preference);
   void save();
}
