/*
 * Converts each value from an upstream flow into a derived value for one downstream collector. The
 * index fixed at construction picks a single branch, and every emit runs only that branch. Each
 * branch casts the incoming value to the type it expects, computes a result and suspends on the
 * downstream emit. Branches 0, 1 and 4 can drop a value instead of forwarding it; the others
 * forward a result for each value they don't throw on, nulls included. A flow of the wrong type
 * for the chosen index fails with ClassCastException.
 */
package app.image

import account.AppUser
import android.util.Log
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Constraints
import app.importer.ImportFailure
import app.backup.ImportIdle
import app.importer.ImportMode
import app.importer.ImportPhase
import app.importer.ImportProgress
import app.importer.ImportRunning
import app.importer.ImportSuccess
import app.book.entity.BatchImportEntity
import app.book.entity.BookEntity
import app.book.entity.HighlightEntity
import app.items.ItemCollection
import app.items.ItemEntry
import app.library.SeriesPromptItem
import app.reader.QueueStatus
import app.backup.RecallQueueState
import app.repo.Highlight
import app.repo.HighlightColor
import app.result.Outcome
import app.settings.UserPreferences
import com.renvalor.reader.domain.model.Book
import com.revenuecat.purchases.CustomerInfo
import kotlinx.coroutines.flow.FlowCollector
import org.readium.r2.shared.publication.Locator
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Maps every upstream value and passes the result on to [downstream];
 * [index] selects which mapping is applied.
 */
class MappingFlowCollector(
    val downstream: FlowCollector<Any?>,
    val index: Int,
) : FlowCollector<Any?> {

    /**
     * No state is kept between calls, so each value is converted on its own, and an index outside
     * 0 to 27 falls through to the last branch.
     */
    override suspend fun emit(value: Any?) {
        when (index) {
    0 -> {
        // Draw size to image request size; sizes below half a pixel are skipped.
        val raw = value as Size
        // Unspecified is matched before its sides are read, so it yields a fixed result instead of
        // going through the threshold test.
        val result = if (raw == Size.Unspecified) {
            O3.g_2.c
        } else {
            val w = raw.width
            val h = raw.height
            // Each side must reach 0.5 before rounding, so Size(100.6f, 0.3f) emits nothing, while
            // Size(0.5f, 40.2f) gives sides 1 and 40. NaN fails both comparisons and is dropped.
            // An infinite side passes the test and takes the non-rounding branch.
            if (w >= 0.5 && h >= 0.5) {
                val width: u5.e_2 = if (w.isFinite()) O3.a_2(w.roundToInt()) else O3.b_2.i
                val height: u5.e_2 = if (h.isFinite()) O3.a_2(h.roundToInt()) else O3.b_2.i
                O3.g_2(width, height)
            } else {
                null
            }
        }

        // A null result sends nothing, so downstream sees no emission for a too-small size.
        if (result != null) downstream.emit(result)
    }
    1 -> {
        // Layout constraints to image request size; unbounded sides stay undefined.
        val raw = value as Constraints
        // isZero holds when either max side is 0, so maxWidth 0 with maxHeight 300 emits nothing.
        // Otherwise only the max bounds are used; minimums are ignored.
        val result = if (!raw.isZero) {
            val w: u5.e_2 = if (raw.hasBoundedWidth) O3.a_2(raw.maxWidth) else O3.b_2.i
            val h: u5.e_2 = if (raw.hasBoundedHeight) O3.a_2(raw.maxHeight) else O3.b_2.i
            O3.g_2(w, h)
        } else {
            null
        }

        if (result != null) downstream.emit(result)
    }
    2 -> {
        val state = value as T1.Z_2<*>
        // The when covers four state types. One has its b thrown, one has its b emitted, and the
        // other two raise IllegalStateException, so only the second ever reaches downstream.
        val result = when (state) {
            is T1.S_2<*> -> throw state.b
            is T1.c_2<*> -> state.b
            is T1.P<*>, is T1.b0_2 -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        }

        downstream.emit(result)
    }
    3 -> {
        // Keeps only ItemEntry elements in their original order; a collection with none emits an
        // empty list.
        val result = (value as ItemCollection).list.filterIsInstance<ItemEntry>()

        downstream.emit(result)
    }
    4 -> {
        // Nulls are skipped and any other value passes through uncast.
        if (value != null) downstream.emit(value)
    }
    5 -> {
        // HighlightColor.valueOf matches the stored string case-sensitively against the enum names
        // and throws IllegalArgumentException otherwise, ending the flow.
        val result = (value as List<HighlightEntity>).map {
            Highlight(
                it.id,
                it.bookId,
                it.chapterIndex,
                it.text,
                it.note,
                HighlightColor.valueOf(it.color),
                it.locatorJson,
                it.createdAt,
                it.updatedAt,
                it.deletedAt,
            )
        }

        downstream.emit(result)
    }
    6 -> {
        val outcome = value as Outcome
        // Any outcome other than OutcomeOk becomes null, which is still emitted.
        val result = if (outcome is Outcome.OutcomeOk) outcome.value.content else null

        downstream.emit(result)
    }
    7 -> {
        val result = (value as AppUser?) != null

        downstream.emit(result)
    }
    8 -> {
        val result = (value as List<BookEntity>).map { it.mapToBook() }

        downstream.emit(result)
    }
    9 -> {
        val batch = value as BatchImportEntity?
        val result: ImportProgress = if (batch != null) {
            // Status strings are compared case-sensitively. The three terminal ones fall back to
            // fixed text when errorMessage is null.
            when (batch.status) {
                "success" -> ImportSuccess(ImportMode.MEGABULK, batch.importedCount)
                "failed" -> ImportFailure(ImportMode.MEGABULK, batch.totalCount, batch.importedCount, batch.errorMessage ?: "Import failed")
                "cancelled" -> ImportFailure(ImportMode.MEGABULK, batch.totalCount, batch.importedCount, batch.errorMessage ?: "Cancelled")
                else -> {
                    // For example, "importing" with groupedCount 3 gives phase IMPORTING, text
                    // "Importing" and label "Smart grouping". An unrecognised status such as
                    // "verifying" maps to FINISHING.
                    val phase = when (batch.status) {
                        "scanning", "pending" -> ImportPhase.SCANNING
                        "importing" -> ImportPhase.IMPORTING
                        "linking" -> ImportPhase.LINKING
                        "copying" -> ImportPhase.COPYING
                        else -> ImportPhase.FINISHING
                    }
                    val label = if (batch.groupedCount > 0) "Smart grouping" else null
                    ImportRunning(
                        ImportMode.MEGABULK,
                        phase,
                        batch.totalCount,
                        batch.importedCount,
                        batch.status.replaceFirstChar { it.uppercase(Locale.ROOT) },
                        batch.linkedCount,
                        batch.groupedCount,
                        label,
                    )
                }
            }
        } else {
            // With no batch row, the state is idle.
            ImportIdle
        }

        downstream.emit(result)
    }
    10 -> {
        // True for any non-idle progress, including finished success or failure.
        val result = (value as ImportProgress) !is ImportIdle

        downstream.emit(result)
    }
    11 -> {
        // Reads only the first element; an empty list emits null.
        val result = ((value as List<*>).firstOrNull() as SeriesPromptItem?)?.book

        downstream.emit(result)
    }
    12 -> {
        val result = ((value as List<*>).firstOrNull() as SeriesPromptItem?)?.suggestion

        downstream.emit(result)
    }
    13 -> {
        val result = (value as UserPreferences).showHints

        downstream.emit(result)
    }
    14 -> {
        val result = (value as UserPreferences).autoRecall

        downstream.emit(result)
    }
    15 -> {
        val result = (value as UserPreferences).notificationsEnabled

        downstream.emit(result)
    }
    16 -> {
        // A missing book counts as enabled.
        val result = (value as Book?)?.aiEnabled ?: true

        downstream.emit(result)
    }
    17 -> {
        // Reads the same field as branch 13; branches 14 and 26 also share a field.
        val result = (value as UserPreferences).showHints

        downstream.emit(result)
    }
    18 -> {
        val result = (value as UserPreferences).hapticsEnabled

        downstream.emit(result)
    }
    19 -> {
        val result = (value as UserPreferences).readerTheme

        downstream.emit(result)
    }
    20 -> {
        // A null locator or progression gives 0, and values are clamped, so 1.2 becomes 1.0 and
        // -0.1 becomes 0.
        val result = ((value as Locator?)?.locations?.progression ?: 0.0).toFloat().coerceIn(0f, 1f)

        downstream.emit(result)
    }
    21 -> {
        val result = ((value as Locator?)?.locations?.totalProgression ?: 0.0).toFloat().coerceIn(0f, 1f)

        downstream.emit(result)
    }
    22 -> {
        // A null locator or title gives an empty string.
        val result = (value as Locator?)?.title.orEmpty()

        downstream.emit(result)
    }
    23 -> {
        val result = (value as Book?)?.sessionMode ?: "auto"

        downstream.emit(result)
    }
    24 -> {
        // True only while processing or queued.
        val result = when ((value as RecallQueueState).status) {
            QueueStatus.PROCESSING, QueueStatus.QUEUED -> true
            else -> false
        }

        downstream.emit(result)
    }
    25 -> {
        val state = value as RecallQueueState
        val pendingCount = state.pendingCount
        val result = when (state.status) {
            // A pendingCount of 3 while processing gives "Processing 3 recalls..."; a count of 0
            // or 1 uses the singular text. Other statuses emit null.
            QueueStatus.PROCESSING -> if (pendingCount > 1) "Processing ${pendingCount} recalls..." else "Processing recall..."
            QueueStatus.QUEUED -> if (pendingCount > 1) "There are ${pendingCount} Recalls queued. Processing..." else "There is a Recall queued. Processing..."
            else -> null
        }

        downstream.emit(result)
    }
    26 -> {
        val result = (value as UserPreferences).autoRecall

        downstream.emit(result)
    }
    27 -> {
        val info = value as CustomerInfo?
        val result = info?.managementURL?.toString().also {
            Log.d(
                "SettingsVM",
                "managementURL: $it, " +
                    "subscriptions: ${info?.activeSubscriptions.toString()}",
            )
        }

        downstream.emit(result)
    }
    else -> {
        // Reached by any index without its own branch, including negative ones.
        val result = (value as UserPreferences).notificationsEnabled

        downstream.emit(result)
    }
}
    }
}
