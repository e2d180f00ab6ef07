/*
 * Keeps a cache that maps each SupportMenuItem to one MenuItemWrapperICS built for it, so wrapping
 * the same item twice returns the same wrapper. The maps are created on first use, and the clear
 * and remove methods do nothing to a map that is still null. Removal by group or by id drops only
 * cache entries and leaves the menu items themselves untouched. Sub menus pass through wrapSubMenu
 * unchanged.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;


abstract class MenuWrapperBase {
   MenuWrapperBase(Context context) {
      this.context = context;
   }

   /**
    * Null until the first support item is wrapped; keys are the original items and values are
    * their wrappers.
    */
   private SimpleArrayMap menuItemMap;
   private SimpleArrayMap subMenuMap;

   final Context context;

   // Wraps support menu items, reusing one cached wrapper per item
   final MenuItem wrapMenuItem(MenuItem menuItem) {
      // Items that are not SupportMenuItem come back as they are and are never cached.
      if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem menuItemWrapper = (SupportMenuItem)menuItem;
            if (this.menuItemMap==null) {
               this.menuItemMap =  new SimpleArrayMap();
            }

            MenuItem wrappedMenuItem = (MenuItem) this.menuItemMap.get(menuItemWrapper);
            if (wrappedMenuItem == null) {
               wrappedMenuItem = new MenuItemWrapperICS(this.context, menuItemWrapper);
               this.menuItemMap.put(menuItemWrapper, wrappedMenuItem);
            }

            return wrappedMenuItem;
      }
      return menuItem;
   }

   final SubMenu wrapSubMenu(SubMenu subMenu) {
        return   subMenu;

   }

   final void clearCaches() {
     if (  this.menuItemMap!=null)  this.menuItemMap.clear();
      if(  this.subMenuMap!=null)     this.subMenuMap.clear();
   }

   /**
    * Example: with three entries whose first two share groupId, removing slot 0 sets index to -1
    * and count to 2, the increment brings index back to 0, and the item that moved into slot 0 is
    * removed next.
    */
   final void removeItemsByGroup(final int groupId) {
      if (menuItemMap == null) {
         return;
      }

   int index = 0;
      int count = menuItemMap.size();

      while(index < count) {
         SupportMenuItem item = (SupportMenuItem)menuItemMap.keyAt(index);
         if (item.getGroupId() == groupId) {
            // Index and count both step back after removeAt, so this slot is checked again and the bound
            // stays right.
            menuItemMap.removeAt(index);
            --index;
            --count;
         }

         ++index;
      }

   }

   /**
    * Removes at most one entry, the first whose item id matches, and the break stops the loop from
    * running on against the old count.
    */
   final void removeItemById(final int id) {
      if (menuItemMap== null) {
         return;
      }

      int index = 0;
      int count = menuItemMap.size();

      if(index < count) {
         do {
            SupportMenuItem item = (SupportMenuItem)menuItemMap.keyAt(index);
            if (item.getItemId() == id) {
               menuItemMap.removeAt(index);
               break;
            }

            ++index;
         } while(index < count);
      }

   }
}
