/*
 * Turns position and weather data into the displayed sensor list and supplies small string helpers
 * for emptiness, email format, one-decimal formatting and UTC timestamp parsing. getDefaultSensors
 * and getSensors build the same 18 labeled entries in the same order, with an "Empty" slot at
 * index 11, so positions line up whether or not data is available. getSensors fills the position
 * and weather slots when values are present and uses the placeholder texts otherwise.
 */
package com.app.wayo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.app.wayo.R;
import com.app.wayo.entities.Sensor;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.weather.WeatherResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {

    /**
     * Besides null and "", the literal text "false" also counts as empty, so a field sent as false
     * is treated as missing.
     */
    public static boolean isEmptyOrNull(String s) {
        return (s == null || TextUtils.isEmpty(s) || s.equals("false"));
    }

    public static boolean checkEmail(String email){
        //Comprobación de formato del email
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String truncateDouble(double valueToTruncate) {
        DecimalFormatSymbols symbols;
        DecimalFormat formatValue;

        symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Forcing '.' keeps the separator the same in every locale. "0.#" keeps at most one
        // decimal and drops a trailing zero, so 12.34 gives "12.3" and 5.0 gives "5".
        symbols.setDecimalSeparator('.');
        formatValue = new DecimalFormat("0.#",symbols);
        return formatValue.format(valueToTruncate);
    }

    /**
     * Placeholder list for when no position is known; its order matches getSensors entry for
     * entry.
     */
    public static ArrayList<Sensor> getDefaultSensors(Context context) {
        ArrayList<Sensor> sensorsList = new ArrayList<>();

        sensorsList.add(new Sensor(context.getString(R.string.telemetry_latitude), "-.-"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_longitude), "-.-"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_velocity), "-.- Km/h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_acceleration), "-.- G"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_altimeter), "- m"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_pressure), "- kPa"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_temperature), "-º C"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_humidity), "-%"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_wind), "-.- Km/h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_magnetometer), "-.-"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_inclination), "-.-º"));
        sensorsList.add(new Sensor("Empty", ""));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_movement_time), "-:- h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_stop_time), "-:- h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_average_speed), "-.- Km/h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_max_speed), "-.- Km/h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_km_done), "-.- Km"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_max_g_force), "-.- G"));

        return sensorsList;
    }

    public static ArrayList<Sensor> getSensors(Context context, LastPosition lastPosition, WeatherResponse weatherData) {
        ArrayList<Sensor> sensorsList = new ArrayList<>();
        // Formats the weather values with up to two decimals, using the default locale's
        // separator, unlike truncateDouble.
        NumberFormat nf = new DecimalFormat("##.##");

        // Latitude & Longitude
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_latitude), lastPosition.getLatitude()+""));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_longitude), lastPosition.getLongitude()+""));


        // Velocity
        if (lastPosition.getSpeed() > 0) {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_velocity), truncateDouble(lastPosition.getSpeed()) + " Km/h"));
        }
        else {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_velocity), "-.- Km/h"));
        }

        // Acceleration
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_acceleration), "-.- G"));


        // Altitude
        if (lastPosition.getAltitude() > 0) {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_altimeter), truncateDouble(lastPosition.getAltitude()) + " m"));
        }
        else {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_altimeter), "- m"));
        }


        // Weather
        if (weatherData != null && weatherData.getMainInfo() != null && weatherData.getWindInfo() != null) {
            // For example, 1013 ÷ 10 gives 101.3, shown as "101.3 kPa".
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_pressure), nf.format(weatherData.getMainInfo().getPressure() / 10.0F) + " kPa"));           // Turn from hPa to kPa
            // The cast drops the fraction toward zero: 21.8 shows 21 and -3.7 shows -3.
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_temperature), ((int) weatherData.getMainInfo().getTemperature()) + " º C"));
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_humidity), nf.format(weatherData.getMainInfo().getHumidity()) + " %"));
            // The wind comes in m/s (metric units): 1 m/s = 3.6 km/h.
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_wind), nf.format(weatherData.getWindInfo().getSpeed() * 3.6) + " Km/h"));

        } else {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_pressure), "- kPa"));
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_temperature), "-º C"));
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_humidity), "-%"));
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_wind), "-.- Km/h"));
        }

        // Magnetometer

        sensorsList.add(new Sensor(context.getString(R.string.telemetry_magnetometer), "-"));

        // Inclination
        if (lastPosition.getOrientation() > 0) {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_inclination), truncateDouble(lastPosition.getOrientation()) + "º"));
        }
        else {
            sensorsList.add(new Sensor(context.getString(R.string.telemetry_inclination), "-.-º"));
        }

        // Placeholders for the remaining sensors
        sensorsList.add(new Sensor("Empty", ""));
        // These slots have no data source here and always carry their placeholder text.
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_movement_time), "-:- h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_stop_time), "-:- h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_average_speed), "-.- Km/h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_max_speed), "-.- Km/h"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_km_done), "-.- Km"));
        sensorsList.add(new Sensor(context.getString(R.string.telemetry_max_g_force), "-.- G"));

        return sensorsList;
    }

    /**
     * Reads the pattern as UTC and returns null when parsing fails. Text after the seconds, such
     * as milliseconds or a zone suffix, is ignored and does not change the zone.
     */
    public static Date parseDate(String stringDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date parsedDate = null;
        try {
            parsedDate = simpleDateFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;

    }
}
