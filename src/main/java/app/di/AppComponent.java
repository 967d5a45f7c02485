/*
 * Application-wide dependency container built around an ApplicationContextModule. It holds 57
 * providers, one for each index from 0 to 56, and each wraps a SwitchingProvider that is given
 * this component and its own index. Other classes reach instances only through these fields.
 * ActivityInjector reads the page-turn controller, backend client and update checker.
 * InjectingApplication reads the six worker entries, the recall queue, the backup service and the
 * session manager. Every field is final and assigned in the constructor, so each caller sees the
 * same provider object.
 */
package app.di;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

public final class AppComponent implements GeneratedApplicationComponent, GeneratedComponent {
    public final ApplicationContextModule module;
    public final AppComponent self = this;
    public final Provider binding2;
    /**
     * Read by ActivityInjector as MainActivity's SupabaseClient.
     */
    public final Provider binding3;
    public final Provider binding5;
    public final Provider binding4;
    public final Provider binding7;
    public final Provider binding8;
    public final Provider binding9;
    /**
     * Read by InjectingApplication as the SessionManager it stores in hiltComponent.
     */
    public final Provider binding6;
    public final Provider binding10;
    /**
     * Read by InjectingApplication as the BackupService at startup.
     */
    public final Provider binding1;
    public final Provider lazyBinding0;
    public final Provider lazyBinding11;
    public final Provider binding14;
    public final Provider binding13;
    public final Provider binding17;
    public final Provider binding18;
    public final Provider binding16;
    public final Provider binding15;
    public final Provider lazyBinding12;
    public final Provider binding21;
    public final Provider binding20;
    public final Provider binding22;
    public final Provider binding25;
    public final Provider binding24;
    public final Provider binding26;
    public final Provider lazyBinding23;
    public final Provider lazyBinding29;
    public final Provider lazyBinding30;
    public final Provider lazyBinding28;
    public final Provider lazyBinding27;
    public final Provider lazyBinding31;
    public final Provider lazyBinding32;
    public final Provider lazyBinding33;
    public final Provider lazyBinding19;
    public final Provider lazyBinding37;
    public final Provider lazyBinding38;
    public final Provider lazyBinding36;
    public final Provider lazyBinding40;
    public final Provider lazyBinding39;
    public final Provider lazyBinding41;
    /**
     * Read by InjectingApplication as the app's RecallQueueService.
     */
    public final Provider lazyBinding35;
    public final Provider lazyBinding34;
    public final Provider lazyBinding44;
    public final Provider lazyBinding43;
    public final Provider lazyBinding42;
    /**
     * Read by ActivityInjector as MainActivity's PageTurnController.
     */
    public final Provider lazyBinding45;
    /**
     * Read by ActivityInjector as MainActivity's UpdateChecker.
     */
    public final Provider lazyBinding46;
    public final Provider lazyBinding47;
    public final Provider lazyBinding50;
    public final Provider lazyBinding49;
    public final Provider binding48;
    public final Provider binding51;
    public final Provider binding52;
    public final Provider binding53;
    public final Provider binding54;
    public final Provider binding55;
    public final Provider binding56;

    /**
     * Nothing is built here, because both wrapper kinds call through only on their first get. All
     * fields are therefore assigned before any binding's code runs. The assignment order, which
     * differs from the declaration order, does not change what gets built.
     */
    public AppComponent(ApplicationContextModule applicationContextModule) {
        this.module = applicationContextModule;
        // DoubleCheck caching: the first get builds the instance under a lock, and every later get
        // from any thread returns that one object.
        this.binding2 = DoubleCheck.provider(new SwitchingProvider(this, 2));
        this.binding3 = DoubleCheck.provider(new SwitchingProvider(this, 3));
        this.binding5 = DoubleCheck.provider(new SwitchingProvider(this, 5));
        this.binding4 = DoubleCheck.provider(new SwitchingProvider(this, 4));
        this.binding7 = DoubleCheck.provider(new SwitchingProvider(this, 7));
        this.binding8 = DoubleCheck.provider(new SwitchingProvider(this, 8));
        this.binding9 = DoubleCheck.provider(new SwitchingProvider(this, 9));
        this.binding6 = DoubleCheck.provider(new SwitchingProvider(this, 6));
        this.binding10 = DoubleCheck.provider(new SwitchingProvider(this, 10));
        this.binding1 = DoubleCheck.provider(new SwitchingProvider(this, 1));
        // Only indices 0, 11, 12, 19, 34 and 42 use SingleCheck. They are exactly the six
        // worker entries InjectingApplication registers, so the two lists must change together.
        this.lazyBinding0 = SingleCheck.provider(new SwitchingProvider(this, 0));
        // SingleCheck caches without a lock. Threads racing on the first get may each build an
        // instance; after that, every get returns the stored one.
        this.lazyBinding11 = SingleCheck.provider(new SwitchingProvider(this, 11));
        this.binding14 = DoubleCheck.provider(new SwitchingProvider(this, 14));
        this.binding13 = DoubleCheck.provider(new SwitchingProvider(this, 13));
        this.binding17 = DoubleCheck.provider(new SwitchingProvider(this, 17));
        this.binding18 = DoubleCheck.provider(new SwitchingProvider(this, 18));
        this.binding16 = DoubleCheck.provider(new SwitchingProvider(this, 16));
        this.binding15 = DoubleCheck.provider(new SwitchingProvider(this, 15));
        this.lazyBinding12 = SingleCheck.provider(new SwitchingProvider(this, 12));
        this.binding21 = DoubleCheck.provider(new SwitchingProvider(this, 21));
        this.binding20 = DoubleCheck.provider(new SwitchingProvider(this, 20));
        this.binding22 = DoubleCheck.provider(new SwitchingProvider(this, 22));
        this.binding25 = DoubleCheck.provider(new SwitchingProvider(this, 25));
        this.binding24 = DoubleCheck.provider(new SwitchingProvider(this, 24));
        this.binding26 = DoubleCheck.provider(new SwitchingProvider(this, 26));
        // The lazy prefix does not decide the wrapper. Apart from the six worker entries, every
        // lazy-prefixed field from here on uses DoubleCheck, so read the wrapper kind from this
        // constructor rather than from the field name.
        this.lazyBinding23 = DoubleCheck.provider(new SwitchingProvider(this, 23));
        this.lazyBinding29 = DoubleCheck.provider(new SwitchingProvider(this, 29));
        this.lazyBinding30 = DoubleCheck.provider(new SwitchingProvider(this, 30));
        this.lazyBinding28 = DoubleCheck.provider(new SwitchingProvider(this, 28));
        this.lazyBinding27 = DoubleCheck.provider(new SwitchingProvider(this, 27));
        this.lazyBinding31 = DoubleCheck.provider(new SwitchingProvider(this, 31));
        this.lazyBinding32 = DoubleCheck.provider(new SwitchingProvider(this, 32));
        this.lazyBinding33 = DoubleCheck.provider(new SwitchingProvider(this, 33));
        this.lazyBinding19 = SingleCheck.provider(new SwitchingProvider(this, 19));
        this.lazyBinding37 = DoubleCheck.provider(new SwitchingProvider(this, 37));
        this.lazyBinding38 = DoubleCheck.provider(new SwitchingProvider(this, 38));
        this.lazyBinding36 = DoubleCheck.provider(new SwitchingProvider(this, 36));
        this.lazyBinding40 = DoubleCheck.provider(new SwitchingProvider(this, 40));
        this.lazyBinding39 = DoubleCheck.provider(new SwitchingProvider(this, 39));
        this.lazyBinding41 = DoubleCheck.provider(new SwitchingProvider(this, 41));
        this.lazyBinding35 = DoubleCheck.provider(new SwitchingProvider(this, 35));
        this.lazyBinding34 = SingleCheck.provider(new SwitchingProvider(this, 34));
        this.lazyBinding44 = DoubleCheck.provider(new SwitchingProvider(this, 44));
        this.lazyBinding43 = DoubleCheck.provider(new SwitchingProvider(this, 43));
        this.lazyBinding42 = SingleCheck.provider(new SwitchingProvider(this, 42));
        this.lazyBinding45 = DoubleCheck.provider(new SwitchingProvider(this, 45));
        this.lazyBinding46 = DoubleCheck.provider(new SwitchingProvider(this, 46));
        this.lazyBinding47 = DoubleCheck.provider(new SwitchingProvider(this, 47));
        this.lazyBinding50 = DoubleCheck.provider(new SwitchingProvider(this, 50));
        this.lazyBinding49 = DoubleCheck.provider(new SwitchingProvider(this, 49));
        // Back to the first form for 48 and 51 to 56.
        this.binding48 = DoubleCheck.provider(new SwitchingProvider(this, 48));
        this.binding51 = DoubleCheck.provider(new SwitchingProvider(this, 51));
        this.binding52 = DoubleCheck.provider(new SwitchingProvider(this, 52));
        this.binding53 = DoubleCheck.provider(new SwitchingProvider(this, 53));
        this.binding54 = DoubleCheck.provider(new SwitchingProvider(this, 54));
        this.binding55 = DoubleCheck.provider(new SwitchingProvider(this, 55));
        this.binding56 = DoubleCheck.provider(new SwitchingProvider(this, 56));
    }
}
