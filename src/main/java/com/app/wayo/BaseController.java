package com.app.wayo;

/**
 * A screen controller holds its view between attachView and detachView.
 */
public interface BaseController<V extends BaseView> {

    void attachView(V view);

    void detachView();
}
