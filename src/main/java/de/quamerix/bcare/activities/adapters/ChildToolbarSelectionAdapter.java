/*
 * Shows a list of children in the toolbar, each row with a profile image in an ImageSwitcher and a
 * first name, and reports taps to a listener. setChildren copies and sorts the given list, and
 * onBindViewHolder fills rows from that internal list by position. The row whose child id equals
 * currentSelectedChildId gets its name underlined. A tap hands the child to the listener and then
 * stores its id as the new selection. Only the first row shows the top spacer layout.
 */
package de.quamerix.bcare.activities.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.ServiceImages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Recyclerview adapter for child selection in toolbar.
 */
public class ChildToolbarSelectionAdapter extends RecyclerView.Adapter<ChildToolbarSelectionAdapter.ViewHolder>
{
    private final Context context;
    private final List<Child> children;
    private final float density;
    private final ServiceImages serviceImages;
    private final OnChildSelectionClickedListener listener;

    /**
     * Id of the child whose name is underlined. It is set in the constructor and replaced on each
     * tap, but no rebind is requested here, so visible rows keep their old underline until they
     * are bound again.
     */
    private int currentSelectedChildId;

    public ChildToolbarSelectionAdapter(Context context, int currentSelectedChildId, OnChildSelectionClickedListener listener)
    {
        children = new ArrayList<>();

        this.context = context;
        serviceImages = new ServiceImages(context);
        // Screen density, read once here and passed with each profile image name to
        // ProfileImageFileData in onBindViewHolder.
        density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
        this.currentSelectedChildId = currentSelectedChildId;
    }

    public interface OnChildSelectionClickedListener
    {
        void onItemClicked(Child child);
    }

    public Object getItem(int location)
    {
        return children.get(location);
    }

    @Override
    public long getItemId(int i)
    {
        return -1;
    }

    @Override
    public int getItemCount()
    {
        return children.size();
    }

    /**
     * Replaces the contents of the internal list rather than keeping the caller's list, then sorts
     * by first name in ascending compareTo order, so positions follow name order. A child whose
     * first name is null can make the sort throw NullPointerException.
     */
    public void setChildren(List<Child> children)
    {
        this.children.clear();
        this.children.addAll(children);

        Collections.sort(this.children, new Comparator<Child>() {
            public int compare(Child left, Child right) {
                return left.getFirstname().compareTo(right.getFirstname());
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so the caller sees the effect of later setChildren and
     * clear calls through it.
     */
    public List<Child> getChildren()
    {
        return children;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Child child = children.get(position);

        ProfileImageFileData profileImageFileData = new ProfileImageFileData(child.getProfilImageName(), density);
        // The last argument is true for every child not marked male.
        serviceImages.getProfileBitmap(profileImageFileData, holder.childImage, !child.isMale());

        holder.childName.setText(child.getFirstname());

        if(currentSelectedChildId == child.getId())
        {
            // This sets just the underline bit and keeps the other paint flags, while the other
            // branch clears just the underline bit.
            holder.childName.setPaintFlags(holder.childName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        else
        {
            holder.childName.setPaintFlags(holder.childName.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }

        // Both branches set visibility because row views are recycled: a holder first bound at
        // position 0 and later reused at position 3 would otherwise keep the spacer visible.
        if(position > 0)
        {
            holder.toolbarChildSelectionRowTopSpaceLayout.setVisibility(View.GONE);
        }
        else
        {
            holder.toolbarChildSelectionRowTopSpaceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_toolbar_child_selection, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Clears the child list data.
     */
    public void clear()
    {
        children.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View toolbarChildSelectionRowTopSpaceLayout;
        private final ImageSwitcher childImage;
        private final TextView childName;

        public ViewHolder(View view)
        {
            super(view);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // NO_POSITION (-1) means the row is no longer tied to an adapter item, for
                    // example after removal, so the tap is ignored instead of indexing the list
                    // with -1.
                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    Child child = children.get(position);
                    listener.onItemClicked(child);
                    // The id is stored after the listener runs, so during onItemClicked
                    // currentSelectedChildId still holds the previous selection.
                    currentSelectedChildId = child.getId();
                }
            });

            childImage = view.findViewById(R.id.toolbarChildSelectionRowImage);
            // The ImageSwitcher calls this factory to create the ImageViews it switches between;
            // each one fills the frame and scales its image to fit, centered.
            childImage.setFactory(new ViewSwitcher.ViewFactory()
            {
                @Override
                public View makeView()
                {
                    ImageView myView = new ImageView(context);
                    myView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    myView.setAdjustViewBounds(true);
                    myView.setCropToPadding(false);
                    myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    return myView;
                }
            });

            childName = view.findViewById(R.id.toolbarChildSelectionRowName);
            toolbarChildSelectionRowTopSpaceLayout = view.findViewById(R.id.toolbarChildSelectionRowTopSpaceLayout);
        }
    }
}
