/*
 * Runs once the activity has a context and does one of two jobs, chosen by the kind given at
 * construction. Kind 0 fills a MainActivity's page-turn controller, backend client and update
 * checker from the application component. Any other kind attaches and restores the AppCompat
 * delegate of an R2PdfActivity.
 */
package app.di;

import io.github.jan.supabase.SupabaseClient;

import androidx.fragment.app.FragmentActivity;

import com.renvalor.reader.MainActivity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import androidx.appcompat.app.AppCompatDelegate;

import app.backup.UpdateChecker;

import org.readium.r2.navigator.pdf.R2PdfActivity;

import pageturn.PageTurnController;

public final class ActivityInjector implements OnContextAvailableListener {
    public final FragmentActivity activity;
    public final int kind;

    public ActivityInjector(FragmentActivity fragmentActivity, int i) {
        this.kind = i;
        this.activity = fragmentActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        // The kind must match the activity's class, because each branch casts the activity and a
        // mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // componentCreated limits injection to once per activity, even if this listener
                // fires again.
                if (!mainActivity.componentCreated) {
                    mainActivity.componentCreated = true;
                    // generatedComponent must return a ClassFlagsComponent. The three providers
                    // read from its appComponent use DoubleCheck, so MainActivity gets the same
                    // app-wide instances as every other caller.
                    AppComponent appComponent = ((ClassFlagsComponent) ((GeneratedComponent) mainActivity.generatedComponent())).appComponent;
                    mainActivity.pageTurnController = (PageTurnController) appComponent.lazyBinding45.get();
                    mainActivity.supabaseClient = (SupabaseClient) appComponent.binding3.get();
                    mainActivity.updateChecker = (UpdateChecker) appComponent.lazyBinding46.get();
                    return;
                }
                return;
            default:
                // Every kind other than 0 lands here.
                R2PdfActivity r2PdfActivity = (R2PdfActivity) this.activity;
                AppCompatDelegate delegate = r2PdfActivity.getDelegate();
                delegate.installViewFactory();
                // The delegate's saved state is read between installing the view factory and onCreate.
                delegate.onCreate(r2PdfActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
                return;
        }
    }
}
