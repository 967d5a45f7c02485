/*
 * Lays out the backup settings screen as a scrollable column of five titled sections
 * (Subscription, Backup & Restore, Library, Calibre and About) with a spacer at the bottom. Below
 * the column come up to four dialogs, chosen from state values read on each call. The class is
 * itself the three-argument content function, so a caller passes padding, the composer and a flags
 * word. Each section's content object is wrapped by f0.f_2.b with its own fixed key. Each dialog
 * is built with its own callbacks. A callback is created and passed to f0 only when the composer's
 * slot returns the empty marker, or for view-model callbacks when h(viewModel) is true.
 */
package app.backup2

import C.y0_2
import J0.p0_2
import T.I3_2
import T.J1_2
import X.Q
import X.Y_2
import X.i0_2
import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.common.SectionLambdas
import app.common.StateCallbacks
import app.content.ContextLambdas
import app.content.EntryLambdas
import app.dialogs.MessageDialogs
import app.library.LibraryLambdas
import app.settings.SettingsComponents
import app.state.SelectionCallbacks
import app.ui.EntryDialogLambdas
import app.ui.ScrollSupport
import app.ui.StateDialogLambdas
import app.ui.SubscriptionSectionContent
import com.renvalor.reader.services.BackupManifestEntry
import o.a1_2

/**
 * Each constructor value is captured once and read when invoke runs. The holders that invoke reads
 * directly have their value cast to the type that use expects, so a holder with another value type
 * fails at that cast.
 */
class BackupSettingsScreen(
    val viewModel: RecallViewModel,
    val subscriptionStatus: Y_2<*>,
    val onSubscribeClick: () -> Unit,
    val onRestoreClick: () -> Unit,
    val backupState: Y_2<*>,
    val syncStatus: Y_2<*>,
    val restoreState: Y_2<*>,
    val cloudState: Y_2<*>,
    val backupInProgress: Y_2<*>,
    val backupEnabled: Y_2<*>,
    val libraryFolder: Y_2<*>,
    val calibreState: Y_2<*>,
    val proState: Y_2<*>,
    val backupCount: Y_2<*>,
    val lastError: Y_2<*>,
    val backupRunning: Y_2<*>,
    val libraryCount: Y_2<*>,
    val libraryRefresh: Y_2<*>,
    val libraryTitles: Y_2<*>,
    val calibreUrl: p0_2,
    val calibreSource: Y_2<*>,
    val calibreConnected: Y_2<*>,
    val calibreLibraries: Y_2<*>,
    val calibreStatus: Y_2<*>,
    val calibreSelection: Y_2<*>,
    val calibreFolder: Y_2<*>,
    val calibreToken: Y_2<*>,
    val calibreEnabled: Y_2<*>,
    val calibreError: Y_2<*>,
    val onAboutClick: () -> Unit,
    val navigator: i7.o_2,
    val appInfo: ia.c_2,
    val aboutLinks: I3_2,
    val manifestName: Y_2<*>,
    val manifestList: Y_2<*>,
    val selectedManifest: Y_2<*>,
    val restoreMessage: Y_2<*>,
    val showRestoreDialog: Y_2<*>
) : (y0_2, X.m_2, Int) -> Unit {

    /**
     * Takes the column padding, the composer and a flags word whose low bits say whether padding
     * still has to be checked.
     */
    override fun invoke(padding: y0_2, composer: X.m_2, flags: Int) {
        // If bits 6 of flags are clear, f(padding) adds 4 when true and 2 when false. For example,
        // flags 0 with f true gives 4, while flags 18 already has bit 2 set and passes through as
        // 18.
        val changed = if ((flags and 6) == 0) flags or (if ((composer as X.q_2).f(padding)) 4 else 2) else flags
        val composerImpl = composer as X.q_2
        // Only when changed masked with 0x13 is exactly 18 and B() returns true is the whole body
        // skipped in favour of P(). With changed 4 the mask gives 0, so the screen is always
        // emitted.
        if ((changed and 0x13) == 18 && composerImpl.B()) {
            composerImpl.P()
        } else {
            // companion is used only for the bottom spacer.
            val companion = j0.o_2.a

            // Create a scrollable column with the provided padding
            val modifier = ScrollSupport.j(
                androidx.compose.foundation.layout.a_2.i(androidx.compose.foundation.layout.c_2.c, padding),
                ScrollSupport.h(composer)
            )
            // The same 20f goes to the a_2.j call below and to C.m_2.g in the measure policy, so
            // changing it moves both.
            val spacing = 20f
            val scrollableModifier = androidx.compose.foundation.layout.a_2.j(modifier, spacing)

            // Column node setup
            val measurePolicy = C.C_2.a(C.m_2.g(spacing), j0.b_2.H, composer, 6)
            // keyHash is read before the node work and compared with K() afterwards. a1_2.s runs
            // when they differ or when O is true.
            val keyHash = composerImpl.P
            val locals: i0_2 = composerImpl.m()
            val materialized = j0.a_2.d(composer, scrollableModifier)
            val factory = I0.j_2.b
            // O chooses between l(factory) and i0(). In both cases the Z calls that follow apply
            // the measure policy, locals, key hash and modifier.
            composerImpl.Z()
            if (composerImpl.O) {
                composerImpl.l(factory)
            } else {
                composerImpl.i0()
            }
            X.d_2.Z(I0.j_2.f, composer, measurePolicy)
            X.d_2.Z(I0.j_2.e, composer, locals)
            val setKeyHash = I0.j_2.g
            if (composerImpl.O || composerImpl.K() != keyHash) {
                a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
            }
            X.d_2.Z(I0.j_2.d, composer, materialized)

            // Subscription section
            val sectionHeader = Ra.l.z()
            // Every section call passes 390 and 0 as its trailing ints, except About, which has a
            // null header and passes 2.
            SettingsComponents.SettingsSection(
                "Subscription",
                sectionHeader,
                f0.f_2.b(1876647545, SubscriptionSectionContent(
                    subscriptionStatus,
                    onSubscribeClick,
                    onRestoreClick,
                    viewModel,
                    backupState,
                    syncStatus,
                    restoreState
                ), composer),
                composer,
                390,
                0
            )

            // Backup & Restore section
            val backupHeader = Ra.d_2.o()
            // lastError is handed to this section and also decides, further down, whether the
            // cloud-backups dialog shows.
            SettingsComponents.SettingsSection(
                "Backup & Restore",
                backupHeader,
                f0.f_2.b(730327408, BackupRestoreSectionContent(
                    viewModel,
                    backupState,
                    cloudState,
                    backupInProgress,
                    backupEnabled,
                    libraryFolder,
                    calibreState,
                    proState,
                    backupCount,
                    lastError
                ), composer),
                composer,
                390,
                0
            )

            // Library section
            val libraryHeader = android.support.v4.media.a_2.x()
            // The trailing 2 here, like the 3 given to SectionLambdas and the codes given to the
            // callback classes, is passed through unchanged.
            SettingsComponents.SettingsSection(
                "Library",
                libraryHeader,
                f0.f_2.b(788309681, LibraryLambdas(
                    viewModel,
                    backupRunning,
                    libraryCount,
                    libraryRefresh,
                    2
                ), composer),
                composer,
                390,
                0
            )

            // Calibre section
            val calibreHeader = P8.I_2.h0()
            // Calibre content also receives the subscription callbacks and backupState, along with
            // every Calibre state holder.
            SettingsComponents.SettingsSection(
                "Calibre",
                calibreHeader,
                f0.f_2.b(846291954, CalibreSectionContent(
                    subscriptionStatus,
                    onSubscribeClick,
                    onRestoreClick,
                    viewModel,
                    libraryTitles,
                    calibreUrl,
                    backupState,
                    calibreSource,
                    calibreConnected,
                    calibreLibraries,
                    calibreStatus,
                    calibreSelection,
                    calibreFolder,
                    calibreToken,
                    calibreEnabled,
                    calibreError
                ), composer),
                composer,
                390,
                0
            )

            // About section
            SettingsComponents.SettingsSection(
                "About",
                null,
                f0.f_2.b(904274227, SectionLambdas(
                    onAboutClick,
                    syncStatus,
                    navigator,
                    appInfo,
                    aboutLinks,
                    3
                ), composer),
                composer,
                390,
                2
            )

            // Bottom spacer
            val bottomSpacing = 16f
            // The spacer uses 16f. The same bottomSpacing later sizes both dialog shapes through
            // J.g_2.b.
            C.e_2.b(composer, androidx.compose.foundation.layout.c_2.g(companion, bottomSpacing))
            // p(true) is called after the spacer and before any dialog is considered.
            composerImpl.p(true)

            // Dialogs
            val currentManifestName = manifestName.value as String?
            composerImpl.V(989281128)
            // Every callback slot below is compared with this marker by identity.
            val empty: Q = X.l.a
            // The message dialog appears only while manifestName holds a non-null string, and that
            // string becomes its text.
            if (currentManifestName != null) {
                composerImpl.V(973623187)
                // Dismiss and cancel wrap only the manifestName state, with codes 28 and 29. They
                // never depend on the view model, so they are built only when their slot holds the
                // marker.
                var dismissCallback = composerImpl.K()
                if (dismissCallback === empty) {
                    dismissCallback = StateCallbacks(manifestName, 28)
                    composerImpl.f0(dismissCallback)
                }
                val onDismiss = dismissCallback as () -> Unit
                // The result of a1_2.l, given the next group key, is checked against the marker in
                // the same way as K().
                var cancelCallback = a1_2.l(composerImpl, false, 973624979)
                if (cancelCallback === empty) {
                    cancelCallback = StateCallbacks(manifestName, 29)
                    composerImpl.f0(cancelCallback)
                }
                val onCancel = cancelCallback as () -> Unit
                composerImpl.p(false)
                composerImpl.V(973627098)
                // Unlike dismiss and cancel, the confirm callback is rebuilt whenever h(viewModel)
                // returns true, so it wraps the view model of this call.
                val viewModelChanged = composerImpl.h(viewModel)
                var confirmCallback = composerImpl.K()
                if (viewModelChanged || confirmCallback === empty) {
                    confirmCallback = ViewModelCallbacks(viewModel, 0)
                    composerImpl.f0(confirmCallback)
                }
                val onConfirm = confirmCallback as () -> Unit
                composerImpl.p(false)
                MessageDialogs.MessageDialog(onDismiss, onCancel, onConfirm, currentManifestName, composer, 54, 0)
            }
            composerImpl.p(false)

            composerImpl.V(989292877)
            // The cloud-backups dialog is gated by lastError's value cast to Boolean. A null or
            // non-Boolean value makes that cast throw.
            val listDialogState = lastError
            val enabledState = listDialogState.value as Boolean
            if (enabledState) {
                // manifestList is read only while the dialog shows. The list cast is unchecked, so
                // a wrong element type shows up only when an element is used.
                val manifestEntries = manifestList.value as List<BackupManifestEntry>
                composerImpl.V(989296502)
                var dismissCallback = composerImpl.K()
                if (dismissCallback === empty) {
                    dismissCallback = DialogStateCallbacks(listDialogState, 0)
                    composerImpl.f0(dismissCallback)
                }
                val onDismiss = dismissCallback as () -> Unit
                var selectCallback = a1_2.l(composerImpl, false, 989298420)
                if (selectCallback === empty) {
                    // The select callback gets both the dialog flag and selectedManifest, with
                    // code 13. The restore confirmation below appears whenever selectedManifest is
                    // non-null.
                    selectCallback = SelectionCallbacks(listDialogState, 13, selectedManifest)
                    composerImpl.f0(selectCallback)
                }
                val onSelect = selectCallback as (BackupManifestEntry) -> Unit
                composerImpl.p(false)
                composerImpl.V(989303210)
                val viewModelChanged = composerImpl.h(viewModel)
                var entryCallback = composerImpl.K()
                // As with the message dialog, the entry action is rebuilt when h(viewModel)
                // returns true.
                if (viewModelChanged || entryCallback === empty) {
                    entryCallback = ViewModelEntryCallbacks(viewModel, 0)
                    composerImpl.f0(entryCallback)
                }
                val onEntryAction = entryCallback as (BackupManifestEntry) -> Unit
                composerImpl.p(false)
                // restoreMessage is passed as a nullable string, so the dialog receives null when
                // there is no message.
                SettingsComponents.CloudBackupsDialog(
                    manifestEntries,
                    onDismiss,
                    onSelect,
                    onEntryAction,
                    restoreMessage.value as String?,
                    composer,
                    432
                )
            }
            composerImpl.p(false)

            // The restore confirmation shows while selectedManifest holds an entry. That entry
            // feeds both the confirm content (code 8) and the text content (code 11).
            val manifestToRestore = selectedManifest.value as BackupManifestEntry?
            composerImpl.V(989314035)
            if (manifestToRestore != null) {
                val shape = J.g_2.b(bottomSpacing)
                composerImpl.V(973652982)
                var dismissCallback = composerImpl.K()
                if (dismissCallback === empty) {
                    // Dismiss uses code 1 on selectedManifest, while the list dialog's dismiss
                    // used code 0 on its own flag.
                    dismissCallback = DialogStateCallbacks(selectedManifest, 1)
                    composerImpl.f0(dismissCallback)
                }
                val onDismiss = dismissCallback as () -> Unit
                composerImpl.p(false)

                // Here the fourth argument holds StateDialogLambdas and the text is a composable
                // lambda. The notice dialog below passes null and plain noticeText in those
                // places. Both calls pass 0L four times and 0.0f.
                J1_2.a(
                    onDismiss,
                    f0.f_2.b(530295593, EntryDialogLambdas(viewModel, manifestToRestore, selectedManifest, 8), composer),
                    null,
                    f0.f_2.b(-2023028505, StateDialogLambdas(selectedManifest, 17), composer),
                    null,
                    BackupSettingsDialogs.restoreTitle,
                    f0.f_2.b(589436292, EntryLambdas(manifestToRestore, 11), composer),
                    shape,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1772598,
                    0,
                    16148
                )
            }
            composerImpl.p(false)

            // The notice dialog is gated by showRestoreDialog, and the Context is read from
            // AndroidCompositionLocals_androidKt.b only when it shows.
            val shouldShowRestore = showRestoreDialog.value as Boolean
            if (shouldShowRestore) {
                val context = composerImpl.k(AndroidCompositionLocals_androidKt.b) as Context
                val shape = J.g_2.b(bottomSpacing)
                composerImpl.V(989420215)
                var dismissCallback = composerImpl.K()
                if (dismissCallback === empty) {
                    // This dismiss callback takes no screen state, only the code 15, so it is
                    // built once.
                    dismissCallback = io.ktor.http.e_2(15)
                    composerImpl.f0(dismissCallback)
                }
                val onDismiss = dismissCallback as () -> Unit
                composerImpl.p(false)

                // The confirm content gets the view model and the Context, with code 14.
                J1_2.a(
                    onDismiss,
                    f0.f_2.b(1188304520, ContextLambdas(viewModel, 14, context), composer),
                    null,
                    null,
                    null,
                    BackupSettingsDialogs.noticeTitle,
                    BackupSettingsDialogs.noticeText,
                    shape,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1769526,
                    0,
                    16156
                )
            }
        }
    }
}
