/*
 * Shows the navigation drawer as an expandable list: top-level DrawerItem entries become parent
 * rows and the library supplies their children as child rows, each inflated from its own layout
 * and bound with the item's title. Only child rows get a click listener here; a tap records the
 * chosen DrawerItem as the current section on the A singleton, then asks the MainActivity passed
 * in to show a fresh News fragment and close the menu.
 */
package com.miralix.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.miralix.app.A;
import com.miralix.app.MainActivity;
import com.miralix.app.R;
import com.miralix.app.fragments.News;
import com.miralix.app.models.DrawerItem;

import java.util.List;

public class MenuAdapter extends ExpandableRecyclerAdapter<MenuAdapter.MenuParentViewHolder, MenuAdapter.MenuChildViewHolder> {

    private LayoutInflater mInflator;
    private MainActivity mainActivity;

    /**
     * The list is handed to the library, which turns parents and expanded children into adapter
     * positions; the context is used only to obtain the inflater.
     */
    public MenuAdapter(Context context, @NonNull List<? extends DrawerItem> parentItemList, MainActivity activity) {
        super(parentItemList);
        mInflator = LayoutInflater.from(context);
        mainActivity = activity;
    }

    @Override
    public MenuParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View menuParentView = mInflator.inflate(R.layout.parent_menu_item, parentViewGroup, false);
        return new MenuParentViewHolder(menuParentView);
    }


    @Override
    public MenuChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View menuChildrenView = mInflator.inflate(R.layout.childen_menu_item, childViewGroup, false);
        return new MenuChildViewHolder(menuChildrenView);
    }

    /**
     * Code for viewHolders Parent
     */
    public class MenuParentViewHolder extends ParentViewHolder {

        private TextView mDrawerItem;

        public MenuParentViewHolder(View itemView) {
            super(itemView);
            mDrawerItem = (TextView) itemView.findViewById(R.id.parent_text_view);
        }

        public void bind(final DrawerItem drawerItem) {
            mDrawerItem.setText(drawerItem.getTitle());
        }
    }

    @Override
    public void onBindParentViewHolder(MenuParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // The cast holds because the constructor's type bound makes every parent in the list a
        // DrawerItem.
        final DrawerItem drawerItem = (DrawerItem) parentListItem;
        parentViewHolder.bind(drawerItem);
    }

    /**
     * Code for viewHolders children
     */
    public class MenuChildViewHolder extends ChildViewHolder {
        private TextView mDrawerItem;

        public MenuChildViewHolder(View itemView) {
            super(itemView);
            mDrawerItem = (TextView) itemView.findViewById(R.id.children_text_view);
        }

        public void bind(final DrawerItem drawerItem) {
            mDrawerItem.setText(drawerItem.getTitle());
            mDrawerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section is stored before the new News fragment is created and shown, so
                    // the choice is already recorded when the fragment is built.
                    A.getInstance().setCurrentSection(drawerItem);
                    mainActivity.changeFragment(new News());
                    mainActivity.closeMenu();
                    Log.e("click", drawerItem.getTitle());
                }
            });

        }
    }

    @Override
    public void onBindChildViewHolder(MenuChildViewHolder childViewHolder, int position, Object childListItem) {
        // The library types children as Object, so this cast fails at runtime if a DrawerItem
        // returns children of another class.
        final DrawerItem drawerItem = (DrawerItem) childListItem;
        childViewHolder.bind(drawerItem);
    }
}
