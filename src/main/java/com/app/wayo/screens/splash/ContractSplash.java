/*
 * Pairs the splash controller and view types without adding members.
 */
package com.app.wayo.screens.splash;

import com.app.wayo.BaseController;
import com.app.wayo.BaseView;

interface ContractSplash {
	interface Controller extends BaseController<View> {}
	interface View extends BaseView {}
}
