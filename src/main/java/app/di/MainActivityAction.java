/*
 * Zero-argument callbacks bound to a MainActivity; the kind chooses the action and each call
 * returns Unit. Kinds 0 and 4 set the update checker's updatesDisabled and clear state. Kind 1 and
 * any kind outside 0 to 4 mark the current error value as seen and then clear it. Kind 2 clears
 * the auth-event replay cache, and kind 3 opens the app's store page.
 */
package app.di;

import kotlin.jvm.functions.Function0;

import android.content.Intent;
import android.net.Uri;

import com.renvalor.reader.MainActivity;

import stdlib.Unit;

public final class MainActivityAction implements Function0<Object> {
    public final MainActivity activity;
    public final int kind;

    public MainActivityAction(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.getUpdateChecker().updatesDisabled = true;
                mainActivity.state.setValue(null);
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // The value is read before it is cleared; clearing first would hand null to
                // markWhatsNewSeen.
                mainActivity2.getUpdateChecker().markWhatsNewSeen(mainActivity2.error.getValue());
                mainActivity2.error.setValue(null);
                return Unit.INSTANCE;
            case 2:
                MainActivity mainActivity3 = this.activity;
                // The root screen has handled the newest event: it is not replayed again.
                mainActivity3.getAuthEvents().resetReplayCache();
                return Unit.INSTANCE;
            case 3:
                MainActivity activity = this.activity;
                // Built from the running package name, so a package a.b gives a link ending in
                // id=a.b.
                Uri parse = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // If no installed app handles the VIEW intent, startActivity throws
                // ActivityNotFoundException.
                activity.startActivity(intent);
                return Unit.INSTANCE;
            case 4:
                MainActivity mainActivity4 = this.activity;
                mainActivity4.getUpdateChecker().updatesDisabled = true;
                mainActivity4.state.setValue(null);
                return Unit.INSTANCE;
            // Kinds above 4 or below 0 land here and behave like kind 1.
            default:
                MainActivity mainActivity5 = this.activity;
                mainActivity5.getUpdateChecker().markWhatsNewSeen(mainActivity5.error.getValue());
                mainActivity5.error.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
