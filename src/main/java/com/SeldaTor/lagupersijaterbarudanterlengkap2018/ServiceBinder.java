package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that hands a bound client its service. The reference is weak, so a client that keeps
 * the binder does not keep a destroyed service alive.
 */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        this.serviceReference = new WeakReference<T>(service);
    }
}
