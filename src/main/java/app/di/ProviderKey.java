/*
 * Pairs a SwitchingProvider with an integer index, both fixed at construction.
 */
package app.di;

public final class ProviderKey {
    public final int index;
    public final SwitchingProvider provider;

    public ProviderKey(SwitchingProvider switchingProvider, int i) {
        this.index = i;
        this.provider = switchingProvider;
    }
}
