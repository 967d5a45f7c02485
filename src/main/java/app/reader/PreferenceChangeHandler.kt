package app.reader

import androidx.lifecycle.viewModelScope
import com.renvalor.reader.domain.model.LayoutPreferences
import highlights.Highlight
import highlights.HighlightColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator
import readersettings.BarSize
import readersettings.ReaderTheme

/**
 * Applies the reader setting change selected by [kind] to [viewModel],
 * persisting it to the shared preferences where needed.
 */
class PreferenceChangeHandler(
    private val viewModel: ReaderViewModel,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * p1 is cast to the type that kind expects, and a mismatched type throws ClassCastException.
     * All preference writes use apply(), so they are saved asynchronously after the flow is
     * updated.
     */
    override fun invoke(p1: Any?) {
        when (this.kind) {
            0 -> {
                val theme = p1 as ReaderTheme
                viewModel.themeState.value = theme
                viewModel.sharedPrefs.edit().putString("theme", theme.name).apply()
            }
            1 -> {
                // Scale is converted to a percent with truncation, for example 1.255f becomes 125.
                val sizeScale = p1 as Float
                val sizePercent = (sizeScale * 100).toInt()
                viewModel.fontSizeFlow.value = sizePercent
                viewModel.sharedPrefs.edit().putInt("font_size", sizePercent).apply()
            }
            2 -> {
                val family = p1 as String
                // The sanitized name, not the raw one, goes to both the flow and the preferences,
                // so the two never disagree.
                val sanitizedFamily = viewModel.sanitizeFontFamily(family)
                viewModel.fontFamilyFlow.value = sanitizedFamily
                viewModel.sharedPrefs.edit().putString("font_family", sanitizedFamily).apply()
            }
            3 -> {
                // Kind 3 overwrites the general size and both the top and bottom sizes in a single
                // edit. Kinds 4 and 5 change only one side.
                val barSize = p1 as BarSize
                viewModel.barSizeFlow.value = barSize
                viewModel.topBarSizeFlow.value = barSize
                viewModel.bottomBarSizeFlow.value = barSize
                viewModel.sharedPrefs.edit()
                    .putString("bar_size", barSize.name)
                    .putString("top_bar_size", barSize.name)
                    .putString("bottom_bar_size", barSize.name)
                    .apply()
            }
            4 -> {
                val barSize = p1 as BarSize
                viewModel.topBarSizeFlow.value = barSize
                viewModel.sharedPrefs.edit().putString("top_bar_size", barSize.name).apply()
            }
            5 -> {
                val barSize = p1 as BarSize
                viewModel.bottomBarSizeFlow.value = barSize
                viewModel.sharedPrefs.edit().putString("bottom_bar_size", barSize.name).apply()
            }
            6 -> {
                val layout = p1 as String
                viewModel.pageLayoutFlow.value = layout
                viewModel.sharedPrefs.edit().putString("page_layout", layout).apply()
            }
            7 -> {
                val isEnabled = p1 as Boolean
                viewModel.tapNavFlowEnabled.value = isEnabled
                viewModel.sharedPrefs.edit().putBoolean("tap_nav_enabled", isEnabled).apply()
            }
            8 -> {
                val isSingleTap = p1 as Boolean
                viewModel.tapSingleFlow.value = isSingleTap
                viewModel.sharedPrefs.edit().putBoolean("tap_nav_single_tap", isSingleTap).apply()
            }
            9 -> {
                val isLeftForward = p1 as Boolean
                viewModel.tapNavFlow.value = isLeftForward
                viewModel.sharedPrefs.edit().putBoolean("tap_nav_left_forward", isLeftForward).apply()
            }
            10 -> {
                val show = p1 as Boolean
                viewModel.bookProgressFlow.value = show
                viewModel.sharedPrefs.edit().putBoolean("show_book_progress", show).apply()
            }
            11 -> {
                val show = p1 as Boolean
                viewModel.chapterProgressFlow.value = show
                viewModel.sharedPrefs.edit().putBoolean("show_chapter_progress", show).apply()
            }
            12 -> {
                // Not persisted here; the view model handles it.
                val locator = p1 as Locator
                viewModel.onLocatorChanged(locator)
            }
            13 -> {
                val show = p1 as Boolean
                viewModel.pagesLeftFlow.value = show
                viewModel.sharedPrefs.edit().putBoolean("show_pages_left", show).apply()
            }
            14 -> {
                val show = p1 as Boolean
                viewModel.batteryFlow.value = show
                viewModel.sharedPrefs.edit().putBoolean("show_battery_indicator", show).apply()
            }
            15 -> {
                val show = p1 as Boolean
                viewModel.clockFlow.value = show
                viewModel.sharedPrefs.edit().putBoolean("show_clock", show).apply()
            }
            16 -> {
                val value = p1 as Boolean
                viewModel.scheduleSave(value)
            }
            // Kinds 17–24 map to argCount in an irregular order (7, 3, 5, 4, 2, 1, 0, 6). Keep
            // this mapping intact when adding kinds.
            17 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 7))
            }
            18 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 3))
            }
            19 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 5))
            }
            20 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 4))
            }
            21 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 2))
            }
            22 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 1))
            }
            23 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 0))
            }
            24 -> {
                val v = p1 as Float
                viewModel.updateLayout(LayoutPreferencesUpdater(v = v, argCount = 6))
            }
            25 -> {
                val color = p1 as HighlightColor
                viewModel.updateLayout(transform = { it.copy(highlightColor = color) })
            }
            26 -> {
                val booleanValue = p1 as Boolean
                viewModel.updateLayout(transform = { it.copy(justify = booleanValue) })
            }
            27 -> {
                val value = p1 as Boolean
                // Does nothing unless the global toggle is available and the value actually
                // changes.
                val prefsAccess = viewModel.globalLayoutToggle.value
                if (prefsAccess) {
                    val state = viewModel.applyLayoutGlobally
                    if (state.value != value) {
                        state.value = value
                        val prefs = viewModel.sharedPrefs
                        prefs.edit().putBoolean("apply_layout_globally", value).apply()
                        val layout = viewModel.layoutFlow
                        // A normalized global snapshot is written only when enabling. Disabling
                        // leaves the stored global preferences in place, and saveLayout runs in
                        // both cases.
                        if (value) {
                            val normalized = (layout.value as LayoutPreferences).normalized()
                            prefs.edit().putString("global_layout_preferences", normalized.normalized().toJson()).apply()
                        }
                        viewModel.saveLayout(prefs = layout.value as LayoutPreferences)
                    }
                }
            }
            28 -> {
                val highlight = p1 as Highlight
                val coroutineScope = viewModel.viewModelScope
                // Runs in viewModelScope, so it continues after this callback returns.
                coroutineScope.launch(block = SaveLastPosition(viewModel, highlight.id))
            }
            else -> {
                // Any kind not listed above is treated as a search query string.
                val query = p1 as String
                viewModel.searchFlow.value = query
                // A blank query clears the results without searching.
                if (query.isBlank()) {
                    viewModel.aiTasteFlow.value = false
                    viewModel.themeAlias2.value = emptyList()
                } else {
                    val coroutineScope = viewModel.viewModelScope
                    // Each non-blank query launches a new search on the IO dispatcher. Earlier
                    // searches are not cancelled here.
                    coroutineScope.launch(Dispatchers.IO, block = PublicationSearchTask(query, viewModel))
                }
            }
        }
    }
}
