/*
 * Value pair of a package name and its background setting; the no-arg constructor leaves both
 * null.
 */
package unnamed;

public final class LockedApp {

    
    String packageName;
    String background;
    
    public LockedApp() {
       
    }

    public LockedApp(String pName, String bgSetting) {
       this.packageName = pName;
       this.background = bgSetting;
    }



    
}
