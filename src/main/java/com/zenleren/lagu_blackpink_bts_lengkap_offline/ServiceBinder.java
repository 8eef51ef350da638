package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.os.Binder;

/**
 * The Binder a service returns from onBind; it hands the service itself to a bound client.
 */
public final class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
