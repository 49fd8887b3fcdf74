/*
 * Supplies ApiEventsFactory instances to the Dagger object graph. The six providers are stored at
 * construction and are not called then. Each call to get resolves every provider in turn and
 * passes the results to newInstance, which calls the ApiEventsFactory constructor. Dependencies
 * are therefore looked up only when an instance is requested, so a provider that cannot deliver
 * fails at get time rather than when this factory is built.
 */
package io.didomi.sdk.apiEvents;

import dagger.internal.Factory;

import io.didomi.sdk.ConsentRepository;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.user.OrganizationUserRepository;
import io.didomi.sdk.user.UserRepository;
import io.didomi.sdk.country.CountryHelper;

import javax.inject.Provider;

public final class ApiEventsFactory_Factory implements Factory<ApiEventsFactory> {
    /**
     * Providers are kept unresolved, and get reads them in this field order, which matches the
     * ApiEventsFactory constructor's argument order.
     */
    private final Provider<ConfigurationRepository> configurationRepositoryProvider;
    private final Provider<ConsentRepository> consentRepositoryProvider;
    private final Provider<OrganizationUserRepository> organizationUserRepositoryProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<ContextHelper> contextHelperProvider;
    private final Provider<CountryHelper> countryHelperProvider;

    /**
     * Only stores the six providers; nothing is resolved or checked here.
     */
    public ApiEventsFactory_Factory(
        Provider<ConfigurationRepository> configurationRepositoryProvider,
        Provider<ConsentRepository> consentRepositoryProvider,
        Provider<OrganizationUserRepository> organizationUserRepositoryProvider,
        Provider<UserRepository> userRepositoryProvider,
        Provider<ContextHelper> contextHelperProvider,
        Provider<CountryHelper> countryHelperProvider
    ){
        this.configurationRepositoryProvider = configurationRepositoryProvider;
        this.consentRepositoryProvider = consentRepositoryProvider;
        this.organizationUserRepositoryProvider = organizationUserRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.contextHelperProvider = contextHelperProvider;
        this.countryHelperProvider = countryHelperProvider;

    }

    /**
     * Static way to build this factory; same result as calling the constructor with the same six
     * providers in the same order.
     */
    public static ApiEventsFactory_Factory create(final Provider<ConfigurationRepository> configurationRepositoryProvider, final Provider<ConsentRepository> consentRepositoryProvider, final Provider<OrganizationUserRepository> organizationUserRepositoryProvider, final Provider<UserRepository> userRepositoryProvider, final Provider<ContextHelper> contextHelperProvider, final Provider<CountryHelper> countryHelperProvider) {
        return new ApiEventsFactory_Factory(configurationRepositoryProvider, consentRepositoryProvider, organizationUserRepositoryProvider, userRepositoryProvider, contextHelperProvider, countryHelperProvider);
    }

    /**
     * Builds an ApiEventsFactory from dependencies that are already resolved, bypassing the
     * providers; argument order must match the ApiEventsFactory constructor.
     */
    public static ApiEventsFactory newInstance(ConfigurationRepository configurationRepository, ConsentRepository consentRepository, OrganizationUserRepository organizationUserRepository, UserRepository userRepository, ContextHelper contextHelper, CountryHelper countryHelper) {
        return new ApiEventsFactory(configurationRepository, consentRepository, organizationUserRepository, userRepository, contextHelper, countryHelper);
    }

    /**
     * Calls each provider once per call, so every call builds a separate ApiEventsFactory; an
     * exception from any provider propagates and no instance is returned.
     */
    @Override public ApiEventsFactory get() {
        return newInstance(configurationRepositoryProvider.get(), consentRepositoryProvider.get(), organizationUserRepositoryProvider.get(), userRepositoryProvider.get(), contextHelperProvider.get(), countryHelperProvider.get());
    }
}
