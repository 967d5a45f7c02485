/*
 * Packs many unrelated callbacks into one function object, where three captured values and a kind
 * code decide what invoke does with its argument. Kinds 0 and 1 route or rewrite image states,
 * kind 2 prepares an authenticated HTTP request, and kinds 5 and 8 act on library and reader view
 * models. Kinds 6, 7, 9 and all others register lazy list items. Each branch casts the captured
 * values to the types it expects, so the constructor used and the kind must agree or a
 * ClassCastException follows.
 */
package app.image

import D.ListScope
import D.ListScopeImpl
import I2.ItemContent
import L7.AuthHttpClient
import N3.MissingData
import T.ScrollStateHolder
import V.ListKeyMapper
import X.MutableState
import X.State
import android.net.Uri
import androidx.lifecycle.viewModelScope
import f0.ComposableLambda
import io.ktor.client.plugins.cache.a
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.http.content.OutgoingContent
import io.ktor.network.tls.TLSClientHandshake
import io.ktor.network.tls.extensions.HashAndSign
import java.security.Signature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import m7.HighlightColor
import org.readium.r2.shared.publication.Locator
import app.calibre.discovery.CaseDispatcher
import app.library.IndexAccessor
import app.library.LibraryViewModel
import app.library.handlePickedFiles
import app.library.ListCallbacks
import v0.Painter
import app.reader.ReaderViewModel
import app.reader.SaveLocatorRecord
import app.reader.TextSelection
import wa.PacketBuilder

/**
 * The role of first, second and third depends on kind; the secondary constructors only reorder
 * their arguments into these fields.
 */
class ImageEventHandler(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    constructor(
        third: Any?,
        first: ((Any?) -> Any?)?,
        second: ((Any?) -> Any?)?,
        kind: Int,
    ) : this(first, second, third, kind)

    /**
     * Fixes kind 2, putting configure in first, the token in second and the client in third, the
     * slots the HTTP branch reads.
     */
    constructor(
        token: String,
        configure: (Any?) -> Any?,
        client: AuthHttpClient,
    ) : this(configure, token, client, 2)

    constructor(
        entries: List<*>,
        third: Any?,
        first: (Any?) -> Any?,
        kind: Int,
    ) : this(first, entries, third, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? = when (kind) {
        // Calls the callback for the state's subtype with the state itself; a null callback or an
        // EmptyState does nothing, and the branch returns Unit.
        0 -> {
            val it = p0 as ImageState
            when (it) {
                is LoadingState -> first as ((Any?) -> Any?)?
                is SuccessState -> second as ((Any?) -> Any?)?
                is ErrorState -> third as ((Any?) -> Any?)?
                // Nothing is reported for the empty state.
                is EmptyState -> null
            }?.invoke(it)
            Unit
        }
        // Swaps in a captured painter: e.g. an ErrorState whose cause is MissingData gets second's
        // painter, while any other error gets third's. A null painter keeps the state unchanged,
        // and success or empty states pass through.
        1 -> {
            val it = p0 as ImageState
            when (it) {
                is LoadingState -> {
                    val painter = first as Painter?
                    if (painter != null) LoadingState(painter) else it
                }
                is ErrorState -> {
                    val result = it.result
                    if (result.cause is MissingData) {
                        val painter = second as Painter?
                        if (painter != null) ErrorState(painter, result) else it
                    } else {
                        val painter = third as Painter?
                        if (painter != null) ErrorState(painter, result) else it
                    }
                }
                else -> it
            }
        }
        // The bearer token is set before the configure block and the client's default request run,
        // so either can still replace what it set.
        2 -> {
            val builder = p0 as HttpRequestBuilder
            builder.bearerAuth(second as String)
            (first as (Any?) -> Any?).invoke(builder)
            (third as AuthHttpClient).defaultRequest?.invoke(builder)
            Unit
        }
        3 -> a(
            third as OutgoingContent,
            first as (String) -> String?,
            second as (String) -> List<String>,
            p0 as String,
        )
        4 -> {
            val signature = third as Signature
            TLSClientHandshake.f(first as HashAndSign, second as TLSClientHandshake, signature, p0 as PacketBuilder)
        }
        5 -> {
            handlePickedFiles(p0 as List<Uri>, first as CoroutineScope, third as ScrollStateHolder, second as LibraryViewModel)
            Unit
        }
        // Registers one lazy item per entry, with keys from ListKeyMapper, content types from
        // IndexAccessor and content built from the entries, callbacks and shared mutable state.
        6 -> {
            val scope = p0 as ListScope
            val keyFactory = CaseDispatcher(4)
            val entries = first as List<*>
            val size = entries.size
            val key = ListKeyMapper(keyFactory, 16, entries)
            val contentType = IndexAccessor(entries, 1)
            val state = third as MutableState<*>
            val callbacks = second as ListCallbacks
            val content = ItemContent(entries, callbacks, state)
            (scope as ListScopeImpl).items(size, key, contentType, ComposableLambda(content, -632812321, true))
            Unit
        }
        // Same item registration as kind 6, but the entries come from third and the content gets
        // two callbacks instead of a state.
        7 -> {
            val scope = p0 as ListScope
            val keyFactory = CaseDispatcher(6)
            val entries = third as List<*>
            val size = entries.size
            val key = ListKeyMapper(keyFactory, 19, entries)
            val contentType = IndexAccessor(entries, 4)
            val onFirst = first as (Any?) -> Any?
            val onSecond = second as (Any?) -> Any?
            val content = ItemContent(entries, onFirst, onSecond, 2)
            (scope as ListScopeImpl).items(size, key, contentType, ComposableLambda(content, -632812321, true))
            Unit
        }
        // Saves a highlight of the current selection in the chosen color, then sets the Boolean
        // state in third to false and clears the selection.
        8 -> {
            val color = p0 as HighlightColor
            val selectionState: State<TextSelection?> = second as MutableState<TextSelection?>
            // Both reads require a selection; the !! throws a NullPointerException when the value
            // is null.
            val selection = selectionState.value!!
            val currentSelection = selectionState.value!!
            val viewModel = first as ReaderViewModel
            val locator = selection.locator
            val text = currentSelection.text
            // Locator and text are read before clearSelection runs, and the launched save receives
            // them as arguments.
            viewModel.viewModelScope.launch(block = SaveLocatorRecord(viewModel, locator, text, color, null))
            (third as MutableState<Boolean>).value = false
            viewModel.clearSelection()
            Unit
        }
        // Registers items with no key, handing each item's content the selected string and
        // callback.
        9 -> {
            val scope = p0 as ListScope
            val entries = second as List<*>
            val size = entries.size
            val contentType = IndexAccessor(entries, 5)
            val selected = third as String
            val callback = first as (Any?) -> Any?
            val content = ItemContent(entries, selected, callback, 3)
            (scope as ListScopeImpl).items(size, null, contentType, ComposableLambda(content, -632812321, true))
            Unit
        }
        else -> {
            val scope = p0 as ListScope
            val entries = second as List<*>
            val size = entries.size
            val contentType = IndexAccessor(entries, 6)
            val locator = third as Locator
            val callback = first as (Any?) -> Any?
            val content = ItemContent(entries, locator, callback, 4)
            (scope as ListScopeImpl).items(size, null, contentType, ComposableLambda(content, -632812321, true))
            Unit
        }
    }
}
