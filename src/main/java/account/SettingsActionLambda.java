/*
 * A zero-argument callback whose work is chosen by kind. Kind 0 reads two string states and passes
 * them to payload or extra, depending on the enabled flag. Kind 1 records a book and a destination
 * in states and makes a sheet visible. Kind 2 clears enabled and looks up two content-provider
 * authorities through the PackageManager, then either calls payload or hands a new continuation
 * object to da.E_2.C. Any other kind builds a SelectionPollCoroutine over the states and hands it
 * to da.E_2.C with a scope taken from extra. Fields are Object-typed and cast in invoke, so the
 * constructor used must match the branch.
 */
package account;

import T.I3_2;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.compose.runtime.MutableState;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.library.SheetStates;
import app.library.ShowDriveUnavailableContinuation;

public final class SettingsActionLambda implements Function0 {
    public final int kind;
    public final Object payload;
    public final Object extra;
    public final MutableState enabled;
    public final Object first;
    public final Object second;

    /**
     * General constructor, used for kinds 0 and 2. For kind 0, payload and extra must be Function2
     * callbacks and first and second must be string states. For kind 2, first must be a Context,
     * second an I3_2, extra a CoroutineScope and payload an e.h_2.
     */
    public SettingsActionLambda(Object payload, Object extra, MutableState enabled, Object first, Object second, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        this.enabled = enabled;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixes kind 1. Its parameters come in a different order from the fields they fill, so check
     * the assignments rather than the position.
     */
    public SettingsActionLambda(com.renvalor.reader.domain.model.Book payload, MutableState enabled, MutableState first, MutableState second, MutableState extra) {
        this.kind = 1;
        this.payload = payload;
        this.enabled = enabled;
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    /**
     * Fixes kind 3, which invoke handles in its default branch.
     */
    public SettingsActionLambda(androidx.fragment.app.N_2 extra, MutableState enabled, Function2 payload, MutableState first, MutableState second) {
        this.kind = 3;
        this.extra = extra;
        this.enabled = enabled;
        this.payload = payload;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // For example, with enabled true, payload receives the values of first and second;
                // with enabled false, extra receives them. A null enabled value throws while
                // unboxing.
                if (((Boolean) this.enabled.getValue()).booleanValue()) {
                    ((Function2) this.payload).invoke((String) ((MutableState) this.first).getValue(), (String) ((MutableState) this.second).getValue());
                } else {
                    ((Function2) this.extra).invoke((String) ((MutableState) this.first).getValue(), (String) ((MutableState) this.second).getValue());
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                // Runs in this order: clear enabled to null, store the book, store the
                // BOOK_SETTINGS destination, then show the sheet.
                this.enabled.setValue(null);
                ((MutableState) this.first).setValue((com.renvalor.reader.domain.model.Book) this.payload);
                ((MutableState) this.second).setValue(app.library.Destination.BOOK_SETTINGS);
                SheetStates.setSheetVisible((MutableState) this.extra, true);
                return kotlin.Unit.INSTANCE;
            case 2:
                // Disables before the lookup, so enabled ends up false whichever outcome follows.
                this.enabled.setValue(false);
                android.content.Context context = (android.content.Context) this.first;
                PackageManager pm = context.getPackageManager();
                // The result of u8.p_2.b0 over these two authorities is scanned in order as an
                // Iterable.
                Iterable candidates = (Iterable) u8.p_2.b0(new String[]{"com.google.android.apps.docs.storage", "com.google.android.apps.docs.storage.legacy"});
                // Use the Drive storage provider if one is installed; otherwise run the fallback coroutine.
                boolean foundDrive;
                // An empty Collection counts as not found without iterating.
                if ((candidates instanceof Collection) && ((Collection) candidates).isEmpty()) {
                    foundDrive = false;
                } else {
                    Iterator iterator = candidates.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            foundDrive = false;
                            break;
                        }
                        String pkg = (String) iterator.next();
                        // resolveContentProvider returns null when no provider matches the
                        // authority. The first non-null result ends the scan; for example, if only
                        // the second authority resolves, the first is skipped and foundDrive
                        // becomes true on the second.
                        ProviderInfo info = pm.resolveContentProvider(pkg, 0);
                        if (info == null) {
                            continue;
                        }
                        foundDrive = true;
                        break;
                    } while (true);
                }
                if (foundDrive) {
                    ((e.h_2) this.payload).a(kotlin.Unit.INSTANCE);
                } else {
                    I3_2 banner = (I3_2) this.second;
                    ShowDriveUnavailableContinuation continuation = new ShowDriveUnavailableContinuation(banner, null);
                    // The scope that da.E_2.C receives comes from extra; the continuation built
                    // just above is passed as the fourth argument.
                    da.E_2.C((CoroutineScope) this.extra, null, null, continuation, 3);
                }
                return kotlin.Unit.INSTANCE;
            default:
                // Covers kind 3 and any kind from the general constructor other than 0 to 2. extra
                // must be an N_2, from which V_2.h derives the scope used below.
                androidx.lifecycle.s_2 scope = androidx.lifecycle.V_2.h((androidx.fragment.app.N_2) this.extra);
                MutableState isSelecting = this.enabled;
                MutableState selectedIds = (MutableState) this.first;
                MutableState pendingDeleteBookId = (MutableState) this.second;
                Function2 onDelete = (Function2) this.payload;
                // The poller receives the selecting flag, the delete callback, the selected ids
                // and the pending id, in that order, plus a null continuation.
                app.reader.SelectionPollCoroutine poller = new app.reader.SelectionPollCoroutine(isSelecting, onDelete, selectedIds, pendingDeleteBookId, null);
                da.E_2.C(scope, null, null, poller, 3);
                return kotlin.Unit.INSTANCE;
        }
    }
}
