/*
 * Builds and holds, as one shared instance, the Retrofit clients for the app's backend, Google
 * Maps and OpenWeatherMap. Construction reads the optional "wayo.server" property, then gives each
 * Retrofit its own OkHttpClient with a timeout and basic logging. The service interfaces are
 * turned into implementations once at that point. The getters only hand back those ready objects,
 * so a caller gets the same implementation every time. The groups, users and places services share
 * the main API Retrofit, and a second Retrofit on the same host, with a 4-second limit, backs the
 * alternate users service.
 */
package com.app.wayo.services.http;

import com.app.wayo.services.PlacesService;
import com.app.wayo.services.WeatherService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServicesFactory {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static ServicesFactory instance;
    private GroupsService groupsService;
    private UsersService usersService;
    private UsersService usersServiceNoTimeout;
    private GoogleService googleService;
    private WeatherService weatherService;
    private PlacesService placesService;
    /**
     * Seconds, applied separately to connect, write and read.
     */
    private static final int TIME_OUT = 30;
    /**
     * Base of a replacement server (system property "wayo.server"); null keeps the real hosts.
     */
    private String server;

    public static ServicesFactory getInstance() {
        if (instance == null) {
            instance = new ServicesFactory();
        }
        return instance;
    }

    private ServicesFactory() {
        this.init();
    }

    private void init() {
        // Read only once, at construction, so setting the property after the first getInstance
        // call has no effect.
        server = System.getProperty("wayo.server");
        Retrofit retrofitAPi = getBuilder(ServicesFactory.TIME_OUT);
        Retrofit retrofitGoogle = getGoogleBuilder(ServicesFactory.TIME_OUT);
        Retrofit retrofitWeather = getWeatherBuilder(ServicesFactory.TIME_OUT);
        // Uses the same base URL as retrofitAPi, but with a 4-second limit on each of connect,
        // write and read.
        Retrofit retrofitAPiNoTimeout = getBuilder(4);
        groupsService = retrofitAPi.create(GroupsService.class);
        googleService = retrofitGoogle.create(GoogleService.class);
        usersService = retrofitAPi.create(UsersService.class);
        weatherService = retrofitWeather.create(WeatherService.class);
        usersServiceNoTimeout = retrofitAPiNoTimeout.create(UsersService.class);
        placesService = retrofitAPi.create(PlacesService.class);
    }

    private Retrofit getGoogleBuilder(int time_out) {
        return new Retrofit.Builder()
                .baseUrl(server != null ? server + "maps/api/" : "https://maps.googleapis.com/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttp(time_out))
                .build();
    }

    private Retrofit getWeatherBuilder(int time_out) {
        return new Retrofit.Builder()
                .baseUrl(server != null ? server + "data/2.5/" : "https://api.openweathermap.org/data/2.5/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttp(time_out))
                .build();
    }

    private Retrofit getBuilder(int time_out){
        return new Retrofit.Builder()
                .baseUrl(server != null ? server + "api/" : "https://api.tracker.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttp(time_out))
                .build();
    }

    public WeatherService getWeatherService() {
        return weatherService;
    }

    /**
     * Each call builds a separate client, so each of the four Retrofit instances has its own
     * connection handling. BASIC logging records each request and response line with status and
     * timing, but no headers or bodies.
     */
    private OkHttpClient getOkHttp(int time_out) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(time_out, TimeUnit.SECONDS)
                .writeTimeout(time_out, TimeUnit.SECONDS)
                .readTimeout(time_out, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);
        return httpClient.build();
    }

    public GroupsService getGroupsService() {
        return this.groupsService;
    }

    public UsersService getUsersService() {
        return this.usersService;
    }

    public UsersService getUsersServiceNoTimeout() {
        return this.usersServiceNoTimeout;
    }

    public GoogleService getGoogleService() {
        return googleService;
    }
    public PlacesService getPlacesService() {
        return placesService;
    }

}
