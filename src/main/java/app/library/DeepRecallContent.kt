/*
 * Draws the Deep Recall card as one outer column. It holds a header row with the title, the
 * subtitle and a progress indicator, then a button whose click action is a DeepRecallButtonAction.
 * Optional lines for the session count, generation time and last session date follow, then a
 * loading message, or the recall text with two action buttons, or a fallback text. The flags of
 * syncStatus choose which parts appear. Each conditional part sits between a V call with its own
 * integer and a matching p(false), so the calls stay balanced whichever branch runs.
 */
package app.library

import T.W3_2
import T.o4_2
import android.content.Context

// Content of the Deep Recall card: header, refresh button, session info and the recall text.
class DeepRecallContent(
    val showActions: Boolean,
    val syncStatus: UiState,
    val onRefresh: () -> Unit,
    val onSync: () -> Unit,
    val onCancel: () -> Unit,
    val onRetry: () -> Unit,
    val isLoading: Boolean,
    val showSessionCount: Boolean,
    val generatedAt: String?,
    val lastSessionDate: String?,
    val contentModifier: x.F0,
    val subtitle: String,
    val headerText: String,
    val linkOpener: J0.p0_2,
    val appContext: Context,
) : (Any?, Any?) -> Any? {

    /**
     * The composer and the change mask arrive untyped, and both casts throw if the caller passes
     * other types. Every path returns Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o1: Any?, o2: Any?): Any? {
        val composer = o1 as X.m_2
        val changed = (o2 as Number).toInt()
        val composerImpl = composer as X.q_2
        // The body is skipped only when the low two bits of changed equal exactly 2 and
        // composerImpl.B() is true. For example, changed = 2 can skip, while 0, 1 or 3 always draw
        // the card.
        if ((changed and 3) == 2 && composerImpl.B()) {
            composerImpl.P()
        } else {
            val modifier = j0.o_2.a
            val columnModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.layout.c_2.e(modifier, 1.0f), 12f)
            // This same 10f is used for the outer column's arrangement and is also passed to
            // J.g_2.b for the main button's shape.
            val spacing = 10f
            val columnArrangement = C.m_2.g(spacing)
            val centerHorizontally = j0.b_2.H
            val columnPolicy = C.C_2.a(columnArrangement, centerHorizontally, composer, 6)
            // Every layout node here follows the same order. The policy, the hash, the locals and
            // the modifier are gathered first. Then Z() is called, then l(constructor) or i0()
            // depending on O, then the values are applied through the I0.j_2 setters. The header
            // row, the title column and the action row repeat this sequence, so a change to one
            // copy usually belongs in all of them.
            val columnHash = composerImpl.P
            val columnLocals = composerImpl.m()
            val columnMaterialized = j0.a_2.d(composer, columnModifier)
            val constructor = I0.j_2.b
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            val setMeasurePolicy = I0.j_2.f
            X.d_2.Z(setMeasurePolicy, composer, columnPolicy)
            val setLocals = I0.j_2.e
            X.d_2.Z(setLocals, composer, columnLocals)
            val setHash = I0.j_2.g
            // The hash is written only when O is true or the value from K() differs from
            // columnHash. The policy, locals and modifier are applied unconditionally.
            if (composerImpl.O || composerImpl.K() != columnHash) {
                o.a1_2.s(columnHash, composerImpl, columnHash, setHash)
            }
            val setModifier = I0.j_2.d
            X.d_2.Z(setModifier, composer, columnMaterialized)

            // Header row: title and subtitle, then a progress indicator while work is running
            val rowModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
            val spaceBetween = C.m_2.g
            val centerVertically = j0.b_2.F
            val rowPolicy = C.D0_2.b(spaceBetween, centerVertically, composer, 54)
            val rowHash = composerImpl.P
            val rowLocals = composerImpl.m()
            val rowMaterialized = j0.a_2.d(composer, rowModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            X.d_2.Z(setMeasurePolicy, composer, rowPolicy)
            X.d_2.Z(setLocals, composer, rowLocals)
            if (composerImpl.O || composerImpl.K() != rowHash) {
                o.a1_2.s(rowHash, composerImpl, rowHash, setHash)
            }
            X.d_2.Z(setModifier, composer, rowMaterialized)

            val titleModifier = C.H0_2.a.b(modifier, 1.0f, true)
            val titlePolicy = C.C_2.a(C.m_2.c, centerHorizontally, composer, 0)
            val titleHash = composerImpl.P
            val titleLocals = composerImpl.m()
            val titleMaterialized = j0.a_2.d(composer, titleModifier)
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(constructor)
            } else {
                composerImpl.i0()
            }
            X.d_2.Z(setMeasurePolicy, composer, titlePolicy)
            X.d_2.Z(setLocals, composer, titleLocals)
            if (composerImpl.O || composerImpl.K() != titleHash) {
                o.a1_2.s(titleHash, composerImpl, titleHash, setHash)
            }
            X.d_2.Z(setModifier, composer, titleMaterialized)
            val titleStyle = T.J1_2.t(composer).j
            // The title is a fixed literal. Only the subtitle text and the styles and color looked
            // up from T.J1_2 vary between calls.
            o4_2.b("Deep Recall (Detailed)", null, 0L, 0L, null, W0.J_2.E, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, titleStyle, composer, 196614, 0, 65502)
            val subtitleStyle = T.J1_2.t(composer).l
            val subtitleColor = T.J1_2.r(composer).s
            o4_2.b(subtitle, null, subtitleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                subtitleStyle, composer, 0, 0, 65530)
            // Each p(true) pairs with the nearest unmatched Z(). This one pairs with the title
            // column, the one after the indicator pairs with the header row, and the last line of
            // the else branch pairs with the outer column.
            composerImpl.p(true)
            composerImpl.V(648437279)
            // status is read once into a local and reused for every flag below. isRecallLoading is
            // taken here and checked again when choosing the recall branch.
            val status = syncStatus
            val isRefreshing = status.isRefreshing
            val isRecallLoading = status.isRecallLoading
            // Any one of the three flags is enough to show the indicator. For example, isSyncing
            // alone, with no refresh or recall load, shows it.
            if (isRefreshing || status.isSyncing || isRecallLoading) {
                T.I2_2.a(2f, 0, 390, 26, 0L, 0L, composer, androidx.compose.foundation.layout.c_2.o(modifier, 18f))
            }
            composerImpl.p(false)
            composerImpl.p(true)

            val buttonShape = J.g_2.b(spacing)
            val buttonModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
            composerImpl.V(436618482)
            val showActions = this.showActions
            // The Booleans are combined with or rather than ||. All six checks therefore run on
            // every pass in the same order, even after one has returned true.
            var inputsChanged = composerImpl.g(showActions) or composerImpl.f(status)
            val onRefresh = this.onRefresh
            inputsChanged = inputsChanged or composerImpl.f(onRefresh)
            val onSync = this.onSync
            inputsChanged = inputsChanged or composerImpl.f(onSync)
            val onCancel = this.onCancel
            inputsChanged = inputsChanged or composerImpl.f(onCancel)
            val onRetry = this.onRetry
            inputsChanged = inputsChanged or composerImpl.f(onRetry)
            var buttonAction = composerImpl.K()
            val empty = X.l.a
            // The click handler is remembered and only rebuilt when one of its inputs changes
            if (inputsChanged || buttonAction === empty) {
                // The action captures exactly the six values checked above. A value captured here
                // but left out of those checks would let an outdated action be reused.
                val action = DeepRecallButtonAction(showActions, status, onRefresh, onSync, onCancel, onRetry)
                composerImpl.f0(action)
                buttonAction = action
            }
            val onClick = buttonAction as () -> Unit
            composerImpl.p(false)
            // headerText feeds the button content, not the header row, which uses the literal
            // title and the subtitle.
            val buttonContent = f0.f_2.b(890353020, r7.v_2(headerText, 3), composer)
            // isLoading is passed straight through as the button's third argument. It is separate
            // from the status flags that drive the progress indicator.
            T.J1_2.b(onClick, buttonModifier, isLoading, buttonShape, null, null, null, null, null, buttonContent,
                composer, 805306416, 496)
            composerImpl.V(436647962)
            // With isLimited true, sessionCount 20 and totalSessions 57, this reads "Based on last
            // 20 sessions (57 total)". With isLimited false it reads "Based on 20 sessions", and
            // totalSessions is not used.
            if (showSessionCount) {
                val isLimited = status.isLimited
                val sessionCount = status.sessionCount
                val sessionText = if (isLimited) {
                    "Based on last $sessionCount sessions (${status.totalSessions} total)"
                } else {
                    "Based on $sessionCount sessions"
                }
                val countStyle = T.J1_2.t(composer).l
                o4_2.b(sessionText, null, T.J1_2.r(composer).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, countStyle, composer, 0, 0, 65530)
            }
            composerImpl.p(false)
            composerImpl.V(436665230)
            val generatedAt = this.generatedAt
            // A null generatedAt leaves the line out entirely. Any other value is shown
            // unformatted after the "Generated " prefix.
            if (generatedAt != null) {
                val generatedText = "Generated $generatedAt"
                val generatedStyle = T.J1_2.t(composer).l
                o4_2.b(generatedText, null, T.J1_2.r(composer).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, generatedStyle, composer, 0, 0, 65530)
            }
            composerImpl.p(false)
            composerImpl.V(436674205)
            val lastSessionDate = this.lastSessionDate
            // Same rule as generatedAt: null hides the line, and any other value is appended
            // unchanged.
            if (lastSessionDate != null) {
                val lastSessionText = "Includes sessions up to: $lastSessionDate"
                val lastSessionStyle = T.J1_2.t(composer).l
                o4_2.b(lastSessionText, null, T.J1_2.r(composer).s, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, lastSessionStyle, composer, 0, 0, 65530)
            }
            composerImpl.p(false)
            composerImpl.V(436686393)
            // No part of the recall section is drawn unless showRecall is set. Inside it, loading
            // takes precedence over any recallText or fallbackText already present in status.
            if (status.showRecall) {
                if (isRecallLoading) {
                    composerImpl.V(652348304)
                    o4_2.b("Loading Deep Recall\u2026", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                        0, 0, null, T.J1_2.t(composer).k, composer, 6, 0, 65534)
                    composerImpl.p(false)
                } else {
                    // contentModifier is passed as the second argument of account.F_2.j for both
                    // the recall surface and the fallback surface.
                    val scrollState = contentModifier
                    val recallText = status.recallText
                    // A null or blank recall text falls through to the fallback. For example, a
                    // value made only of spaces is treated like null.
                    if (recallText != null && !recallText.isBlank()) {
                        composerImpl.V(652652879)
                        val actionSpacing = 8f
                        // The 8f here also shapes both action buttons and the recall surface
                        // below.
                        val actionRowPolicy = C.D0_2.b(C.m_2.g(actionSpacing), centerVertically, composer, 54)
                        val actionRowHash = composerImpl.P
                        val actionRowLocals = composerImpl.m()
                        val actionRowMaterialized = j0.a_2.d(composer, modifier)
                        composerImpl.Z()
                        if (composerImpl.O) {
                            composerImpl.l(constructor)
                        } else {
                            composerImpl.i0()
                        }
                        X.d_2.Z(setMeasurePolicy, composer, actionRowPolicy)
                        X.d_2.Z(setLocals, composer, actionRowLocals)
                        if (composerImpl.O || composerImpl.K() != actionRowHash) {
                            o.a1_2.s(actionRowHash, composerImpl, actionRowHash, setHash)
                        }
                        X.d_2.Z(setModifier, composer, actionRowMaterialized)
                        composerImpl.V(648533320)
                        val linkOpener = this.linkOpener
                        // The first action is rebuilt when linkOpener (checked with h, as
                        // appContext is below) or recallText changes, or when K() returned X.l.a.
                        val firstChanged = composerImpl.h(linkOpener) or composerImpl.f(recallText)
                        var firstAction = composerImpl.K()
                        if (firstChanged || firstAction === empty) {
                            // Both actions come from Da.A_2 with different integers and argument
                            // orders. linkOpener comes first here, while recallText comes first
                            // for the second action.
                            firstAction = Da.A_2(linkOpener, 11, recallText)
                            composerImpl.f0(firstAction)
                        }
                        val onFirstAction = firstAction as () -> Unit
                        composerImpl.p(false)
                        T.J1_2.l(onFirstAction, null, false, J.g_2.b(actionSpacing), null, null, null, null, null,
                            DeepRecallComposableSingletons.firstActionLabel, composer, 805306368, 502)
                        composerImpl.V(648555023)
                        val textChanged = composerImpl.f(recallText)
                        val appContext = this.appContext
                        val secondChanged = textChanged or composerImpl.h(appContext)
                        var secondAction = composerImpl.K()
                        if (secondChanged || secondAction === empty) {
                            secondAction = Da.A_2(recallText, 12, appContext)
                            composerImpl.f0(secondAction)
                        }
                        val onSecondAction = secondAction as () -> Unit
                        composerImpl.p(false)
                        T.J1_2.l(onSecondAction, null, false, J.g_2.b(actionSpacing), null, null, null, null, null,
                            DeepRecallComposableSingletons.secondActionLabel, composer, 805306368, 502)
                        // This completes the pairing with the action row's Z(). The recall surface
                        // that follows lies outside that pair but still inside the group opened
                        // before the action row.
                        composerImpl.p(true)
                        // The recall surface passes 260f where the fallback passes 220f, and its
                        // content is built from recallText alone.
                        W3_2.a(account.F_2.j(androidx.compose.foundation.layout.c_2.i(androidx.compose.foundation.layout.c_2.e(modifier,
                            1.0f), 0.0f, 260f, 1), scrollState), J.g_2.b(actionSpacing), T.J1_2.r(composer).p, 0L, 0.0f,
                            0.0f, null, f0.f_2.b(-1475430949, r7.i_2(recallText, 4), composer), composer, 12582912, 120)
                        composerImpl.p(false)
                    } else {
                        // The fallback needs a non-blank fallbackText, and its content is built
                        // from the whole status object rather than from the text.
                        val fallbackText = status.fallbackText
                        if (fallbackText != null && !fallbackText.isBlank()) {
                            composerImpl.V(655174295)
                            W3_2.a(account.F_2.j(androidx.compose.foundation.layout.c_2.i(androidx.compose.foundation.layout.c_2.e(modifier,
                                1.0f), 0.0f, 220f, 1), scrollState), J.g_2.b(8f), T.J1_2.r(composer).p, 0L, 0.0f, 0.0f,
                                null, f0.f_2.b(-1869834788, h7.u_2(status, 8), composer), composer, 12582912, 120)
                            composerImpl.p(false)
                        } else {
                            // When neither text is usable, an empty V/p(false) pair is still
                            // issued, so each branch of the recall section makes one such pair.
                            composerImpl.V(655749934)
                            composerImpl.p(false)
                        }
                    }
                }
            }
            // This matches the V(436686393) before the showRecall check, and that V runs even when
            // showRecall is false.
            composerImpl.p(false)
            composerImpl.p(true)
        }
        return Unit
    }
}
