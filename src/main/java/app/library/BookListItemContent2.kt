/*
 * Draws one row of the library list: invoke takes the item scope, an index, the composer and
 * change flags, reads the entry at that index and renders it as a single-book header or as a
 * series block. It first decides whether the row can be skipped. Otherwise it builds each click,
 * select and state callback inside its own replaceable group and stores it in the composer's
 * remembered slots, so the child receives the same instance until a value the callback captures
 * changes. The view model and the four state holders belong to the whole list and are only
 * captured into callbacks here.
 */
package app.library

import androidx.compose.runtime.Composer
import callbacks.BoundAction
import com.renvalor.reader.domain.model.Book
import handlers.ItemActionHandler
import kotlin.jvm.internal.Lambda
import listeners.SeriesDeleteHandler

/**
 * Captures the list, the click callback, the view model and four state holders once, so every row
 * shares the same references and invoke reads only the entry at its own index.
 */
class BookListItemContent2(
    val items: List<ReaderBase>,
    val onItemClick: (Book) -> Unit,
    val viewModel: LibraryViewModel,
    val selectedState: X.Y_2,
    val expandedState: X.Y_2,
    val dragState: X.Y_2,
    val scrollState: X.Y_2
) : Lambda<Unit>(4), Function4<E.l, Int, Composer, Int, Unit> {

    /**
     * index must be within the bounds of items, because items[index] is read without a check;
     * flags carries the caller's change bits for itemScope and index.
     */
    override fun invoke(itemScope: E.l, index: Int, scope: Composer, flags: Int) {
        // Bits 0x6 and 0x30 record whether the item scope and the index changed since the last composition.
        var changed = flags
        // When the caller left these bits at zero, the composer is asked directly: 4 marks
        // itemScope as changed and 2 as unchanged.
        if (flags and 6 == 0) {
            changed = changed or if (scope.changed(itemScope)) 4 else 2
        }
        // The same check for index uses 32 for changed and 16 for unchanged.
        if (flags and 0x30 == 0) {
            changed = changed or if (scope.changed(index)) 32 else 16
        }
        // The body runs unless the bits under 0x93 equal exactly 146 while the composer is
        // skipping. 146 is 0x80 | 0x10 | 0x02, so when itemScope and index are both unchanged and
        // bit 0x01 is clear (for example changed = 0x92), the row is skipped.
        if ((changed and 0x93) != 146 || !scope.skipping) {
            val item = items[index]
            // Each startReplaceableGroup below is closed by an endReplaceableGroup in reverse
            // order inside the same branch; a missing or reordered end would leave the composer's
            // groups unbalanced.
            scope.startReplaceableGroup(1119712748)
            when (item) {
                is SingleBook -> {
                    scope.startReplaceableGroup(1119755992)
                    val book = item.book
                    scope.startReplaceableGroup(1144506149)
                    val shouldUpdate = scope.changed(onItemClick) or scope.changed(book)
                    // Every callback below follows this pattern: the stored value is reused unless
                    // one of its keys changed or the slot is still Composer.Empty on first
                    // composition.
                    var clickLambda = scope.rememberedValue()
                    if (shouldUpdate || clickLambda == Composer.Empty) {
                        clickLambda = BoundAction(onItemClick, 22, book)
                        scope.updateRememberedValue(clickLambda)
                    }
                    // rememberedValue returns Any?, so this cast is unchecked and relies on the
                    // slot holding only what this group stored.
                    var annotations = clickLambda as () -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144508776)
                    val shouldUpdate2 = scope.changed(book)
                    var selectLambda = scope.rememberedValue()
                    if (shouldUpdate2 || selectLambda == Composer.Empty) {
                        selectLambda = BookSelectHandler(book, selectedState, 0)
                        scope.updateRememberedValue(selectLambda)
                    }
                    var annotations2 = selectLambda as () -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144511538)
                    // changedInstance compares viewModel by identity, while changed compares book
                    // by equality.
                    val shouldUpdate3 = scope.changedInstance(viewModel) or scope.changed(book)
                    var seriesClickLambda = scope.rememberedValue()
                    if (shouldUpdate3 || seriesClickLambda == Composer.Empty) {
                        seriesClickLambda = BoundAction(viewModel, 23, book)
                        scope.updateRememberedValue(seriesClickLambda)
                    }
                    var annotations3 = seriesClickLambda as () -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144514765)
                    val shouldUpdate4 = scope.changed(book)
                    var expandSelectLambda = scope.rememberedValue()
                    if (shouldUpdate4 || expandSelectLambda == Composer.Empty) {
                        expandSelectLambda = BookSelectHandler(book, expandedState, 1)
                        scope.updateRememberedValue(expandSelectLambda)
                    }
                    var annotations4 = expandSelectLambda as () -> Unit
                    scope.endReplaceableGroup()
                    // The four remembered callbacks are passed in positional order: item click,
                    // select with selectedState, view-model action on the book, and select with
                    // expandedState.
                    BookMetadataHeader(
                        book,
                        annotations,
                        annotations2,
                        annotations3,
                        annotations4,
                        scope,
                        0
                    )
                    scope.endReplaceableGroup()
                }
                is SagaGroup -> {
                    scope.startReplaceableGroup(1120438922)
                    val saga = item
                    scope.startReplaceableGroup(1144526845)
                    // Both series callbacks are rebuilt when viewModel or the group itself
                    // changes; they differ only in the integer passed to SagaGroupAction.
                    val shouldUpdate5 = scope.changedInstance(viewModel) or scope.changed(item)
                    var collapseLambda = scope.rememberedValue()
                    if (shouldUpdate5 || collapseLambda == Composer.Empty) {
                        collapseLambda = SagaGroupAction(viewModel, item, 0)
                        scope.updateRememberedValue(collapseLambda)
                    }
                    var annotations5 = collapseLambda as () -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144530588)
                    val shouldUpdate6 = scope.changedInstance(viewModel) or scope.changed(item)
                    var editLambda = scope.rememberedValue()
                    if (shouldUpdate6 || editLambda == Composer.Empty) {
                        editLambda = SagaGroupAction(viewModel, item, 1)
                        scope.updateRememberedValue(editLambda)
                    }
                    var annotations6 = editLambda as () -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144534125)
                    val shouldUpdate7 = scope.changed(onItemClick)
                    var sagaClickLambda = scope.rememberedValue()
                    if (shouldUpdate7 || sagaClickLambda == Composer.Empty) {
                        sagaClickLambda = ItemActionHandler(1, onItemClick)
                        scope.updateRememberedValue(sagaClickLambda)
                    }
                    var annotations7 = sagaClickLambda as (Any?) -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144537232)
                    // No key is checked here, so this StateUpdater is built on first composition
                    // only and keeps the selectedState captured at that time.
                    var longPressLambda = scope.rememberedValue()
                    if (longPressLambda == Composer.Empty) {
                        longPressLambda = StateUpdater(selectedState, 1)
                        scope.updateRememberedValue(longPressLambda)
                    }
                    var annotations8 = longPressLambda as (Any?) -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144540474)
                    val shouldUpdate9 = scope.changedInstance(viewModel)
                    var selectHandler = scope.rememberedValue()
                    if (shouldUpdate9 || selectHandler == Composer.Empty) {
                        selectHandler = SeriesDeleteHandler(viewModel, 25)
                        scope.updateRememberedValue(selectHandler)
                    }
                    var annotations9 = selectHandler as (Any?) -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144544085)
                    // Like the long-press callback, this one is built once and keeps the
                    // expandedState captured on first composition.
                    var deleteLambda = scope.rememberedValue()
                    if (deleteLambda == Composer.Empty) {
                        deleteLambda = StateUpdater(expandedState, 0)
                        scope.updateRememberedValue(deleteLambda)
                    }
                    var annotations10 = deleteLambda as (Any?) -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144547630)
                    val shouldUpdate11 = scope.changed(item)
                    var dragLambda = scope.rememberedValue()
                    // This callback is keyed on item alone, so dragState is captured only when the
                    // item changes or on first composition; scrollState below is handled the same
                    // way.
                    if (shouldUpdate11 || dragLambda == Composer.Empty) {
                        val dragState2 = dragState
                        dragLambda = SetValueLauncher(item, dragState2, 0)
                        scope.updateRememberedValue(dragLambda)
                    }
                    var annotations11 = dragLambda as () -> Unit
                    scope.endReplaceableGroup()
                    scope.startReplaceableGroup(1144550958)
                    val shouldUpdate12 = scope.changed(item)
                    var scrollLambda = scope.rememberedValue()
                    if (shouldUpdate12 || scrollLambda == Composer.Empty) {
                        val scrollState2 = scrollState
                        scrollLambda = SetValueLauncher(item, scrollState2, 1)
                        scope.updateRememberedValue(scrollLambda)
                    }
                    var annotations12 = scrollLambda as () -> Unit
                    scope.endReplaceableGroup()
                    // StripedBorder receives the eight callbacks in the order they were remembered
                    // above, followed by the composer and an integer passed as given.
                    StripedBorder(
                        saga,
                        annotations5,
                        annotations6,
                        annotations7,
                        annotations8,
                        annotations9,
                        annotations10,
                        annotations11,
                        annotations12,
                        scope,
                        1597440
                    )
                    scope.endReplaceableGroup()
                }
                else -> {
                    scope.startReplaceableGroup(1144498423)
                    scope.endReplaceableGroup()
                    // An entry of any other type throws instead of rendering, after an empty group
                    // is opened and closed.
                    throw NoWhenBranchMatchedException()
                }
            }
            scope.endReplaceableGroup()
        } else {
            // A skipped row keeps its previous output and leaves every remembered callback
            // untouched.
            scope.skipToGroupEnd()
        }
    }
}
