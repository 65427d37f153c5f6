/*
 * A fragment that shows an appointment-slot picker. It reads an LPAppointmentInfo from its
 * arguments, builds a view model from it, and binds that view model's LiveData to the header
 * texts, the week label and the slot list. Moving between weeks goes through appointmentWeekView,
 * driven by the chevron buttons and a page-change listener that updates them. While started, it
 * locks the activity to its current portrait or landscape orientation. Every exit, whether by the
 * close button, the confirm button or bad input, goes through closeScheduler, which restores the
 * activity's orientation and posts the chosen slot, or null, as a fragment result.
 */
package com.evdedex.lpappointmentscheduler

import android.content.pm.ActivityInfo
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.viewpager.widget.ViewPager
import com.evdedex.lpappointmentscheduler.adapters.LPAppointmentListAdapter
import com.evdedex.lpappointmentscheduler.databinding.AppointmentSchedulerFragmentBinding
import com.evdedex.lpappointmentscheduler.logger.LPAppointmentLog
import com.evdedex.lpappointmentscheduler.models.AppointmentSchedulerViewModel
import com.evdedex.lpappointmentscheduler.models.AppointmentSchedulerViewModelFactory
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import com.evdedex.lpappointmentscheduler.utils.OnPageChangeListenerImpl
import com.evdedex.lpappointmentscheduler.utils.markAsAccessibilityHeading

class AppointmentSchedulerFragment : Fragment() {
    companion object {
        const val TAG = "AppointmentSchedulerFragment"
        const val KEY_INIT_INFO = "LPAppointmentInitInfo"
        /**
         * Key of the slot inside the result bundle; its value is null when the scheduler closes
         * without a confirmed slot.
         */
        const val KEY_APPOINTMENT_SLOT = "appointment.slot"
        /**
         * Request key passed to setFragmentResult; only a result listener registered under this
         * same key receives the bundle.
         */
        const val REQUEST_KEY = "appointment.request"
    }

    /**
     * Stays null when the arguments lack the info or cannot be read; in that case onCreate returns
     * before viewModel is assigned.
     */
    private var lpAppointmentInfo: LPAppointmentInfo? = null
    private lateinit var viewModel: AppointmentSchedulerViewModel
    private var _binding: AppointmentSchedulerFragmentBinding? = null
    /**
     * Non-null only between onViewCreated and onDestroyView; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!

    private var onPageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Activity orientation saved at the first onStart; null means nothing has been saved, so there
     * is nothing to restore.
     */
    private var mOldOrientation: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any Throwable raised while reading the parcelable is treated the same as missing info.
        lpAppointmentInfo = try {
            // API 33 and above use the typed getParcelable; older levels fall back to the untyped,
            // deprecated overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getParcelable(KEY_INIT_INFO, LPAppointmentInfo::class.java)
            } else {
                arguments?.getParcelable(KEY_INIT_INFO)
            }
        } catch (ex: Throwable) {
            null
        }
        if (lpAppointmentInfo == null) {
            LPAppointmentLog.w(TAG, "LPAppointmentInfo is null. Closing Appointment Scheduler")
            // Posts a null-slot result; no orientation has been saved yet, so the restore inside
            // closeScheduler does nothing.
            closeScheduler()
            return
        }
        val viewModelFactory =
            AppointmentSchedulerViewModelFactory(lpAppointmentInfo!!)
        // The view model is scoped to this fragment; the factory is used only when no instance
        // exists yet.
        viewModel =
            ViewModelProvider(
                this,
                viewModelFactory
            ).get(AppointmentSchedulerViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container here; the binding is created from it later in
        // onViewCreated.
        return inflater.inflate(R.layout.appointment_scheduler_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = AppointmentSchedulerFragmentBinding.bind(view)

        // The elvis return stops all setup when onCreate found no info; viewModel was never
        // initialized then, so the observers and initViews would throw.
        binding.appointmentList.adapter = LPAppointmentListAdapter(lpAppointmentInfo ?: return)
        binding.headerTitle.markAsAccessibilityHeading(true)
        binding.headerTitle.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        binding.headerDate.markAsAccessibilityHeading(true)
        binding.headerDate.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES

        binding.appointmentList.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )

        addViewModelObservers()
        initViews()
    }

    private fun initViews() {
        LPAppointmentLog.d(TAG, "initViews: Initializing views")
        val bindingInstance = binding

        if (context == null) {
            LPAppointmentLog.e(TAG, "initViews: context is null. Closing Appointment Scheduler")
            closeScheduler()
            return
        }

        // The week view receives the view model and the info, which drive the pages it shows.
        bindingInstance.appointmentWeekView.initViews(requireContext(), viewModel, lpAppointmentInfo)
        // Calling onPageSelected(0) right away sets the chevrons for the first week before any
        // page change fires.
        val pageSelectionListener: ViewPager.OnPageChangeListener =
            registerPageChangedListener(bindingInstance).apply { onPageSelected(0) }

        // Kept so that onDestroyView can unregister it from the week view.
        onPageChangeListener = pageSelectionListener

        bindingInstance.closeButton.setOnClickListener {
            closeScheduler()
        }

        bindingInstance.buttonConfirm.setOnClickListener {
            // Sends whatever slot is selected; a null value would be posted the same way as a
            // cancel.
            closeScheduler(appointmentSlot = viewModel.selectedAppointmentSlot.value)
        }

        registerChevronListeners(bindingInstance)
    }

    private fun addViewModelObservers() {
        LPAppointmentLog.d(TAG, "addViewModelObservers: Setting LiveData observers")
        viewModel.headerTitle.observe(viewLifecycleOwner) {
            binding.headerTitle.text = it
        }
        viewModel.headerDate.observe(viewLifecycleOwner) {
            binding.headerDate.text = it
            binding.headerDate.contentDescription =
                getString(R.string.lp_accessibility_selected_day, it)
        }
        viewModel.weekDate.observe(viewLifecycleOwner) {
            binding.weekDateView.text = it
            binding.weekDateView.contentDescription =
                getString(R.string.lp_accessibility_current_month, it)
        }

        // A null list is ignored, so the adapter keeps showing its previous list.
        viewModel.currentAppointmentSlots.observe(viewLifecycleOwner) { appointmentSlots ->
            if (appointmentSlots != null) {
                LPAppointmentLog.d(TAG, "Loaded ${appointmentSlots.size} appointment slots into the view")
                val adapter =
                    (_binding?.appointmentList?.adapter as? LPAppointmentListAdapter)
                adapter?.submitList(appointmentSlots)
            }
        }

        viewModel.selectedAppointmentSlot.observe(viewLifecycleOwner) { selectedAppointmentSlot ->
            val adapter =
                (_binding?.appointmentList?.adapter as? LPAppointmentListAdapter)
            adapter?.setSelectedAppointmentSlot(selectedAppointmentSlot)

            // Confirm stays disabled until a slot is selected, and turns disabled again if the
            // selection is cleared.
            binding.buttonConfirm.isEnabled = (selectedAppointmentSlot != null)
        }
    }

    @Suppress("DEPRECATION")
    private fun closeScheduler(appointmentSlot: AppointmentSlot? = null) {
        if (appointmentSlot != null) {
            LPAppointmentLog.i(TAG, "Consumer confirmed appointment: $appointmentSlot")
        }
        restoreOriginalOrientation()

        val bundle = bundleOf(KEY_APPOINTMENT_SLOT to appointmentSlot)
        setFragmentResult(REQUEST_KEY, bundle)
    }

    override fun onStart() {
        super.onStart()
        holdCurrentOrientation()
    }

    @Suppress("DEPRECATION")
    private fun holdCurrentOrientation() {
        // The name built below is used only in the log, and it labels every non-portrait value as
        // landscape.
        val currentOrientation = resources.configuration.orientation
        val currentOrientationName =
            if (currentOrientation == ORIENTATION_PORTRAIT) "Configuration.ORIENTATION_PORTRAIT" else "Configuration.ORIENTATION_LANDSCAPE"
        LPAppointmentLog.d(TAG, "holdCurrentOrientation: config = $currentOrientationName")
        LPAppointmentLog.d(
            TAG,
            "holdCurrentOrientation: old orientation = ${requireActivity().requestedOrientation}"
        )
        // Only the first onStart records the activity's own orientation, whatever it is; later
        // calls find it already changed by this fragment and must not overwrite it, or restoring
        // would keep the lock.
        if (mOldOrientation == null) mOldOrientation = requireActivity().requestedOrientation

        LPAppointmentLog.d(
            TAG,
            "holdCurrentOrientation: Getting old orientation: $mOldOrientation"
        )

        // With no else branch, an undefined orientation leaves requestedOrientation unchanged,
        // although the old value has still been saved.
        when (currentOrientation) {
            ORIENTATION_PORTRAIT -> requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ORIENTATION_LANDSCAPE -> requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Only closeScheduler calls this, so stopping or destroying the fragment without closing it
     * leaves the orientation locked.
     */
    private fun restoreOriginalOrientation() {
        LPAppointmentLog.d(
            TAG,
            "restoreOriginalOrientation: oldOrientation = $mOldOrientation"
        )
        // Before any onStart nothing was held, and the activity keeps its own orientation.
        mOldOrientation?.let { requireActivity().requestedOrientation = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed before the binding is cleared, because the binding is the only
        // route back to the week view.
        onPageChangeListener?.let {
            binding.appointmentWeekView.removeOnPageSelectionChangeListener(it)
        }

        _binding = null
    }

    private fun registerChevronListeners(
        binding: AppointmentSchedulerFragmentBinding
    ) {
        binding.nextWeekButton.setOnClickListener {
            // The upper bound check stops the last week from scrolling. For example, with
            // currentPosition 3 and weeksCount 4, the target 4 is not below 4, so nothing happens.
            val nextWeekPosition = binding.appointmentWeekView.currentPosition + 1
            if (nextWeekPosition < binding.appointmentWeekView.weeksCount) {
                binding.appointmentWeekView.scrollToPosition(nextWeekPosition)
            }
        }

        binding.prevWeekButton.setOnClickListener {
            // From position 0 the target is -1, which fails the check, so the first week stays in
            // place.
            val prevWeekPosition = binding.appointmentWeekView.currentPosition - 1
            if (prevWeekPosition > -1) {
                binding.appointmentWeekView.scrollToPosition(prevWeekPosition)
            }
        }
    }

    private fun registerPageChangedListener(
        binding: AppointmentSchedulerFragmentBinding
    ): ViewPager.OnPageChangeListener {

        // weeksCount is passed as a lambda, so the listener reads the count at each page change
        // rather than once at creation.
        val onPageChangeListener =
            OnPageChangeListenerImpl(
                binding.prevWeekButton,
                binding.nextWeekButton
            ) { binding.appointmentWeekView.weeksCount }

        binding.appointmentWeekView.addOnPageSelectionChangeListener(onPageChangeListener)
        return onPageChangeListener
    }
}
