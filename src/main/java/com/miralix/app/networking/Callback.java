/*
 * Abstract type that joins Retrofit's raw callback with the AfterCallBack hooks.
 */
package com.miralix.app.networking;

public abstract class Callback<T> implements retrofit2.Callback, AfterCallBack<T> {

}
