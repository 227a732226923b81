/*
 * Holds a name, an icon and the adrress string given at construction, and returns each unchanged
 * through its getter; nothing changes them afterwards.
 */
package corp.octa.ramcleaner.Util;

import android.graphics.drawable.Drawable;

/**
 * One installed app of the list: its name, its icon and its package name.
 */
public class AppList {
    private String name;
    private Drawable icon;
    private String adrress;

    public AppList(String name, Drawable icon, String adrress) {
        this.name = name;
        this.icon = icon;
        this.adrress = adrress;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAdrress() {
        return adrress;
    }
}
