package com.app.wayo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.app.wayo.entities.httpResponse.users.Contact;

import java.io.InputStream;
import java.util.HashMap;

public class PhoneUtils {

    /**
     * Reads the phone book, with each contact's thumbnail, into contacts keyed by their normalised number, which is also the
     * Contact's phone sent to the server (see normalise). The first contact with a number wins,
     * and the user's own number is left out. Without the contacts permission the map is empty.
     */
    public static HashMap<String, Contact> getPhoneContacts(Context context, int userCountryCode, String userPhone) {
        HashMap<String, Contact> contacts = new HashMap<>();
        String ownPhone = userPhone == null ? "" : normalise(userPhone, userCountryCode);
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                    null, null, null);
        } catch (SecurityException e) {
            Log.e("PhoneUtils", "No permission to read contacts: " + e.getMessage());
            return contacts;
        }
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                String phone = normalise(number, userCountryCode);
                if (!phone.isEmpty() && !phone.equals(ownPhone) && !contacts.containsKey(phone)) {
                    contacts.put(phone, new Contact(name, phone, loadPhoto(context, cursor.getString(2))));
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * The contact's thumbnail, or null when it has none or it can't be read.
     */
    private static Bitmap loadPhoto(Context context, String photoUri) {
        if (photoUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the digits only. A number in international form ("+" or "00") that starts with the
     * user's country code becomes the national number, the form users' own phones have; one from
     * another country keeps "+" and its country code. Examples with code 34: "+34 600 11 22 33" and
     * "600-112-233" give "600112233"; "0044 7700 900123" gives "+447700900123".
     */
    static String normalise(String number, int userCountryCode) {
        String trimmed = number.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        boolean international = trimmed.startsWith("+");
        if (!international && digits.startsWith("00")) {
            international = true;
            digits = digits.substring(2);
        }
        if (!international) {
            return digits;
        }
        String code = String.valueOf(userCountryCode);
        if (digits.startsWith(code) && digits.length() > code.length()) {
            return digits.substring(code.length());
        }
        return digits.isEmpty() ? "" : "+" + digits;
    }
}
