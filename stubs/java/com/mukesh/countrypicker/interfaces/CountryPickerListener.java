// Stand-in for the country picker library's CountryPickerListener (the library is not served here).
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
