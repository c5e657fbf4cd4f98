/*
 * Empty base type for screen presenters that declares only a public no-argument constructor.
 */
package com.example.yinleme.zhuanzhuandashi.base;

/**
 * Presenter of a screen. The screens create one in createPresenter() and keep no state in it.
 */
public class BasePresent {

    public BasePresent() {
    }
}
