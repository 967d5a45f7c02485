/*
 * Renders dialog content for one of twelve cases: the index given at construction picks the case,
 * and a single untyped target object supplies its data. invoke first checks the changed flags and
 * may return early. Otherwise the matching branch casts target to the model type it expects and
 * emits text, a button, a card, or a laid-out group built from that model's fields. The row,
 * column and box branches share one sequence: build a measure policy and modifier, emit the node,
 * set its policy, locals and modifier, draw the children, then close with p(true). Index and
 * target must agree, because a mismatch throws ClassCastException at that branch's cast.
 */
package app.di

import account.AccountInfo
import account.AuthViewModel
import account.ReaderComponents
import app.backup.BackupResult
import app.calibre.discovery.OpdsEntry
import app.cards.CardModel
import app.executors.CrashReporter
import app.founders.WorkConverter
import app.library.CardBorders
import app.library.ComposableSingletons
import app.library.DeepRecallUiState
import app.importer.ImportRunning
import app.library.ListCallbacks
import app.library.SortOrder
import app.library.ReaderBase
import com.renvalor.reader.services.BackupManifestEntry
import C.D0_2
import T.J1_2
import T.n1_2
import T.o4_2
import T.w0_2
import T.x4_2
import T.y0_2
import T.y4_2
import o.a1_2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * target holds the model for one branch and index selects that branch, and neither changes after
 * construction. Indexes 0 to 10 have their own branches. Any other index, negative ones included,
 * falls to the else branch, which needs a BackupManifestEntry as target.
 */
class DialogContentLambda(@JvmField val target: Any?, @JvmField val index: Int) : Function2<X.m_2, Int, Unit> {
    override fun invoke(composer: X.m_2, changed: Int) {
        // Nothing changed and the composer may skip: jump to the end of the group.
        if ((changed and 3) == 2 && (composer as X.q_2).B()) {
            composer.P()
            return
        }
        when (index) {
            // Index 0: one text element showing the backup result's message, with no style passed.
            0 -> o4_2.b((target as BackupResult).message, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 131070)
            1 -> {
                val composerImpl = composer as X.q_2
                composerImpl.V(-1261780468)
                // Index 1: the target is an AuthViewModel and the content is a single logout
                // control.
                val viewModel = target as AuthViewModel
                val viewModelChanged = composerImpl.h(viewModel)
                // Remembered click handler, recreated only when the view model changes.
                var onClick = composerImpl.K()
                if (viewModelChanged || onClick === X.l.a) {
                    // The lambda captures viewModel, so a handler stored for an earlier view model
                    // has to be replaced; otherwise a click would call logout on the old instance.
                    onClick = { viewModel.logout() }
                    composerImpl.f0(onClick)
                }
                composerImpl.p(false)
                // Passes the remembered handler together with ReaderComponents.ButtonLabel, so the
                // same lambda instance is reused on passes where the view model has not changed.
                J1_2.b(onClick as () -> Unit, androidx.compose.foundation.layout.c_2.e(j0.o_2.a, 1.0f), false, null, null, null,
                    null, null, null, ReaderComponents.ButtonLabel, composerImpl, 805306416, 508)
            }
            2 -> {
                // Index 2: the account's title as text, with an alignment built from d1.i_2(3) and
                // a style read from the typography local.
                val info = target as AccountInfo
                val textAlign = d1.i_2(3)
                val typographyLocal = y4_2.a
                o4_2.b(info.title, null, 0L, 0L, null, null, null, 0L, null, textAlign, 0L, 0, false, 0, 0, null,
                    ((composer as X.q_2).k(typographyLocal) as x4_2).j, composer, 0, 0, 65022)
            }
            3 -> {
                // Index 3: a column with 4 units of spacing that shows the entry's authors, or,
                // only when there are none, its summary.
                val book = target as OpdsEntry
                // Authors are joined with ", ", so ["Ann", "Bo"] becomes "Ann, Bo". An empty list
                // joins to "", which is blank and so becomes null.
                val authors = book.authors.joinToString(", ").let { if (it.isBlank()) null else it }
                // A null summary and a blank one are both turned into null, so the summary branch
                // below only has to test for null.
                val description = book.summary?.let { if (it.isBlank()) null else it }
                val arrangement = C.m_2.g(4)
                val modifier = j0.o_2.a
                val measurePolicy = C.C_2.a(arrangement, j0.b_2.H, composer, 6)
                val composerImpl = composer as X.q_2
                // Emit the column node with its policy, locals and modifier.
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, modifier)
                val nodeFactory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                composerImpl.V(-1926632883)
                // Because the mapping above already turned blank into null, the isBlank test here
                // never rejects anything that the null test lets through.
                if (authors != null && !authors.isBlank()) {
                    val typographyLocal = y4_2.a
                    val bodyStyle = (composerImpl.k(typographyLocal) as x4_2).l
                    o4_2.b(authors, null, (composerImpl.k(y0_2.a) as w0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, bodyStyle, composer, 0, 0, 65530)
                }
                composerImpl.p(false)
                composerImpl.V(-1926622155)
                // The summary only shows when there are no authors. An entry with authors "Ann"
                // and a summary shows just "Ann", while an entry with no authors and summary "A
                // tale" shows "A tale".
                if (description != null && !description.isBlank() && (authors == null || authors.isBlank())) {
                    val typographyLocal = y4_2.a
                    val bodyStyle = (composerImpl.k(typographyLocal) as x4_2).l
                    o4_2.b(description, null, (composerImpl.k(y0_2.a) as w0_2).s, 0L, null, null, null, 0L, null, null, 0L, 2,
                        false, 2, 0, null, bodyStyle, composer, 0, 3120, 55290)
                }
                composerImpl.p(false)
                composerImpl.p(true)
            }
            4 -> {
                val arrangement = C.m_2.g(8)
                val modifier = j0.o_2.a
                val measurePolicy = C.C_2.a(arrangement, j0.b_2.H, composer, 6)
                val composerImpl = composer as X.q_2
                // Emit the column node with its policy, locals and modifier.
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, modifier)
                val nodeFactory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                // Index 4: a column with 8 units of spacing that confirms deleting every book of
                // an import run, in four parts: a count line, the folder name, a spacer and a
                // warning.
                val dialog = target as ImportRunning
                // The count comes from dialog.books.size, so 12 books give "This will permanently
                // delete all 12 books in:" and an empty list gives "all 0 books".
                val message = "This will permanently delete all ${dialog.books.size} books in:"
                val typographyLocal = y4_2.a
                o4_2.b(message, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    (composerImpl.k(typographyLocal) as x4_2).j, composer, 0, 0, 65534)
                // The folder name is wrapped in literal double quotes, so Novels is shown as
                // "Novels".
                val quotedName = "\"${dialog.folderName}\""
                val titleStyle = (composerImpl.k(typographyLocal) as x4_2).h
                val fontWeight = W0.J_2.E
                val colorSchemeLocal = y0_2.a
                o4_2.b(quotedName, null, (composerImpl.k(colorSchemeLocal) as w0_2).a, 0L, null, fontWeight, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, titleStyle, composer, 196608, 0, 65498)
                C.e_2.b(composer, androidx.compose.foundation.layout.c_2.g(modifier, 4))
                val warningStyle = (composerImpl.k(typographyLocal) as x4_2).k
                // Fixed closing warning, drawn in the color scheme's w color with the k typography
                // style, after a spacer of 4.
                o4_2.b("This action cannot be undone.", null, (composerImpl.k(colorSchemeLocal) as w0_2).w, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, warningStyle, composer, 6, 0, 65530)
                composerImpl.p(true)
            }
            5 -> {
                // Index 5: the title followed by the detail in parentheses, so title "Importing"
                // with detail "3/10" shows "Importing (3/10)".
                val progress = target as ListCallbacks
                o4_2.b("${progress.title} (${progress.detail})", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, null, composer, 0, 0, 131070)
            }
            6 -> {
                // Index 6: hands a padded modifier, a shape of 24, colors from the color scheme, a
                // border from CardBorders.stroke and content built from the CardModel to J1_2.d.
                val modifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.c_2.e(j0.o_2.a,
                    1.0f), 16)
                val shape = J.g_2.b(24)
                val colorSchemeLocal = y0_2.a
                val composerImpl = composer as X.q_2
                J1_2.d(modifier, shape, J1_2.o((composerImpl.k(colorSchemeLocal) as w0_2).p, composer), J1_2.p(8, 62),
                    CardBorders.stroke(1, q0.v_2.b(0.3f, (composerImpl.k(colorSchemeLocal) as w0_2).A)),
                    f0.f_2.b(145872541, ComposableSingletons(target as CardModel, 3), composer), composer, 196614, 0)
            }
            7 -> {
                val modifier = j0.o_2.a
                val padded = androidx.compose.foundation.layout.a_2.k(modifier, 12, 8)
                val alignment = j0.b_2.F
                val measurePolicy = D0_2.b(C.m_2.a, alignment, composer, 48)
                val composerImpl = composer as X.q_2
                // Emit the row node with its policy, locals and modifier.
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, padded)
                val nodeFactory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                // Index 7: a padded row holding the sort order's label, a spacer of 4, and the
                // icon returned by CrashReporter.icon() at size 20.
                val item = target as SortOrder
                val typographyLocal = y4_2.a
                val labelStyle = (composerImpl.k(typographyLocal) as x4_2).k
                o4_2.b(item.label, null, 0L, 0L, null, W0.J_2.D, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer,
                    196608, 0, 65502)
                C.e_2.b(composer, androidx.compose.foundation.layout.c_2.s(modifier, 4))
                n1_2.b(CrashReporter.icon(), null, androidx.compose.foundation.layout.c_2.o(modifier, 20), 0L, composer, 432, 8)
                composerImpl.p(true)
            }
            // Index 8: the DeepRecallUiState markdown rendered through WorkConverter.MarkdownText,
            // with a padded modifier.
            8 -> WorkConverter.MarkdownText((target as DeepRecallUiState).markdown,
                androidx.compose.foundation.layout.a_2.j(j0.o_2.a, 12), null, composer, 48)
            // Index 9: the ReaderBase title as one text element with no style passed.
            9 -> o4_2.b((target as ReaderBase).title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 3, 0,
                null, null, composer, 0, 3120, 120830)
            10 -> {
                // Index 10: a box that passes the target itself, sized 28 and tinted with the
                // color scheme's b color, to n1_2.b.
                val alignment = j0.b_2.z
                val modifier = j0.o_2.a
                val measurePolicy = C.t_2.e(alignment, false)
                val composerImpl = composer as X.q_2
                // Emit the box node with its policy, locals and modifier.
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, modifier)
                val nodeFactory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                val colorSchemeLocal = y0_2.a
                val tint = (composerImpl.k(colorSchemeLocal) as w0_2).b
                val iconModifier = androidx.compose.foundation.layout.c_2.o(modifier, 28)
                n1_2.b(target as w0.f_2, null, iconModifier, tint, composer, 432, 0)
                composerImpl.p(true)
            }
            else -> {
                // Every other index: a column that confirms restoring a backup, showing the source
                // device, the backup time, a warning and a hint, with spacers of 8, 12 and 10
                // between them.
                val modifier = j0.o_2.a
                val measurePolicy = C.C_2.a(C.m_2.c, j0.b_2.H, composer, 0)
                val composerImpl = composer as X.q_2
                // Emit the column node with its policy, locals and modifier.
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, modifier)
                val nodeFactory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(nodeFactory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                o4_2.b("This will replace your current library with the backup from:", null, 0L, 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, J1_2.t(composer).k, composer, 6, 0, 65534)
                C.e_2.b(composer, androidx.compose.foundation.layout.c_2.g(modifier, 8))
                val backup = target as BackupManifestEntry
                val nameStyle = J1_2.t(composer).k
                val fontWeight = W0.J_2.D
                // The backup's device name, in the D font weight, is what the opening sentence
                // refers to.
                o4_2.b(backup.deviceName, null, 0L, 0L, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, nameStyle,
                    composer, 196608, 0, 65502)
                // A new formatter is built on every pass. It uses the default locale, so the month
                // name and the AM/PM marker follow the device language, and the quoted at is
                // printed literally.
                val pattern: DateFormat = SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault())
                // Parsing trace: "b/42-x.db" gives "42-x.db", then "42", then 42 ms. A key with no
                // '/' is parsed whole. A key with no '-' keeps its whole file name. Any text that
                // is not a valid long falls back to "Unknown date".
                val objectKey = backup.objectKey
                // The key's file name starts with the backup's epoch millis, followed by '-'.
                val timestampText = objectKey.substringAfterLast('/', objectKey).substringBefore('-').toLongOrNull()
                    ?.let { pattern.format(Date(it)) }
                    ?: "Unknown date"
                val dateStyle = J1_2.t(composer).l
                // The date line is drawn in the color scheme's s color, the same color the OPDS
                // branch uses for authors.
                o4_2.b(timestampText, null, J1_2.r(composer).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    dateStyle, composer, 0, 0, 65530)
                C.e_2.b(composer, androidx.compose.foundation.layout.c_2.g(modifier, 12))
                val warningStyle = J1_2.t(composer).l
                // The fixed restore warning is drawn in the color scheme's w color, the same color
                // used for the delete warning at index 4.
                o4_2.b("WARNING: Restore replaces this device's database with the snapshot above. You will need to re-import the exact same EPUBs once restore is complete.",
                    null, J1_2.r(composer).w, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, warningStyle,
                    composer, 6, 0, 65530)
                C.e_2.b(composer, androidx.compose.foundation.layout.c_2.g(modifier, 10))
                val hintStyle = J1_2.t(composer).l
                // The closing hint points to Sync on the Library screen, drawn in the s color like
                // the date line.
                o4_2.b("If you only want to keep reading progress and highlights in sync, use Sync from the Library screen instead.",
                    null, J1_2.r(composer).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle,
                    composer, 6, 0, 65530)
                composerImpl.p(true)
            }
        }
    }
}
