/*
 * Hosts the equalizer screen, which lets the user choose one of three modes (off, the app's own
 * filters, or the system AudioFx effect) and view, add, remove and edit filters stored in
 * FilterRepository. onCreate binds the views, restores the selected filter index and applies the
 * stored mode by clicking the matching radio button. Clicks on a radio button route through
 * onSwitchChecked, which updates both the UI and the repository or AudioFx state. The
 * EqualizerFilters view reports selections and edits back to the activity, while the bandwidth bar
 * writes into the repository and asks that view to redraw. selectedFilterIdx is the shared state,
 * with -1 meaning no filter is selected.
 */
package ru.ixtelor.dubsteponline.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.ixtelor.dubsteponline.controls.equalizer.EqualizerFilters
import ru.ixtelor.dubsteponline.dialogs.MessageDialog
import unnamed.AudioFxUtils
import unnamed.EqualizerKnob
import unnamed.FilterRepository
import unnamed.NotificationHelper
import unnamed.R
import unnamed.AppFiles
import unnamed.TintUtils

/**
 * Equalizer screen; launch starts it from any activity without extras.
 */
class EqualizerActivity : BaseActivity() {
	companion object {
		fun launch(activity: Activity) {
			activity.startActivity(Intent(activity, EqualizerActivity::class.java))
		}
	}

	/**
	 * View references are null until onCreate assigns them and are read with !!, so touching them
	 * earlier throws.
	 */
	private var elAddFilterLabel: View? = null
	private var elSelectLabel: View? = null
	private var elEditor: View? = null
	private var tvFilterNumber: TextView? = null
	private var tvFilterFreq: TextView? = null
	private var tvFilterGain: TextView? = null
	private var skBandwidth: SeekBar? = null
	private var swDisabled: RadioButton? = null
	private var swNoisy: RadioButton? = null
	private var swAudioFx: RadioButton? = null

	/**
	 * Zero-based index into FilterRepository, or -1 when no filter is selected; it is kept across
	 * recreation through onSaveInstanceState.
	 */
	private var selectedFilterIdx = -1

	private fun applyColorScheme() {
		val scheme = NotificationHelper.getThemeColor()
		TintUtils.apply(findViewById(R.id.activity_root), scheme)
	}

	/**
	 * With no selection, this shows the prompt label; otherwise it fills the editor from the
	 * repository, for example index 0 is shown as filter "1".
	 */
	private fun updateFilterEditor() {
		if(selectedFilterIdx == -1) {
			elSelectLabel!!.visibility = View.VISIBLE
			elEditor!!.visibility = View.GONE

			return
		}

		elSelectLabel!!.visibility = View.GONE
		elEditor!!.visibility = View.VISIBLE
		tvFilterNumber!!.text = (1 + selectedFilterIdx).toString()

		val filter = FilterRepository.getFilter(selectedFilterIdx)
		// Setting progress here is not from the user, so the seek bar listener ignores it and
		// nothing is written back.
		skBandwidth!!.progress = EqualizerKnob.bandwidthToProgress(filter.bandwidth)
		tvFilterFreq!!.text = AppFiles.getString(R.string.equalizer_filter_freq_label, filter.freq)

		val gain = filter.gain

		// A gain above zero uses the positive label (e.g. 3.0); zero or negative gains use the
		// plain one.
		tvFilterGain!!.text = AppFiles.getString(
			if (gain > 0F) R.string.equalizer_filter_gain_positive_label else R.string.equalizer_filter_gain_label,
			gain
		)
	}

	override fun onEvent(event: Int, vararg args: Any) {
		when (event) {
			4 -> applyColorScheme()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// event 4 is delivered to onEvent
		registerEvents(4)
		super.onCreate(savedInstanceState)

		if (savedInstanceState != null) {
			// The key is always written in onSaveInstanceState, so the restored value is either a
			// saved index or -1.
			selectedFilterIdx = savedInstanceState.getInt("_selected_filter_idx")
		}

		setContentView(R.layout.equalizer_activity)

		swDisabled = findViewById(R.id.eq_switch_disabled)
		swNoisy = findViewById(R.id.eq_switch_noisy)
		swAudioFx = findViewById(R.id.eq_switch_audiofx)
		swDisabled!!.isChecked = false
		swNoisy!!.isChecked = false
		swAudioFx!!.isChecked = false
		// elAddFilterLabel must be bound before the performClick calls below, because
		// onSwitchChecked changes its alpha and enabled state.
		elAddFilterLabel = findViewById(R.id.eq_add_filter_label)

		val audioFxEnabled = AudioFxUtils.isAudioFxEnabled
		val isEnabled = FilterRepository.isEnabled
		val filtersView = findViewById<EqualizerFilters>(R.id.eq_filters)
		val listener = View.OnClickListener { view: View? -> onSwitchChecked(filtersView, view!!) }
		swDisabled!!.setOnClickListener(listener)
		swNoisy!!.setOnClickListener(listener)
		swAudioFx!!.setOnClickListener(listener)

		// AudioFx takes priority over the app's filters when both are on. performClick runs the
		// shared listener, so the UI, FilterRepository and AudioFx are all set to one consistent
		// mode.
		if (audioFxEnabled) {
			swAudioFx!!.isChecked = true
			swAudioFx!!.performClick()
		} else if (isEnabled) {
			swNoisy!!.isChecked = true
			swNoisy!!.performClick()
		} else {
			swDisabled!!.isChecked = true
			swDisabled!!.performClick()
		}

		findViewById<View>(R.id.eq_audiofx_settings)
			.setOnClickListener { onAudioFxSettingsClick(it) }

		elSelectLabel = findViewById(R.id.select_filter_label)
		elEditor = findViewById(R.id.filter_editor)
		tvFilterNumber = findViewById(R.id.eq_filter_number)
		tvFilterFreq = findViewById(R.id.eq_filter_freq)
		tvFilterGain = findViewById(R.id.eq_filter_gain)
		skBandwidth = findViewById(R.id.eq_filter_bandwidth)
		filtersView.setOnFilterSelectedListener(object : EqualizerFilters.OnFilterChangedListener {
			override fun onFilterSelected(index: Int) {
				selectedFilterIdx = index
				updateFilterEditor()
			}

			// Only the frequency and gain labels are refreshed; the bandwidth bar is left as it
			// is.
			override fun onFilterChanged(index: Int) {
				if (selectedFilterIdx == -1) {
					return
				}

				val filter = FilterRepository.getFilter(selectedFilterIdx)
				tvFilterFreq!!.text = AppFiles.getString(R.string.equalizer_filter_freq_label, filter.freq)
				val gain = filter.gain
				tvFilterGain!!.text = AppFiles.getString(
					if (gain > 0F) R.string.equalizer_filter_gain_positive_label else R.string.equalizer_filter_gain_label,
					gain
				)
			}
		})
		findViewById<View>(R.id.eq_filter_remove).setOnClickListener { v -> onRemoveFilterClick(filtersView, v) }
		elAddFilterLabel!!.setOnClickListener { v -> onAddFilterClick(filtersView, v) }
		// Progress runs 0 to 100 and is mapped to a bandwidth by EqualizerKnob in both directions.
		skBandwidth!!.max = 100
		skBandwidth!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
				// Programmatic updates and changes with no selection are dropped, so only user
				// drags change a filter.
				if (!fromUser || selectedFilterIdx == -1) {
					return
				}

				FilterRepository.setBandwidth(selectedFilterIdx, EqualizerKnob.progressToBandwidth(progress))
				filtersView.notifyDataChanged()
			}

			override fun onStartTrackingTouch(seekBar: SeekBar) {}
			override fun onStopTrackingTouch(seekBar: SeekBar) {}
		})
		updateFilterEditor()
		applyColorScheme()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putInt("_selected_filter_idx", selectedFilterIdx)
	}

	private fun onAddFilterClick(eq: EqualizerFilters, @Suppress("UNUSED_PARAMETER") view: View) {
		lifecycleScope.launch {
			// When six filters already exist, a warning is shown and no filter is added.
			if (FilterRepository.getCount() >= 6) {
				MessageDialog.showResource(
					fragmentManager,
					R.string.equalizer_max_filters_count_warn,
					0
				)
				return@launch
			}

			FilterRepository.addFilter()
			eq.notifyDataInvalidated()
		}
	}

	private fun onRemoveFilterClick(eq: EqualizerFilters, @Suppress("UNUSED_PARAMETER") view: View) {
		lifecycleScope.launch {
			if (selectedFilterIdx == -1) {
				return@launch
			}

			// The selection is cleared afterwards because the removed index no longer refers to
			// that filter.
			FilterRepository.removeFilter(selectedFilterIdx)
			selectedFilterIdx = -1
			updateFilterEditor()
			eq.notifyDataInvalidated()
		}
	}

	private fun onAudioFxSettingsClick(@Suppress("UNUSED_PARAMETER") view: View) {
		lifecycleScope.launch {
			try {
				AudioFxUtils.openSettings(this@EqualizerActivity)
			} catch (e: ActivityNotFoundException) {
				MessageDialog.showResource(
					fragmentManager,
					R.string.equalizer_audiofx_not_found,
					0
				)
			}
		}
	}

	/**
	 * Keeps the three radio buttons mutually exclusive and sets the matching state; an id outside
	 * the three does nothing.
	 */
	private fun onSwitchChecked(filtersView: EqualizerFilters, button: View) {
		val id = button.id

		if (id == R.id.eq_switch_disabled) {
			swDisabled!!.isChecked = true
			swNoisy!!.isChecked = false
			swAudioFx!!.isChecked = false
			// In disabled mode the add label is dimmed to half opacity and made unclickable, both
			// the filters and AudioFx are turned off.
			elAddFilterLabel!!.alpha = .5f
			elAddFilterLabel!!.isEnabled = false
			filtersView.setEnabled(false)
			FilterRepository.isEnabled = false
			AudioFxUtils.setEnabled(this, false)

			return
		}

		if (id == R.id.eq_switch_noisy) {
			swDisabled!!.isChecked = false
			swNoisy!!.isChecked = true
			swAudioFx!!.isChecked = false
			elAddFilterLabel!!.alpha = 1f
			elAddFilterLabel!!.isEnabled = true
			filtersView.setEnabled(true)
			FilterRepository.isEnabled = true
			// The app's filter mode switches AudioFx off so the two never run together.
			AudioFxUtils.setEnabled(this, false)

			return
		}

		if (id == R.id.eq_switch_audiofx) {
			// The AudioFx mode is the only branch run inside a coroutine; it switches the app's
			// filters off and turns AudioFx on.
			lifecycleScope.launch {
				swDisabled!!.isChecked = false
				swNoisy!!.isChecked = false
				swAudioFx!!.isChecked = true
				elAddFilterLabel!!.alpha = .5f
				elAddFilterLabel!!.isEnabled = false
				filtersView.setEnabled(false)
				FilterRepository.isEnabled = false
				AudioFxUtils.setEnabled(this@EqualizerActivity, true)
			}
		}
	}
}
