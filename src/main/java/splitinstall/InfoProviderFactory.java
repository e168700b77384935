/*
 * Creates a new SplitInfoProvider on every get call from the Context returned by the wrapped
 * provider, which must return a Context or the cast fails.
 */
package splitinstall;

import android.content.Context;

import internal.Provider;

public final class InfoProviderFactory implements Provider {
    private final Provider provider;

    public InfoProviderFactory(Provider provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        Context context = (Context) this.provider.get();
        return new SplitInfoProvider(context);
    }
}
