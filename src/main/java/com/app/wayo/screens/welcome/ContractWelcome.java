/*
 * Declares the view and controller types; neither adds members to its base.
 */
package com.app.wayo.screens.welcome;

import com.app.wayo.BaseController;
import com.app.wayo.BaseView;

interface ContractWelcome {
    interface View extends BaseView{
    }
    interface Controller extends BaseController<View> {
    }
}
