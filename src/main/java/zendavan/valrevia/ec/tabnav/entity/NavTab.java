/*
 * Mutable holder pairing a tab's label text with its icon resource id.
 */
package zendavan.valrevia.ec.tabnav.entity;

public class NavTab {
    public String tabText;
    public int tabIconId;

    public NavTab(String tabText, int tabIcon) {
        this.tabText = tabText;
        this.tabIconId = tabIcon;
    }
}
