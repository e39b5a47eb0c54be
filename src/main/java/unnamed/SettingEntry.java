/*
 * Carries a setting's value text, built from a row by AppLockDatabase's read methods.
 */
package unnamed;

public final class SettingEntry {

   
    String value;
    

    public SettingEntry(String key, String value) {
        this.value = value;
       
    }
}
