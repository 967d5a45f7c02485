package app.di;

import K7.SupabaseClient;

import androidx.fragment.app.FragmentActivity;

import com.renvalor.reader.MainActivity;

import d.ComponentActivity;

import f.OnContextAvailableListener;

import app.backup.UpdateChecker;

import org.readium.r2.navigator.pdf.R2PdfActivity;

import app.widget.ReaderNavigation;

/**
 * One listener serves two activities. Kind 0 injects MainActivity and any other kind sets up an
 * R2PdfActivity. The cast fails if kind and activity don't match.
 */
public final class ActivityInjector implements OnContextAvailableListener {
    public final FragmentActivity activity;
    public final int kind;

    public ActivityInjector(FragmentActivity fragmentActivity, int i) {
        this.kind = i;
        this.activity = fragmentActivity;
    }

    @Override // f.OnContextAvailableListener
    public final void onContextAvailable(ComponentActivity context) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.activity;
                // The flag makes injection run at most once per activity. Later calls return
                // without touching its fields.
                if (!mainActivity.componentCreated) {
                    mainActivity.componentCreated = true;
                    // Casts assume the activity's generated component is a ClassFlagsComponent.
                    AppComponent appComponent = ((ClassFlagsComponent) ((GeneratedComponent) mainActivity.getGeneratedComponent())).appComponent;
                    mainActivity.pageTurnController = (ReaderNavigation) appComponent.lazyBinding45.get();
                    mainActivity.userSettings = (SupabaseClient) appComponent.binding3.get();
                    mainActivity.updateChecker = (UpdateChecker) appComponent.lazyBinding46.get();
                    return;
                }
                return;
            default:
                R2PdfActivity r2PdfActivity = (R2PdfActivity) this.activity;
                j.ActivityDelegate delegate = r2PdfActivity.getDelegate();
                delegate.onCreate();
                // Registration sits between the delegate's onCreate and onPostCreate calls.
                r2PdfActivity.getSavedStateRegistry().registerProvider("androidx:appcompat");
                delegate.onPostCreate();
                return;
        }
    }
}
