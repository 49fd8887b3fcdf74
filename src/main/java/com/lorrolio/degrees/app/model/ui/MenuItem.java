/*
 * Pairs a drawable id and a title with a click callback, for one menu entry.
 */
package com.lorrolio.degrees.app.model.ui;

public class MenuItem {

    /**
     * Callback the item stores for its entry; the item itself never invokes it.
     */
    public interface MenuItemAction {
        public void onClick();
    }

    private MenuItemAction menuItemAction;
    private int idDrawable;
    private String title;

    public MenuItem(int idDrawable, String title, MenuItemAction menuItemAction) {
        this.idDrawable = idDrawable;
        this.title = title;
        this.menuItemAction = menuItemAction;
    }

    public int getIdDrawable() {
        return idDrawable;
    }

    public void setIdDrawable(int idDrawable) {
        this.idDrawable = idDrawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MenuItemAction getMenuItemAction() {
        return menuItemAction;
    }

    public void setMenuItemAction(MenuItemAction menuItemAction) {
        this.menuItemAction = menuItemAction;
    }
}
