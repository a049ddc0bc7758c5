/*
 * Shows a dialog with a searchable list of countries. onCreateView loads the rows with
 * readCountries and wraps them in an ArrayAdapter, whose rows show Country.toString, and wires the
 * search field to that adapter's filter. The title comes only from the arguments set by
 * newInstance, so a picker built another way has no title. A tap hands the listener from
 * setListener the item shown at that position.
 */
package com.app.wayo.components.popups;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.app.wayo.R;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Dialog listing the world's countries with their dial codes, read from assets/countries.csv
 * ("ES,+34" lines). A tap answers the listener with name, ISO code, dial code and no flag.
 */
public class CountryPicker extends DialogFragment {

    private static final String PARAM_TITLE = "param_title";
    private static final String COUNTRIES_FILE = "countries.csv";

    private CountryPickerListener listener;

    /**
     * Arguments in a Bundle are restored when the system recreates the fragment, which constructor
     * parameters would not be.
     */
    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_country_picker, container, false);
        // getDialog is null when the fragment is shown inside a layout instead of as a dialog, and
        // then no title is set.
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(PARAM_TITLE));
        }

        // The file is read and sorted again each time the view is created, on the UI thread.
        final ArrayAdapter<Country> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, readCountries());
        ListView list = (ListView) view.findViewById(R.id.country_picker_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getItem indexes the filtered list, so after a search the position still matches
                // the row that was tapped.
                Country country = adapter.getItem(position);
                if (listener != null && country != null) {
                    // With no listener set, taps are ignored.
                    listener.onSelectCountry(country.name, country.code, country.dialCode, 0);
                }
            }
        });

        EditText search = (EditText) view.findViewById(R.id.country_picker_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The ArrayAdapter filter runs asynchronously and matches the lowercased toString
                // text by prefix of the whole string or of any space-separated word. Example:
                // "spa" matches "Spain (+34)".
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Names come from the device's locale, so they follow its language; sorted by name.
     */
    private List<Country> readCountries() {
        List<Country> countries = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open(COUNTRIES_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that does not split into exactly two fields, such as a blank line or
                // "ES,+34,x", is skipped. Example: "ES,+34" gives code "ES" and dial code "+34".
                String[] fields = line.trim().split(",");
                if (fields.length == 2) {
                    // A Locale with an empty language and only a region gives that region's
                    // display name. The ISO code is used when the name comes back empty.
                    String name = new Locale("", fields[0]).getDisplayCountry();
                    countries.add(new Country(name.isEmpty() ? fields[0] : name, fields[0], fields[1]));
                }
            }
        } catch (IOException e) {
            // On a read error the countries read so far are still sorted and shown, and a file
            // that cannot be opened gives an empty list.
            e.printStackTrace();
        } finally {
            // The reader stays null when opening the asset failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A Collator for the default locale orders names by that language's rules instead of by
        // character codes, so accented names sort next to their unaccented letter.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return countries;
    }

    /**
     * toString supplies both the row text and the text the search filter matches.
     */
    static class Country {
        final String name;
        final String code;
        final String dialCode;

        Country(String name, String code, String dialCode) {
            this.name = name;
            this.code = code;
            this.dialCode = dialCode;
        }

        @Override
        public String toString() {
            return name + " (" + dialCode + ")";
        }
    }
}
