/*
 * Lists the slots handed to submitList, each row showing its start and end time, title,
 * description and an optional image loaded through the shared Picasso. The slot given to
 * setSelectedAppointmentSlot gets the selected background. A tap does not change that directly: it
 * sends the slot to the AppointmentSchedulerViewModel of the fragment holding the row. The
 * highlight moves only when setSelectedAppointmentSlot is called again.
 */
package com.evdedex.lpappointmentscheduler.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evdedex.infra.utils.PicassoUtils
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.models.AppointmentSchedulerViewModel
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The selected day's slots; a tap chooses a slot through the scheduler's view model.
 */
class LPAppointmentListAdapter(info: LPAppointmentInfo) :
    RecyclerView.Adapter<LPAppointmentListAdapter.ViewHolder>() {

    private var slots: List<AppointmentSlot> = emptyList()
    private var selectedSlot: AppointmentSlot? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.appointmentTime)
        val title: TextView = view.findViewById(R.id.appointmentTitle)
        val description: TextView = view.findViewById(R.id.appointmentDescription)
        val image: ImageView = view.findViewById(R.id.appointmentImage)
    }

    fun submitList(appointmentSlots: List<AppointmentSlot>) {
        slots = appointmentSlots
        notifyDataSetChanged()
    }

    /**
     * notifyDataSetChanged rebinds every row, clearing the old highlight as well as drawing the
     * new one.
     */
    fun setSelectedAppointmentSlot(appointmentSlot: AppointmentSlot?) {
        selectedSlot = appointmentSlot
        notifyDataSetChanged()
    }

    override fun getItemCount() = slots.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.appointment_list_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val slot = slots[position]
        val context = holder.itemView.context
        val timeFormat = SimpleDateFormat(context.getString(R.string.lp_appointment_time_format), Locale.getDefault())
        // Times are epoch seconds, while SimpleDateFormat takes millis: a startTime of
        // 1,700,000,000 is formatted as 1,700,000,000,000 ms.
        holder.time.text = "${timeFormat.format(TimeUnit.SECONDS.toMillis(slot.startTime))} - " +
            timeFormat.format(TimeUnit.SECONDS.toMillis(slot.endTime))
        holder.title.text = slot.title
        holder.description.text = slot.description
        // Set on every bind because holders are recycled, and a row may have shown an image for an
        // earlier slot.
        holder.image.visibility = if (slot.imageUrl == null) View.GONE else View.VISIBLE
        slot.imageUrl?.let { PicassoUtils.get(context).load(it).into(holder.image) }
        holder.itemView.isSelected = slot == selectedSlot
        // 0 is a transparent color, which clears a highlight left on a recycled row.
        holder.itemView.setBackgroundColor(
            if (slot == selectedSlot) ContextCompat.getColor(context, R.color.lp_appointment_selected_background_color) else 0
        )
        holder.itemView.setOnClickListener {
            // The provider has no factory, so it returns the view model only if the fragment found
            // for this row already holds one built with AppointmentSchedulerViewModelFactory. The
            // default factory cannot supply its LPAppointmentInfo.
            ViewModelProvider(FragmentManager.findFragment(it))[AppointmentSchedulerViewModel::class.java]
                .selectAppointmentSlot(slot)
        }
    }
}
