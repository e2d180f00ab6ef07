package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.collection.g_2;

import support.MenuItemWrapper;

/**
 * Caches one wrapper per support menu item, so repeated calls return the same object.
 */
abstract class MenuWrapperBase {
   MenuWrapperBase(Context context) {
      this.context = context;
   }

   private g_2 menuItemMap;
   private g_2 subMenuMap;

   final Context context;

   // Wraps support menu items, reusing one cached wrapper per item
   final MenuItem wrapMenuItem(MenuItem menuItem) {
      // Items that are not MenuItemWrapper come back as they are and are never cached.
      if (menuItem instanceof MenuItemWrapper) {
            MenuItemWrapper menuItemWrapper = (MenuItemWrapper)menuItem;
            // The map is created on the first wrapped item, so the removal methods must handle
            // null.
            if (this.menuItemMap==null) {
               this.menuItemMap =  new g_2();
            }

            MenuItem wrappedMenuItem = (MenuItem) this.menuItemMap.get(menuItemWrapper);
            if (wrappedMenuItem == null) {
               wrappedMenuItem = new MenuItemWrapperImpl(this.context, menuItemWrapper);
               this.menuItemMap.put(menuItemWrapper, wrappedMenuItem);
            }

            return wrappedMenuItem;
      }
      return menuItem;
   }

   final SubMenu wrapSubMenu(SubMenu subMenu) {
        // Submenus pass through unchanged and are never cached.
        return   subMenu;

   }

   final void clearCaches() {
     if (  this.menuItemMap!=null)  this.menuItemMap.clear();
      if(  this.subMenuMap!=null)     this.subMenuMap.clear();
   }

   final void removeItemsByGroup(final int groupId) {
      if (menuItemMap == null) {
         return;
      }

   int index = 0;
      int count = menuItemMap.size();

      while(index < count) {
         MenuItemWrapper item = (MenuItemWrapper)menuItemMap.j(index);
         if (item.getGroupId() == groupId) {
            // Index and count both step back after l, so this slot is checked again and the bound
            // stays right.
            menuItemMap.l(index);
            --index;
            --count;
         }

         ++index;
      }

   }

   final void removeItemById(final int id) {
      if (menuItemMap== null) {
         return;
      }

      int index = 0;
      int count = menuItemMap.size();

      if(index < count) {
         do {
            MenuItemWrapper item = (MenuItemWrapper)menuItemMap.j(index);
            if (item.getItemId() == id) {
               menuItemMap.l(index);
               // Stops at the first match, so any later entries with the same id remain.
               break;
            }

            ++index;
         } while(index < count);
      }

   }
}
