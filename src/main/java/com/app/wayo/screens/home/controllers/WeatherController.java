/*
 * Declares WeatherController, an empty class with no fields or methods.
 */
package com.app.wayo.screens.home.controllers;

public class WeatherController {
}
