/*
 * Drives the side drawer menu from a list of DrawerMenuDefinition.MenuItem entries copied once at
 * construction. Items without an image resource render as dividers that ignore taps; the others
 * show an icon and a name and pass taps to the listener given to the constructor. Clickability is
 * stored on each holder during bind, and the tap handler looks up the item at the holder's current
 * adapter position.
 */
package de.quamerix.bcare.activities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.menu.DrawerMenuDefinition;
import de.quamerix.bcare.base.R;

import java.util.ArrayList;
import java.util.List;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.ViewHolder> {

    /**
     * Filled only in the constructor; the adapter has no method to replace it, so a changed menu
     * needs a new adapter.
     */
    private List<DrawerMenuDefinition.MenuItem> menuItems = new ArrayList<>();
    private final OnSideMenuItemClickedListener onSideMenuItemClickedListener;

    public SideMenuAdapter(List<DrawerMenuDefinition.MenuItem> menuItems, OnSideMenuItemClickedListener onSideMenuItemClickedListener) {

        this.menuItems.addAll(menuItems);
        this.onSideMenuItemClickedListener = onSideMenuItemClickedListener;
    }

    /**
     * Returns the raw MenuItem as Object; a position outside 0..size-1 throws from List.get.
     */
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DrawerMenuDefinition.MenuItem menuItem = menuItems.get(position);

        // A null image resource marks a divider row. The image is made INVISIBLE, so it keeps its
        // space, while the name is GONE.
        if (menuItem.getImageResource() == null) {

            holder.setIsClickableMenuItem(false);
            holder.menuDivider.setVisibility(View.VISIBLE);
            holder.menuImage.setVisibility(View.INVISIBLE);
            holder.menuName.setVisibility(View.GONE);

        } else {

            // All three visibilities are reset in both branches because a holder may switch
            // between divider and item rows when it is recycled.
            holder.setIsClickableMenuItem(true);
            holder.menuDivider.setVisibility(View.GONE);
            holder.menuName.setVisibility(View.VISIBLE);
            holder.menuImage.setVisibility(View.VISIBLE);
            holder.menuImage.setImageResource(menuItem.getImageResource());
            holder.menuName.setText(menuItem.getName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_side_menu, viewGroup, false);

        return new ViewHolder(rowView);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private boolean isClickableMenuItem;
        private TextView menuName;
        private ImageView menuImage;
        private ImageView menuDivider;

        public ViewHolder(View rowView) {
            super(rowView);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // NO_POSITION is skipped so that taps on a row being removed or re-laid out
                    // are ignored rather than indexing the list with -1.
                    if (isClickableMenuItem && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onSideMenuItemClickedListener.onItemClicked(menuItems.get(getAdapterPosition()));
                    }
                }
            });

            this.menuName = (TextView) rowView.findViewById(R.id.drawerMenuItemText);
            this.menuImage = (ImageView) rowView.findViewById(R.id.drawerMenuItemIcon);
            this.menuDivider = (ImageView) rowView.findViewById(R.id.taskActivitiesRowDivider);
        }

        /**
         * Set on every bind, so a recycled holder never keeps the clickability of its previous
         * item.
         */
        public void setIsClickableMenuItem(boolean isClickableMenuItem) {
            this.isClickableMenuItem = isClickableMenuItem;
        }
    }

    public interface OnSideMenuItemClickedListener {

        void onItemClicked(DrawerMenuDefinition.MenuItem menuItem);
    }
}
