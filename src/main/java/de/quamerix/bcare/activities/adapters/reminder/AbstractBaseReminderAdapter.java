package de.quamerix.bcare.activities.adapters.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.reminder.BaseReminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows come from the adapter's own reminder list. Subclasses fill the row through setViewData, and
 * the base class sends row clicks and toggle changes to the two listeners.
 */
public abstract class AbstractBaseReminderAdapter<Reminder extends BaseReminder> extends RecyclerView.Adapter<AbstractBaseReminderAdapter<Reminder>.ViewHolder>
{
	protected final Context context;

	private final List<Reminder> reminderItems;

	private final OnReminderClickedListener<Reminder> alarmClickedListener;
	private final ReminderActivatedListener<Reminder> alarmActivatedListener;

	/**
	 * Constructor.
	 *
	 * @param   context               Context of this adapter
	 *
	 * @param   alarmClickedListener  listener that is called, if a reminder
	 *                                entry of this adapter is clicked
	 */
	public AbstractBaseReminderAdapter(Context context, OnReminderClickedListener<Reminder> alarmClickedListener, ReminderActivatedListener<Reminder> alarmActivatedListener)
	{
		super();

		// The adapter owns this list. setReminderItems copies entries into it, so later changes to
		// the caller's list do not change the rows.
		this.reminderItems = new ArrayList<>();
		this.context = context;
		this.alarmClickedListener = alarmClickedListener;
		this.alarmActivatedListener = alarmActivatedListener;
	}

	public Object getItem(int position)
	{
		return this.reminderItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return this.reminderItems.get(position).getId();
	}

	@Override
	public int getItemCount()
	{
		return this.reminderItems.size();
	}

	/**
	 * Set a list of reminder entries that should be shown by this
	 * adapter.
	 *
	 * @param   reminders  entries that should be shown by this adapter
	 */
	public void setReminderItems(List<Reminder> reminders)
	{
		// The list is cleared before it is refilled. Passing the view returned by getReminderItems
		// therefore leaves the adapter empty, because that view already reflects the cleared list.
		// A null argument throws.
		this.reminderItems.clear();
		this.reminderItems.addAll(reminders);
		this.notifyDataSetChanged();
	}

	/**
	 * Get current shown reminder items of this adapter.
	 *
	 * @return   current shown reminder items of this adapter.
	 */
	public List<Reminder> getReminderItems()
	{
		// This is a read-only view of the live list, not a copy. It reflects every later
		// setReminderItems or clear.
		return Collections.unmodifiableList(this.reminderItems);
	}

	@Override
	public void onBindViewHolder(AbstractBaseReminderAdapter<Reminder>.ViewHolder viewHolder, int position)
	{
		Reminder alarm = this.reminderItems.get(position);
		// The flag is raised only while the bound state is set. Without it, every bind of a
		// recycled row would report a toggle to alarmActivatedListener as if the user had changed
		// it.
		viewHolder.disableActivateButtonListener = true;
		viewHolder.alarmImage.setChecked(alarm.isActive());
		viewHolder.disableActivateButtonListener = false;

		setViewData(viewHolder, alarm);
	}

	@Override
	public AbstractBaseReminderAdapter<Reminder>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_reminder, parent, false);
		return new ViewHolder(row);
	}

	/**
	 * Removes all reminder items from this adapter.
	 */
	public void clear()
	{
		this.reminderItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Set content of generic viewholder for specific reminder adapters.
	 *
	 * @param   holder    reminder viewholder of this adapter
	 * @param   reminder  data to show in specific viewholder
	 */
	protected abstract void setViewData(AbstractBaseReminderAdapter<Reminder>.ViewHolder holder, Reminder reminder);

	/**
	 * Generic class for viewholder of reminder list.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		protected final ToggleButton alarmImage;
		protected final TextView alarmTitle;
		protected final TextView alarmDate;
		protected final View reminderRowSoundImage;
		protected final TextView alarmSecondRowText;
		protected boolean disableActivateButtonListener;

		/**
		 * Constructor.
		 *
		 * @param   itemView  view of this viewholder
		 */
		public ViewHolder(View itemView)
		{
			super(itemView);

			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position is looked up when the click happens. A recycled holder
					// therefore always reports the reminder it currently shows.
					int position = getAdapterPosition();
					if (position != RecyclerView.NO_POSITION)
					{
						alarmClickedListener.onItemClicked(reminderItems.get(position));
					}
				}
			});

			this.alarmImage = (ToggleButton)itemView.findViewById(R.id.reminderRowImageView);
			this.alarmImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
				{
					// Only user toggles reach the listener. onBindViewHolder raises the flag
					// around its own setChecked call.
					if (!ViewHolder.this.disableActivateButtonListener && getAdapterPosition() != RecyclerView.NO_POSITION)
					{
						alarmActivatedListener.onItemClicked(reminderItems.get(getAdapterPosition()), checked);
					}
				}
			});

			this.alarmTitle = (TextView)itemView.findViewById(R.id.reminderRowTitle);
			this.alarmDate = (TextView)itemView.findViewById(R.id.reminderRowDate);
			this.reminderRowSoundImage = itemView.findViewById(R.id.reminderRowSoundImage);
			this.alarmSecondRowText = (TextView)itemView.findViewById(R.id.reminderRowSecondLineText);
		}
	}

	public interface OnReminderClickedListener<Reminder extends BaseReminder>
	{
		void onItemClicked(Reminder reminder);
	}

	public interface ReminderActivatedListener<Reminder extends BaseReminder>
	{
		void onItemClicked(Reminder reminder, boolean activated);
	}
}
