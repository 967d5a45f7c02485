/*
 * Maps one setting-change callback onto ReaderViewModel state. The kind, fixed at construction,
 * picks a branch that casts the untyped argument, sets the matching view-model state and usually
 * saves it to readerPrefs under a fixed key. Layout kinds go through updateLayoutPreferences
 * instead. Kind 27 also snapshots the global layout. Kind 28 and the search branch start
 * coroutines in viewModelScope. Every kind outside 0 to 28, including negative ones, is treated as
 * a search query.
 */
package app.reader

import androidx.lifecycle.viewModelScope
import com.renvalor.reader.domain.model.LayoutPreferences
import app.book.model.Highlight
import app.book.model.HighlightColor
import com.renvalor.reader.domain.model.LayoutTextAlign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator
import app.settings.BarSize
import app.settings.ReaderTheme

/**
 * Applies the reader setting change selected by [kind] to [viewModel],
 * persisting it to the shared preferences where needed.
 */
class PreferenceChangeHandler(
    private val viewModel: ReaderViewModel,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * p1 must have the exact type the chosen branch casts to, because a mismatched or null
     * argument makes the as-cast throw.
     */
    override fun invoke(p1: Any?) {
        when (this.kind) {
            0 -> {
                val theme = p1 as ReaderTheme
                viewModel.theme.value = theme
                // The stored string is the enum constant's name, so renaming a ReaderTheme
                // constant changes what gets saved.
                viewModel.readerPrefs.edit().putString("theme", theme.name).apply()
            }
            1 -> {
                val sizeScale = p1 as Float
                // The scale becomes a whole percent by truncation, not rounding: 1.057f times 100
                // gives 105.7, which is stored as 105.
                val sizePercent = (sizeScale * 100).toInt()
                viewModel.fontSize.value = sizePercent
                viewModel.readerPrefs.edit().putInt("font_size", sizePercent).apply()
            }
            2 -> {
                val family = p1 as String
                // Both the state and the saved preference receive the normalized name, never the
                // raw argument.
                val sanitizedFamily = viewModel.normalizeFontFamily(family)
                viewModel.fontFamily.value = sanitizedFamily
                viewModel.readerPrefs.edit().putString("font_family", sanitizedFamily).apply()
            }
            3 -> {
                val barSize = p1 as BarSize
                viewModel.barSize.value = barSize
                viewModel.topBarSize.value = barSize
                viewModel.bottomBarSize.value = barSize
                // A single edit writes all three keys, so this kind overrides any separate top or
                // bottom size set by kinds 4 and 5.
                viewModel.readerPrefs.edit()
                    .putString("bar_size", barSize.name)
                    .putString("top_bar_size", barSize.name)
                    .putString("bottom_bar_size", barSize.name)
                    .apply()
            }
            4 -> {
                val barSize = p1 as BarSize
                viewModel.topBarSize.value = barSize
                // Unlike kind 3, only the top size changes here, and bar_size keeps its previous
                // value.
                viewModel.readerPrefs.edit().putString("top_bar_size", barSize.name).apply()
            }
            5 -> {
                val barSize = p1 as BarSize
                viewModel.bottomBarSize.value = barSize
                viewModel.readerPrefs.edit().putString("bottom_bar_size", barSize.name).apply()
            }
            6 -> {
                val layout = p1 as String
                viewModel.pageLayout.value = layout
                viewModel.readerPrefs.edit().putString("page_layout", layout).apply()
            }
            7 -> {
                val isEnabled = p1 as Boolean
                viewModel.tapNavEnabled.value = isEnabled
                viewModel.readerPrefs.edit().putBoolean("tap_nav_enabled", isEnabled).apply()
            }
            8 -> {
                val isSingleTap = p1 as Boolean
                viewModel.tapNavSingleTap.value = isSingleTap
                viewModel.readerPrefs.edit().putBoolean("tap_nav_single_tap", isSingleTap).apply()
            }
            9 -> {
                val isLeftForward = p1 as Boolean
                viewModel.tapNavLeftForward.value = isLeftForward
                viewModel.readerPrefs.edit().putBoolean("tap_nav_left_forward", isLeftForward).apply()
            }
            10 -> {
                val show = p1 as Boolean
                viewModel.showBookProgress.value = show
                viewModel.readerPrefs.edit().putBoolean("show_book_progress", show).apply()
            }
            11 -> {
                val show = p1 as Boolean
                viewModel.showChapterProgress.value = show
                viewModel.readerPrefs.edit().putBoolean("show_chapter_progress", show).apply()
            }
            12 -> {
                val locator = p1 as Locator
                // The locator is handed on unchanged, and this branch writes nothing to
                // readerPrefs itself.
                viewModel.onLocatorChanged(locator)
            }
            13 -> {
                val show = p1 as Boolean
                viewModel.showPagesLeft.value = show
                viewModel.readerPrefs.edit().putBoolean("show_pages_left", show).apply()
            }
            14 -> {
                val show = p1 as Boolean
                viewModel.showBatteryIndicator.value = show
                viewModel.readerPrefs.edit().putBoolean("show_battery_indicator", show).apply()
            }
            15 -> {
                val show = p1 as Boolean
                viewModel.showClock.value = show
                viewModel.readerPrefs.edit().putBoolean("show_clock", show).apply()
            }
            16 -> {
                val value = p1 as Boolean
                // Only hyphenate changes, through a copy of the layout passed to the lambda, and
                // saving is left to updateLayoutPreferences.
                viewModel.updateLayoutPreferences { it.copy(hyphenate = value) }
            }
            17 -> {
                val v = p1 as Float
                // Kinds 17 to 24 each pass a different code from 0 to 7 to
                // LayoutPreferencesUpdater, out of kind order (17 uses 7 and 23 uses 0). Adding or
                // reordering a kind must keep this pairing.
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 7))
            }
            18 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 3))
            }
            19 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 5))
            }
            20 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 4))
            }
            21 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 2))
            }
            22 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 1))
            }
            23 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 0))
            }
            24 -> {
                val v = p1 as Float
                viewModel.updateLayoutPreferences(LayoutPreferencesUpdater(v, 6))
            }
            25 -> {
                val color = p1 as HighlightColor
                // The highlight colour is kept only in memory, and unlike most kinds nothing is
                // written to readerPrefs.
                viewModel.highlightColor.value = color
            }
            26 -> {
                val booleanValue = p1 as Boolean
                // true sets JUSTIFY, and false always sets AUTO, whatever alignment was in use
                // before.
                viewModel.updateLayoutPreferences { it.copy(textAlign = if (booleanValue) LayoutTextAlign.JUSTIFY else LayoutTextAlign.AUTO) }
            }
            27 -> {
                val value = p1 as Boolean
                val prefsAccess = viewModel.globalLayoutToggleEnabled.value
                // While globalLayoutToggleEnabled is false, the whole branch is skipped and both
                // the flag and the prefs stay untouched.
                if (prefsAccess) {
                    val state = viewModel._applyLayoutGlobally
                    // Sending the value that is already set does nothing, so neither the snapshot
                    // nor the persist runs again.
                    if (state.value != value) {
                        state.value = value
                        val prefs = viewModel.readerPrefs
                        prefs.edit().putBoolean("apply_layout_globally", value).apply()
                        val layout = viewModel.layoutPreferences
                        // Only switching on stores a normalized JSON snapshot under
                        // global_layout_preferences. Switching off leaves the last snapshot in
                        // place.
                        if (value) {
                            val normalized = (layout.value as LayoutPreferences).normalized()
                            prefs.edit().putString("global_layout_preferences", normalized.normalized().toJsonString()).apply()
                        }
                        // This runs in both directions, after the flag has been updated and saved,
                        // and it receives the current layout value as it stands.
                        viewModel.persistLayoutPreferences(layout.value as LayoutPreferences)
                    }
                }
            }
            28 -> {
                val highlight = p1 as Highlight
                val coroutineScope = viewModel.viewModelScope
                // The work runs in viewModelScope, so it ends with the view model, and only the
                // highlight's id is passed on.
                coroutineScope.launch { SaveLastPosition(viewModel, highlight.id).run() }
            }
            else -> {
                val query = p1 as String
                viewModel._searchQuery.value = query
                // isBlank is true for empty and whitespace-only text, so a query of spaces clears
                // the results and sets isSearching to false without starting a search.
                if (query.isBlank()) {
                    viewModel._isSearching.value = false
                    viewModel._searchResults.value = emptyList()
                } else {
                    val coroutineScope = viewModel.viewModelScope
                    // A non-blank query runs PublicationSearchTask on the IO dispatcher, and the
                    // query state is set before the launch.
                    coroutineScope.launch(Dispatchers.IO) { PublicationSearchTask(query, viewModel).run() }
                }
            }
        }
    }
}
