package de.quamerix.bcare.activities.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.Image;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Recyclerview adapter to display children information.
 */
public class ChildrenAdapter extends RecyclerView.Adapter<ChildrenAdapter.ViewHolder>
{
    private final Context context;
    private final List<Child> children;
    private final OnChildClickedListener listener;
    private final ServiceImages serviceImages;

    /**
     * The calculated image width and height.
     */
    private final int imageWidth;
    private final int imageHeight;

    private final DisplayMetrics displayMetrics;

    /**
     * Custom implementation of Viewholder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView childImage;
        private final TextView childName;
        private final TextView childBirthday;
        private final TextView childAge;

        /**
         * Constructor initialize the views and installs a click handler.
         *
         * @param view The view with all UI elements;
         */
        public ViewHolder(View view)
        {
            super(view);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The child is looked up at click time by the holder's current adapter
                    // position, not by the position it was bound at.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                    {
                        listener.onItemClicked(children.get(position));
                    }
                }
            });

            childImage = view.findViewById(R.id.childRowImage);
            // The minimum size is set once per holder from the size calculated in the constructor,
            // so every row reserves the full image area even before a bitmap is loaded.
            childImage.setMinimumWidth(imageWidth);
            childImage.setMinimumHeight(imageHeight);

            childName = view.findViewById(R.id.childRowName);
            childBirthday = view.findViewById(R.id.childRowBirthday);
            childAge = view.findViewById(R.id.childRowAge);
        }
    }

    /**
     * Must be implemented to handle click events on listed entries.
     */
    public interface OnChildClickedListener
    {
        void onItemClicked(Child child);
    }

    /**
     * Constructor initializes the internal child list and the used listener.
     *
     * @param context The application context.
     * @param listener The listener to handle click events.
     */
    public ChildrenAdapter(Context context, OnChildClickedListener listener)
    {
        children = new ArrayList<>();
        this.context = context;
        serviceImages = new ServiceImages(context);
        this.displayMetrics = context.getResources().getDisplayMetrics();

        /*
         * Calc the desired size of the used image.
         */

        imageWidth = displayMetrics.widthPixels - ((int)context.getResources().getDimension(R.dimen.horizontal_margin) * 2);
        // The width is the screen width minus the horizontal margin on both sides, and the height
        // is half of it, giving a 2:1 image. The cast truncates the margin before it is doubled.
        // For example, a 1080 px screen with a 16.5 px margin gives 1080 - 32 = 1048 wide and 524
        // high.
        imageHeight = imageWidth / 2;

        this.listener = listener;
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
     * This method let us add and show the parent his children.
     *
     * @param children The list with the parent his children.
     */
    public void setChildren(List<Child> children)
    {
        // The given references are copied into the adapter's own list, so later changes to the
        // caller's list do not show up. The copy is sorted by first name with String.compareTo,
        // which puts uppercase before lowercase and throws on a null first name.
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
     * Returns the list of children.
     *
     * @return Unmodifiable list of children.
     */
    public List<Child> getChildren()
    {
        // This is a read-only view over the internal list rather than a snapshot, so it reflects
        // later setChildren and clear calls.
        return Collections.unmodifiableList(children);
    }

    /**
     * Overridden onBindViewHolder to load the profile image.
     */
    @Override
    public void onBindViewHolder(ChildrenAdapter.ViewHolder holder, int position)
    {
        Child child = children.get(position);

        // A child without an image name gets the gender placeholder directly. With a name, the
        // same placeholder is passed to loadBitmap as its fallback resource.
        if(StringUtils.isNotEmpty(child.getProfilImageName()))
        {
            Image imageFileData = new ProfileImageFileData(child.getProfilImageName(), imageWidth, imageHeight);
            imageFileData.setWidth(imageWidth);
            imageFileData.setHeight(imageHeight);

            Bitmap tmpBitmap = serviceImages.loadBitmap(imageFileData, true, child.isMale() ? R.drawable.img_no_profil_male : R.drawable.img_no_profil_female);
            holder.childImage.setImageBitmap(tmpBitmap);
        }
        else
        {
            // Every bind sets an image, so a recycled holder never keeps the previous child's
            // picture.
            if (child.isMale())
            {
                holder.childImage.setImageResource(R.drawable.img_no_profil_male);
            }
            else
            {
                holder.childImage.setImageResource(R.drawable.img_no_profil_female);
            }
        }

        // The space and surname are added only when the surname is not empty, so the row shows
        // either the first name alone or the first name, a space and the surname.
        holder.childName.setText(child.getFirstname() + (StringUtils.isEmpty(child.getName()) ? "" : " " + child.getName()));
        holder.childBirthday.setText(DateTimeUtils.getDate(child.getBirthday()));
        holder.childAge.setText(DateTimeUtils.getTimeForDateDifference(child.getBirthday(), null, context));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_child, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Deletes all items from internal child list.
     */
    public void clear()
    {
        children.clear();
        notifyDataSetChanged();
    }
}
