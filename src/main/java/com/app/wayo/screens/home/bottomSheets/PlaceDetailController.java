/*
 * Declares an empty public controller class with no fields or methods.
 */
package com.app.wayo.screens.home.bottomSheets;

public class PlaceDetailController {


}
