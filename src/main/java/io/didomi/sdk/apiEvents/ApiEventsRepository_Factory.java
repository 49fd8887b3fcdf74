/*
 * Supplies ApiEventsRepository instances to the Dagger object graph. The constructor or the static
 * create method stores five providers without calling them. On each get, every provider is
 * resolved in field order and the results go through newInstance to the ApiEventsRepository
 * constructor. The same newInstance path serves callers that already hold the dependencies,
 * including the coroutine dispatcher the repository receives.
 */
package io.didomi.sdk.apiEvents;

import dagger.internal.Factory;

import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.remote.ConnectivityHelper;
import io.didomi.sdk.remote.HttpRequestHelper;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ApiEventsRepository_Factory implements Factory<ApiEventsRepository> {
    /**
     * Each provider is held unresolved until get runs, so whatever it returns at that moment is
     * what the new repository receives.
     */
    private final Provider<ApiEventsFactory> apiEventsFactoryProvider;

    private final Provider<ConnectivityHelper> connectivityHelperProvider;

    private final Provider<ContextHelper> contextHelperProvider;

    private final Provider<HttpRequestHelper> httpRequestHelperProvider;

    /**
     * Dispatcher from kotlinx.coroutines that is handed to the repository.
     */
    private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

    /**
     * Stores the providers only; no dependency is looked up yet.
     */
    public ApiEventsRepository_Factory(
            Provider<ApiEventsFactory> apiEventsFactoryProvider,

            Provider<ConnectivityHelper> connectivityHelperProvider,

            Provider<ContextHelper> contextHelperProvider,

            Provider<HttpRequestHelper> httpRequestHelperProvider,

            Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
        this.apiEventsFactoryProvider = apiEventsFactoryProvider;
        this.connectivityHelperProvider = connectivityHelperProvider;
        this.contextHelperProvider = contextHelperProvider;
        this.httpRequestHelperProvider = httpRequestHelperProvider;
        this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    }

    /**
     * Static equivalent of the constructor, taking the same five providers in the same order.
     */
    public static ApiEventsRepository_Factory create(
            Provider<ApiEventsFactory> apiEventsFactoryProvider,
            Provider<ConnectivityHelper> connectivityHelperProvider,
            Provider<ContextHelper> contextHelperProvider,
            Provider<HttpRequestHelper> httpRequestHelperProvider,
            Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
        return new ApiEventsRepository_Factory(apiEventsFactoryProvider,
                connectivityHelperProvider,
                contextHelperProvider,
                httpRequestHelperProvider,
                coroutineDispatcherProvider);
    }

    /**
     * Argument order must match the ApiEventsRepository constructor, because the values are
     * forwarded positionally.
     */
    public static ApiEventsRepository newInstance(
            ApiEventsFactory apiEventsFactory,
            ConnectivityHelper connectivityHelper,
            ContextHelper contextHelper,
            HttpRequestHelper httpRequestHelper,
            CoroutineDispatcher coroutineDispatcher) {
        return new ApiEventsRepository(apiEventsFactory,
                connectivityHelper,
                contextHelper,
                httpRequestHelper,
                coroutineDispatcher);
    }

    @Override
    public ApiEventsRepository get() {
        // A new repository is built on every call; a failing provider aborts the call with its
        // exception.
        return newInstance(apiEventsFactoryProvider.get(),
                connectivityHelperProvider.get(),
                contextHelperProvider.get(),
                httpRequestHelperProvider.get(),
                coroutineDispatcherProvider.get());
    }
}
