/*
 * Builds the ordered list of entries for the side drawer menu and models each entry.
 * getSideMenuItems creates items that each carry a label and an icon plus either a navigation
 * target or a click callback, with one empty item placed after the children entry.
 * MenuItem.getNavigation turns a stored target into a NavigationService.Navigation started from
 * the given activity, optionally adding a request code and the selected child's id. Items that
 * hold only a callback return null from getNavigation and expose their action through
 * getMenuItemCallback.
 */
package de.quamerix.bcare.activities.menu;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;

import java.util.ArrayList;
import java.util.List;

public abstract class DrawerMenuDefinition
{
    /**
     * The order of the adds is the display order. The callback is optional: when it is null the
     * rate entry is left out, so every entry after the empty item moves up by one position.
     */
    public static List<MenuItem> getSideMenuItems(Activity activity, MenuItemCallback callback)
    {
        List<MenuItem> menuItems = new ArrayList<>();

        menuItems.add(new MenuItem(activity.getString(R.string.menu_history),
                                   R.drawable.ic_menu_history,
                                   NavigationTo.historyActivity()));
        menuItems.add(new MenuItem(activity.getString(R.string.menu_statictics),
                                   R.drawable.ic_menu_statistic,
                                   NavigationTo.mainStatisticActivity()));
        menuItems.add(new MenuItem(activity.getString(R.string.menu_checkup_reminders),
                                   R.drawable.ic_menu_checkup,
                                   NavigationTo
                                           .alarms()
                                           .add(NavigationParameter.alarmType(EReminderType.CHECKUP_REMINDER))));
        menuItems.add(new MenuItem(activity.getString(R.string.menu_task_reminders),
                                   R.drawable.ic_menu_reminders,
                                   NavigationTo
                                           .alarms()
                                           .add(NavigationParameter.alarmType(EReminderType.TASK_REMINDER))));

        // Of the items built here, only the children entry gets a request code (1008). It is also
        // the only one with withChildId switched off, so its navigation carries no child id
        // parameter.
        DrawerMenuDefinition.MenuItem menuItem = new DrawerMenuDefinition.MenuItem(activity.getString(R.string.menu_children),
                                                                                   R.drawable.ic_menu_childs,
                                                                                   NavigationTo.childActivity(),
                                                                                   1008);
        menuItem.withChildId = false;
        menuItems.add(menuItem);

        // An item made by the no-argument constructor has an empty name, a null image and neither
        // target nor callback, so getNavigation returns null for it.
        menuItems.add(new DrawerMenuDefinition.MenuItem());

        if(callback != null)
        {
            menuItems.add(new MenuItem(activity.getString(R.string.menu_rate),
                                       R.drawable.ic_menu_star,
                                       callback));
        }

        menuItems.add(new MenuItem(activity.getString(R.string.menu_export),
                                   R.drawable.ic_menu_export,
                                   NavigationTo.export()));
        menuItems.add(new MenuItem(activity.getString(R.string.menu_settings),
                                   R.drawable.ic_menu_settings,
                                   NavigationTo.settingSelection()));
        menuItems.add(new MenuItem(activity.getString(R.string.menu_impressum),
                                   R.drawable.ic_menu_impressum,
                                   NavigationTo.impressum()));
        menuItems.add(new MenuItem(activity.getString(R.string.menu_datenschutz),
                                   R.drawable.ic_menu_impressum,
                                   NavigationTo.datenschutz()));

        return menuItems;
    }

    public static interface MenuItemCallback
    {
        void performMenuItemClicked();
    }

    /**
     * Each item uses either navigationTo or menuItemCallback, depending on the constructor. The
     * empty constructor sets neither.
     */
    public static class MenuItem
    {
        private String name = "";
        private Integer imageResource = null;
        private NavigationTo<?> navigationTo = null;
        /**
         * Null means the navigation is started without a request code.
         */
        private Integer requestCode = null;
        /**
         * Defaults to true, so any item with a target adds the child id unless this is cleared.
         * Such items need a non-null child when getNavigation is called.
         */
        private boolean withChildId = true;
        private MenuItemCallback menuItemCallback;

        public MenuItem(String name, int imageResource, NavigationTo<?> navigationTo)
        {
            this.name = name;
            this.imageResource = imageResource;
            this.navigationTo = navigationTo;
        }

        public MenuItem(String name, int imageResource, NavigationTo<?> navigationTo, int requestcode)
        {
            this(name,
                 imageResource,
                 navigationTo);
            this.requestCode = requestcode;
        }

        public MenuItem(String name, int imageResource, MenuItemCallback menuItemCallback)
        {
            this.name = name;
            this.imageResource = imageResource;
            this.menuItemCallback = menuItemCallback;
        }

        public MenuItem()
        {
        }

        public String getName()
        {
            return name;
        }


        public Integer getImageResource()
        {
            return imageResource;
        }

        /**
         * Returns null when no target is stored, which is the case for callback items and the
         * empty item. The request code is set on the navigation before the target is bound. The
         * result is then replaced by the bound target's navigation(), which includes any added
         * child id parameter. With withChildId true, child.getId() is called, so a null child
         * fails there.
         */
        public NavigationService.Navigation getNavigation(FragmentActivity activity, Child child)
        {
            NavigationService.Navigation navigation = null;

            if(navigationTo != null)
            {
                navigation = NavigationService.navigateFrom(activity);

                if(requestCode != null)
                {
                    navigation.withRequestCode(requestCode);
                }

                NavigationTo navigationBind = navigation.to(navigationTo);

                if(withChildId)
                {
                    navigationBind = navigationBind.add(NavigationParameter.childId(child.getId()));
                }

                navigation = navigationBind.navigation();
            }

            return navigation;
        }

        public MenuItemCallback getMenuItemCallback()
        {
            return menuItemCallback;
        }
    }
}
