/*
 * Declares getting and setting the current page as an integer position.
 */
package zendavan.valrevia.ec.tabnav.widget.base;

public interface TpgInterface {
    int getCurrentPager();

    void setCurrentPager(int position);
}
